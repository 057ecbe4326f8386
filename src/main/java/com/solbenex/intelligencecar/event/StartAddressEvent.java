/*
 * Event carrying a chosen start address name and id; MainFragment handles it on the main thread.
 */
package com.solbenex.intelligencecar.event;

public class StartAddressEvent {
    public String name;
    public String id;
    public StartAddressEvent(String name,String id){
        this.name=name;
        this.id=id;
    }
}

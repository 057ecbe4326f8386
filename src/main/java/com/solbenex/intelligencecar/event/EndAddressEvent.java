/*
 * Event carrying a chosen end address name and id; MainFragment handles it on the main thread.
 */
package com.solbenex.intelligencecar.event;

public class EndAddressEvent {
    public String name;
    public String id;
    public EndAddressEvent(String name,String id){
        this.name=name;
        this.id=id;
    }
}

/*
 * Event carrying a chosen car-pool start address name and its id.
 */
package com.solbenex.intelligencecar.event;

public class CarPoolStartAddressEvent {
    public String name;
    public String id;
    public CarPoolStartAddressEvent(String name,String id){
        this.name=name;
        this.id=id;
    }
}

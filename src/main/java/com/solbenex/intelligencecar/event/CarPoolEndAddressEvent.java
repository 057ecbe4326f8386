/*
 * Event carrying a chosen car-pool end address name and its id.
 */
package com.solbenex.intelligencecar.event;

public class CarPoolEndAddressEvent {
    public String name;
    public String id;
    public CarPoolEndAddressEvent(String name,String id){
        this.name=name;
        this.id=id;
    }
}

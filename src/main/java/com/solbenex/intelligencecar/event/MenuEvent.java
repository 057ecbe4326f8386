/*
 * Menu event; MainFragment posts it with true when the menu icon is tapped.
 */
package com.solbenex.intelligencecar.event;

public class MenuEvent {
    public boolean needToOpen;
    public MenuEvent(boolean needToOpen){
        this.needToOpen=needToOpen;
    }
}

/*
 * Reuses the start-address picker list and request, changing only the title and which events a
 * chosen address is posted as.
 */
package com.solbenex.intelligencecar.activity.ticket;

import android.os.Bundle;

import com.solbenex.intelligencecar.event.CarPoolEndAddressEvent;
import com.solbenex.intelligencecar.event.EndAddressEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 选择目的地
 */
public class EndAddressActivity extends StartAddressActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overrides the title set in the parent's onCreate, so it must run after super.
        tvTitle.setText("选择目的地");
    }

    @Override
    protected void postAddress(String name, String id) {
        // Posts two events with the same name and id, one per listener type, in place of the
        // parent's start-address events.
        EventBus.getDefault().post(new EndAddressEvent(name, id));
        EventBus.getDefault().post(new CarPoolEndAddressEvent(name, id));
    }
}

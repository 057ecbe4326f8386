/*
 * Lets the user pick a departure address from a server list and broadcasts the choice over
 * EventBus before closing. parseJson keeps the address list so a tapped row can be mapped back to
 * its name and id. postAddress is the hook subclasses override to post different events;
 * EndAddressActivity extends this class and reuses the same request.
 */
package com.solbenex.intelligencecar.activity.ticket;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.solbenex.intelligencecar.base.BaseListActivity;
import com.solbenex.intelligencecar.bean.AddressData;
import com.solbenex.intelligencecar.event.CarPoolStartAddressEvent;
import com.solbenex.intelligencecar.event.StartAddressEvent;
import com.solbenex.intelligencecar.global.GlobalContacts;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 选择出发地
 */
public class StartAddressActivity extends BaseListActivity {

    /**
     * In the same order as the list rows, so a row position is a valid index here.
     */
    private List<AddressData.DataBean> data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvTitle.setText("选择出发地");
        getDataFromServer(OkHttpUtils.post().url(GlobalContacts.URL_ADDRESS).addParams("token", token));
    }

    @Override
    protected void parseJson(String response) {
        data = new Gson().fromJson(response, AddressData.class).data;
        List<Map<String, String>> rows = new ArrayList<>();
        for (AddressData.DataBean bean : data) {
            rows.add(row("name", bean.name));
        }
        showList(rows, android.R.layout.simple_list_item_1, new String[]{"name"}, new int[]{android.R.id.text1});
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AddressData.DataBean bean = data.get(position);
        // Posting happens before finish, so listeners registered elsewhere receive the choice. The
        // overridable call lets a subclass post its own events.
        postAddress(bean.name, bean.id);
        finish();
    }

    /**
     * Posts two events carrying the same name and id, so two kinds of listeners each receive the
     * start address.
     */
    protected void postAddress(String name, String id) {
        EventBus.getDefault().post(new StartAddressEvent(name, id));
        EventBus.getDefault().post(new CarPoolStartAddressEvent(name, id));
    }
}

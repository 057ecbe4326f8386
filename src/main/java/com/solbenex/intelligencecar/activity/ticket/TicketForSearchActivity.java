/*
 * Shows the trips that match a search and opens the route detail for the one tapped. The search
 * criteria come from intent extras and are sent as form params along with the token. parseJson
 * keeps the returned list, so onItemClick can copy the chosen trip's addresses, ids, time, ticket
 * count, price and work id into the next intent.
 */
package com.solbenex.intelligencecar.activity.ticket;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.solbenex.intelligencecar.R;
import com.solbenex.intelligencecar.base.BaseListActivity;
import com.solbenex.intelligencecar.bean.TicketForSearchData;
import com.solbenex.intelligencecar.global.GlobalContacts;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 查询到的车次
 */
public class TicketForSearchActivity extends BaseListActivity {

    private List<TicketForSearchData.DataBean> data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvTitle.setText("车次");
        // The caller is expected to supply the startId, endId, startDay, startTime, endTime and
        // personNum extras. Each maps to a server param with a different name; for example,
        // startDay becomes "date" and personNum becomes "person".
        Intent intent = getIntent();
        getDataFromServer(OkHttpUtils.post().url(GlobalContacts.URL_SEARCH_CAR)
                .addParams("token", token)
                .addParams("start_id", intent.getStringExtra("startId"))
                .addParams("end_id", intent.getStringExtra("endId"))
                .addParams("date", intent.getStringExtra("startDay"))
                .addParams("start_time", intent.getStringExtra("startTime"))
                .addParams("end_time", intent.getStringExtra("endTime"))
                .addParams("person", intent.getStringExtra("personNum")));
    }

    @Override
    protected void parseJson(String response) {
        data = new Gson().fromJson(response, TicketForSearchData.class).data;
        List<Map<String, String>> rows = new ArrayList<>();
        for (TicketForSearchData.DataBean bean : data) {
            // Addresses come from the nested start_address and end_address objects. For example,
            // price 30 and ticket 5 give the row values "¥30" and "余票5张".
            rows.add(row("time", bean.time, "start", bean.start_address.address, "end", bean.end_address.address,
                    "price", "¥" + bean.price, "ticket", "余票" + bean.ticket + "张"));
        }
        showList(rows, R.layout.item_list_search, new String[]{"time", "start", "end", "price", "ticket"},
                new int[]{R.id.tvTime, R.id.tvStartAddress, R.id.tvEndAddress, R.id.tvPrice, R.id.tvTicket});
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TicketForSearchData.DataBean bean = data.get(position);
        Intent intent = new Intent(this, RouteDetailActivity.class);
        intent.putExtra("startAddress", bean.start_address.address);
        intent.putExtra("startAddressId", bean.start_address.id);
        intent.putExtra("endAddress", bean.end_address.address);
        intent.putExtra("endAddressId", bean.end_address.id);
        intent.putExtra("startTime", bean.time);
        // ticket and price are passed as strings via String.valueOf, so the receiving screen must
        // read them with getStringExtra.
        intent.putExtra("ticket", String.valueOf(bean.ticket));
        intent.putExtra("price", String.valueOf(bean.price));
        intent.putExtra("workId", bean.work_id);
        startActivity(intent);
    }
}

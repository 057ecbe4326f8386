/*
 * Shows one page of past trips, requested with status "3" and page "1", with each row formatted
 * for item_list_history. The base class sends the request and calls parseJson only on a "0" code;
 * row clicks are not handled.
 */
package com.solbenex.intelligencecar.activity.ticket;

import android.os.Bundle;

import com.google.gson.Gson;
import com.solbenex.intelligencecar.R;
import com.solbenex.intelligencecar.base.BaseListActivity;
import com.solbenex.intelligencecar.bean.HistoryTripData;
import com.solbenex.intelligencecar.global.GlobalContacts;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 历史行程:已出行与已退票的车票
 */
public class HistoryTripActivity extends BaseListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvTitle.setText("历史行程");
        // Only page "1" is requested, so later pages are not loaded.
        getDataFromServer(OkHttpUtils.post().url(GlobalContacts.URL_TICKET)
                .addParams("token", token)
                .addParams("page", "1")
                .addParams("status", "3"));
    }

    @Override
    protected void parseJson(String response) {
        List<HistoryTripData.DataBean> data = new Gson().fromJson(response, HistoryTripData.class).data;
        List<Map<String, String>> rows = new ArrayList<>();
        for (HistoryTripData.DataBean bean : data) {
            // Each row joins date and time with a space and prefixes the price with "¥". retype is
            // turned into a string first, so a value of 1 or "1" both show the refunded label, and
            // anything else shows the travelled label.
            rows.add(row("date", bean.date + " " + bean.time, "start", bean.start_address, "end", bean.end_address,
                    "price", "¥" + bean.price, "seat", bean.seat_num + "座",
                    "retype", "1".equals(String.valueOf(bean.retype)) ? "已退票" : "已出行"));
        }
        // from and to are matched by index: "date" goes to tvDate, "seat" to tvSetNum and "retype"
        // to tvStatus.
        showList(rows, R.layout.item_list_history, new String[]{"date", "start", "end", "price", "seat", "retype"},
                new int[]{R.id.tvDate, R.id.tvStartAddress, R.id.tvEndAddress, R.id.tvPrice, R.id.tvSetNum, R.id.tvStatus});
    }
}

/*
 * Lists the user's billing records fetched with the stored token, one item_list_bill row per
 * record with name, amount, payment time and payment status. The base class sends the request and
 * calls parseJson on a "0" code; rows are not clickable here.
 */
package com.solbenex.intelligencecar.activity.wallet;

import android.os.Bundle;

import com.google.gson.Gson;
import com.solbenex.intelligencecar.R;
import com.solbenex.intelligencecar.base.BaseListActivity;
import com.solbenex.intelligencecar.bean.BillingDetailData;
import com.solbenex.intelligencecar.global.GlobalContacts;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 账单明细
 */
public class BillingDetailsActivity extends BaseListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvTitle.setText("明细");
        getDataFromServer(OkHttpUtils.post().url(GlobalContacts.URL_BILLINGDETAILS).addParams("token", token));
    }

    @Override
    protected void parseJson(String response) {
        List<BillingDetailData.DataBean> data = new Gson().fromJson(response, BillingDetailData.class).data;
        List<Map<String, String>> rows = new ArrayList<>();
        for (BillingDetailData.DataBean bean : data) {
            // Fields are shown exactly as the server sends them, with no formatting or mapping of
            // pay_status.
            rows.add(row("name", bean.name, "money", bean.money, "time", bean.pay_time, "status", bean.pay_status));
        }
        // from and to pair by index, so "time" fills tvTime and "status" fills tvStatus.
        showList(rows, R.layout.item_list_bill, new String[]{"name", "money", "time", "status"},
                new int[]{R.id.tvName, R.id.tvMoney, R.id.tvTime, R.id.tvStatus});
    }
}

/*
 * Lists the user's coupons and, when opened with a "flag" extra, lets the user return one unused
 * coupon to the caller. Without the flag the list is view-only. A chosen coupon's id and discount
 * go back in the result intent, with result code 200 for flag "1" and 400 for any other flag
 * value.
 */
package com.solbenex.intelligencecar.activity.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.solbenex.intelligencecar.R;
import com.solbenex.intelligencecar.base.BaseListActivity;
import com.solbenex.intelligencecar.bean.DiscountData;
import com.solbenex.intelligencecar.global.GlobalContacts;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 优惠券:带flag打开时可选择一张未使用的优惠券返回("1"车票详情,"2"待处理车票)
 */
public class CouponActivity extends BaseListActivity {

    /**
     * Null when no "flag" extra was sent, and that null is what makes the list read-only.
     */
    private String flag;
    private List<DiscountData.DataBean> data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvTitle.setText("优惠券");
        flag = getIntent().getStringExtra("flag");
        getDataFromServer(OkHttpUtils.post().url(GlobalContacts.URL_DISCOUNT).addParams("token", token));
    }

    @Override
    protected void parseJson(String response) {
        data = new Gson().fromJson(response, DiscountData.class).data;
        List<Map<String, String>> rows = new ArrayList<>();
        for (DiscountData.DataBean bean : data) {
            // status "0" is shown as unused and every other value as used. The discount gets the 折
            // suffix, and the date shows start_time and end_time joined by "-".
            rows.add(row("discount", bean.discount + "折", "date", bean.start_time + "-" + bean.end_time,
                    "status", bean.status.equals("0") ? "未使用" : "已使用"));
        }
        showList(rows, R.layout.item_list_coupon, new String[]{"discount", "date", "status"},
                new int[]{R.id.tvDiscount, R.id.tvDate, R.id.tvStatus});
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DiscountData.DataBean bean = data.get(position);
        // Taps do nothing in view-only mode or on a used coupon, so only a coupon with status "0"
        // can be returned.
        if (flag == null || !bean.status.equals("0")) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("discountId", bean.discount_id);
        intent.putExtra("discount", bean.discount);
        // Example: flag "1" yields result code 200, and flag "2" yields 400.
        setResult(flag.equals("1") ? 200 : 400, intent);
        finish();
    }
}

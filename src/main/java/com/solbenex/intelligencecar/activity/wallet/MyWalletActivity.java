/*
 * Shows the user's wallet balance. onCreate first renders any response cached under the wallet
 * URL, then posts the stored token to that URL. Only a reply whose code is "0" is cached and
 * shown, and the request repeats whenever the activity restarts. Taps open the recharge, coupon or
 * billing-detail screens, or close this one.
 */
package com.solbenex.intelligencecar.activity.wallet;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.solbenex.intelligencecar.R;
import com.solbenex.intelligencecar.base.BaseActivity;
import com.solbenex.intelligencecar.global.GlobalContacts;
import com.solbenex.intelligencecar.utils.CacheUtils;
import com.solbenex.intelligencecar.utils.SpUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWalletActivity extends BaseActivity {

    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvMoney)
    TextView tvMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        ButterKnife.bind(this);
        tvTitle.setText("我的钱包");

        // The cache key is the request URL, so the last successful response fills the balance at
        // once; with no cached value, nothing is shown until the server answers.
        String json = CacheUtils.getCache(this, GlobalContacts.URL_WALLET);
        if (json != null) {
            parseJson(json);
        }
        getDataFromServer();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        getDataFromServer();// 再次进来需要刷新数据
    }

    private void getDataFromServer() {
        String token = SpUtils.getToken();
        OkHttpUtils.post().url(GlobalContacts.URL_WALLET)
                .addParams("token", token)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                    }

                    @Override
                    public void onResponse(String response, int i) {
                        try {
                            JSONObject object = new JSONObject(response);
                            String code = object.getString("code");
                            // Any other code leaves both the cache and the displayed balance as
                            // they were.
                            if (code.equals("0")) {
                                // setCache takes the content before the key, while getCache takes
                                // only the key.
                                CacheUtils.setCache(MyWalletActivity.this, response, GlobalContacts.URL_WALLET);
                                parseJson(response);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    private void parseJson(String json) {
        Gson gson = new Gson();
        // Gson maps the whole response onto WalletData; only data.money is read, and it must be a
        // string, for example {"code":"0","data":{"money":"12.50"}} shows 12.50.
        WalletData data = gson.fromJson(json, WalletData.class);
        tvMoney.setText(data.data.money);
    }

    private static class WalletData {

        public String status;
        public DataBean data;
        public String code;

        public static class DataBean {
            public String money;
        }
    }

    /**
     * Each listed view id routes to this handler; ids outside the switch do nothing.
     */
    @OnClick({R.id.ivBack, R.id.rlRecharge, R.id.rlCoupons, R.id.rlDetail})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlRecharge:
                startActivity(RechargeActivity.class, false);
                break;
            case R.id.rlCoupons:
                startActivity(CouponActivity.class, false);
                break;
            case R.id.rlDetail:
                startActivity(BillingDetailsActivity.class, false);
                break;
            case R.id.ivBack:
                finish();
                break;
        }
    }
}

/*
 * Lets the user pick a top-up amount and a payment channel, then pay. Radio buttons set money, and
 * the two payment rows set flag, which decides what btnPay does. For WeChat, the server's signed
 * order fields are copied into a PayReq and handed to the WeChat SDK. For Alipay, the server's
 * order string is paid through PayTask on a worker thread. The result map is posted back to
 * mHandler, which toasts the outcome. onStop clears flag, so a method must be re-chosen after the
 * screen has been stopped.
 */
package com.solbenex.intelligencecar.activity.wallet;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.solbenex.intelligencecar.R;
import com.solbenex.intelligencecar.base.BaseActivity;
import com.solbenex.intelligencecar.bean.WeChatPayData;
import com.solbenex.intelligencecar.global.GlobalContacts;
import com.solbenex.intelligencecar.global.PayResult;
import com.solbenex.intelligencecar.utils.SpUtils;
import com.solbenex.intelligencecar.utils.UIUtils;
import com.solbenex.intelligencecar.widget.FlowRadioGroup;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends BaseActivity {
    /**
     * The message "what" that links AliPay's posted result to the matching case in mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;

    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.ivAliSelected)
    ImageView ivAliSelected;
    @BindView(R.id.ivAliUnSelected)
    ImageView ivAliUnSelected;
    @BindView(R.id.ivWeChatSelected)
    ImageView ivWeChatSelected;
    @BindView(R.id.ivWeChatUnSelected)
    ImageView ivWeChatUnSelected;
    @BindView(R.id.rg)
    FlowRadioGroup rg;
    @BindView(R.id.rb100)
    RadioButton rb100;
    @BindView(R.id.rb50)
    RadioButton rb50;
    @BindView(R.id.rb20)
    RadioButton rb20;
    @BindView(R.id.rb10)
    RadioButton rb10;

    /**
     * 0 means no method chosen, 1 WeChat, 2 Alipay; btnPay branches on it.
     */
    private int flag = 0;
    /**
     * Starts at 100 to match rb100, which initView checks by default.
     */
    private int money = 100;
    private String token;

    // 使用Handle来异步更新UI
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(RechargeActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        // With "8000" the screen stays open and the user only sees the
                        // "confirming" toast; any other status is shown as a failure.
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(RechargeActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        } else {
                            // 其他值判断为支付失败
                            Toast.makeText(RechargeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        ButterKnife.bind(this);
        // Read once here, so both order requests send the token stored when the screen opened; an
        // empty string is sent if none is stored.
        token = SpUtils.getString(this, "token", "");
        tvTitle.setText("充值");
        initView();

        // WeChat is preselected on entry, matching what a tap on rlWeChat would do.
        ivWeChatSelected.setVisibility(View.VISIBLE);
        ivWeChatUnSelected.setVisibility(View.GONE);
        ivAliSelected.setVisibility(View.GONE);
        ivAliUnSelected.setVisibility(View.VISIBLE);
        flag = 1;
    }

    private void initView() {
        // rb100 is checked before the listener is attached, so money keeps its initial 100 without
        // the listener running.
        rb100.setChecked(true);
        rg.setOnCheckedChangeListener(new FlowRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(FlowRadioGroup group, int checkedId) {
                // A checked id not listed leaves money at its previous value.
                switch (checkedId) {
                    case R.id.rb100:
                        money = 100;
                        break;
                    case R.id.rb50:
                        money = 50;
                        break;
                    case R.id.rb20:
                        money = 20;
                        break;
                    case R.id.rb10:
                        money = 10;
                        break;
                }
            }
        });
    }

    @OnClick({R.id.ivBack, R.id.rlWeChat, R.id.rlAli, R.id.btnPay})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlWeChat:
                ivWeChatSelected.setVisibility(View.VISIBLE);
                ivWeChatUnSelected.setVisibility(View.GONE);
                ivAliSelected.setVisibility(View.GONE);
                ivAliUnSelected.setVisibility(View.VISIBLE);
                flag = 1;
                break;
            case R.id.rlAli:
                ivWeChatSelected.setVisibility(View.GONE);
                ivWeChatUnSelected.setVisibility(View.VISIBLE);
                ivAliSelected.setVisibility(View.VISIBLE);
                ivAliUnSelected.setVisibility(View.GONE);
                flag = 2;
                break;
            case R.id.btnPay:
                // flag is 0 only after onStop, since onCreate sets it to 1.
                if (flag == 1) {
                    // 微信支付
                    getWeChatOrderStr();
                } else if (flag == 2) {
                    // 支付宝支付
                    getOrderStr();
                } else if (flag == 0) {
                    UIUtils.toast("请选择支付方式");
                }
                break;
            case R.id.ivBack:
                finish();
                break;
        }
    }

    private void getWeChatOrderStr() {
        // money goes out as text, so rb50 sends order_price "50"; the WeChat request carries
        // status "2".
        OkHttpUtils.post().url(GlobalContacts.URL_RECHARGE)
                .addParams("token", token)
                .addParams("order_price", "" + money)
                .addParams("status", "2")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        UIUtils.toastError();
                    }

                    @Override
                    public void onResponse(String response, int i) {
                        Log.e("微信充值", response);
                        try {
                            JSONObject object = new JSONObject(response);
                            String code = object.getString("code");
                            // A missing data object, type or msg throws JSONException, which is
                            // only printed, so the user sees nothing.
                            JSONObject dataObject = object.getJSONObject("data");
                            String type = dataObject.getString("type");
                            String msg = dataObject.getString("msg");

                            // Payment starts only when both code and type are "0"; type "1" shows
                            // the server's msg, and any other combination is ignored silently.
                            if (code.equals("0") && type.equals("0")) {
                                Gson gson = new Gson();
                                WeChatPayData data = gson.fromJson(response, WeChatPayData.class);
                                String appid = data.data.orderStr.appid;
                                String partnerid = data.data.orderStr.partnerid;
                                String prepayid = data.data.orderStr.prepayid;
                                String noncestr = data.data.orderStr.noncestr;
                                // PayReq.timeStamp is a String, so the numeric timestamp is
                                // converted before use.
                                String timestamp = String.valueOf(data.data.orderStr.timestamp);
                                String sign = data.data.orderStr.sign;
                                // The "recharge" preference is set to "true" before the payment
                                // app is launched, not after the payment succeeds.
                                SpUtils.putString(UIUtils.getContext(), "recharge", "true");
                                WeChatPay(appid, partnerid, prepayid, noncestr, timestamp, sign);
                            } else if (type.equals("1")) {
                                UIUtils.toast(msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //调起微信支付
    private void WeChatPay(String appid, String partnerid, String prepayid, String noncestr, String timestamp, String sign) {
        IWXAPI api = WXAPIFactory.createWXAPI(RechargeActivity.this, null);
        PayReq request = new PayReq();
        request.appId = appid;
        request.partnerId = partnerid;
        request.prepayId = prepayid;
        // WeChat app payment uses this fixed package value; the server supplies every other field,
        // including sign.
        request.packageValue = "Sign=WXPay";
        request.nonceStr = noncestr;
        request.timeStamp = timestamp;
        request.sign = sign;
        // The request is handed to the WeChat SDK and nothing here waits for an outcome, so this
        // activity does not toast the result.
        api.sendReq(request);
    }

    private void getOrderStr() {
        // Same request as the WeChat path except status "3"; here data.orderStr is read as a plain
        // string, not an object.
        OkHttpUtils.post().url(GlobalContacts.URL_RECHARGE)
                .addParams("token", token)
                .addParams("order_price", "" + money)
                .addParams("status", "3")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        UIUtils.toastError();
                    }

                    @Override
                    public void onResponse(String response, int i) {
                        Log.e("支付宝充值", response);
                        try {
                            JSONObject object = new JSONObject(response);
                            String code = object.getString("code");
                            JSONObject dataObject = object.getJSONObject("data");
                            String type = dataObject.getString("type");
                            String msg = dataObject.getString("msg");
                            String orderInfo = dataObject.getString("orderStr");

                            // The order string is passed to the SDK unchanged; the server is
                            // expected to have built and signed it.
                            if (code.equals("0") && type.equals("0")) {
                                Log.e("准备进入支付", orderInfo);
                                AliPay(orderInfo);
                            } else if (type.equals("1")) {
                                UIUtils.toast(msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void AliPay(final String orderInfo) {
        final Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(RechargeActivity.this);
                // payV2 blocks until the user finishes or cancels, which is why it runs on its own
                // thread; the true argument asks the SDK to show its loading indicator.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // Posting to mHandler moves the result back to the main thread for the toast and
                // finish.
                mHandler.sendMessage(msg);
            }
        };

        // 在子线程中发起支付
        Thread payThread = new Thread(payRunnable);
        // A new thread is started for every Alipay attempt.
        payThread.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // After the screen is stopped, btnPay shows the "choose a payment method" toast until
        // rlWeChat or rlAli is tapped again, even though the WeChat row may still look selected.
        flag = 0;
    }
}

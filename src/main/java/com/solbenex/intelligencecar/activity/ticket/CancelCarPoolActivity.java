/*
 * Shows one booked carpool trip from values passed in by the launching screen and lets the user
 * cancel it. onCreate copies the intent extras into fields, and initView writes them into the
 * bound text views. The cancel button opens a confirmation dialog. Its positive button posts the
 * stored token and order number to the cancel endpoint. The activity closes only when the server
 * reports success; any other outcome leaves it open with a toast.
 */
package com.solbenex.intelligencecar.activity.ticket;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solbenex.intelligencecar.R;
import com.solbenex.intelligencecar.base.BaseActivity;
import com.solbenex.intelligencecar.global.GlobalContacts;
import com.solbenex.intelligencecar.utils.SpUtils;
import com.solbenex.intelligencecar.utils.UIUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelCarPoolActivity extends BaseActivity {

    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvAddress)
    TextView tvAddress;
    @BindView(R.id.tvDate)
    TextView tvDate;
    @BindView(R.id.tvStartTime)
    TextView tvStartTime;
    @BindView(R.id.tvStatus)
    TextView tvStatus;
    @BindView(R.id.tvStartAddress)
    TextView tvStartAddress;
    @BindView(R.id.tvEndAddress)
    TextView tvEndAddress;
    @BindView(R.id.tvPrice)
    TextView tvPrice;
    @BindView(R.id.tvSetNum)
    TextView tvSetNum;
    @BindView(R.id.tvOrderTime)
    TextView tvOrderTime;

    /**
     * Read once in onCreate from SpUtils and sent with the cancel request as the "token"
     * parameter.
     */
    private String token;
    /**
     * The only extra sent to the server, as "order_sn"; the remaining string fields are used only
     * for display, and a missing extra leaves its field null.
     */
    private String order;
    private String time;
    private String date;
    private String sAddress;
    private String eAddress;
    private String status;
    private String price;
    private String seat;
    private String order_time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_car_pool);
        // Must run before initView, because the TextView fields stay null until ButterKnife fills
        // them from the inflated layout.
        ButterKnife.bind(this);
        token = SpUtils.getToken();
        Intent intent = getIntent();
        order = intent.getStringExtra("order");
        time = intent.getStringExtra("time");
        date = intent.getStringExtra("date");
        sAddress = intent.getStringExtra("sAddress");
        eAddress = intent.getStringExtra("eAddress");
        status = intent.getStringExtra("status");
        price = intent.getStringExtra("price");
        seat = intent.getStringExtra("seat");
        order_time = intent.getStringExtra("order_time");
        initView();
    }

    private void initView() {
        tvTitle.setText("取消拼车");
        tvStartTime.setText(time);
        // The start address fills both tvAddress and tvStartAddress.
        tvAddress.setText(sAddress);
        tvDate.setText(date);
        tvStatus.setText(status);
        tvStartAddress.setText(sAddress);
        tvEndAddress.setText(eAddress);
        tvPrice.setText(price);
        tvSetNum.setText(seat);
        tvOrderTime.setText(order_time);
    }

    @OnClick({R.id.ivBack,R.id.btnCancel})
    @Override
    public void onClick(View v) {
        // Only the two ids listed in @OnClick reach this method; any other id falls through the
        // switch and is ignored.
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.btnCancel:
                cancelDialog();
                break;
        }
    }

    /**
     * The cancellation is sent only from the positive button. The negative listener is empty, so
     * that button just closes the dialog and nothing is posted.
     */
    private void cancelDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("取消拼车");
        dialog.setMessage("您确定要取消当前拼车");
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelOrder();
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.show();
    }

    /**
     * Posts token and order_sn. A network failure shows the generic error toast; a reply goes to
     * the JSON checks below.
     */
    private void cancelOrder() {
        OkHttpUtils.post().url(GlobalContacts.URL_CANCEL_CAR)
                .addParams("token", token)
                .addParams("order_sn", order)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        UIUtils.toastError();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("取消购票", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Success needs both the top-level code and data.type to equal "0".
                            // For example, {"code":"0","data":{"type":"1","msg":"..."}} shows msg
                            // and keeps the screen open.
                            String code = jsonObject.getString("code");
                            JSONObject data = jsonObject.getJSONObject("data");
                            String type = data.getString("type");
                            String msg = data.getString("msg");
                            if (code.equals("0") && type.equals("0")) {
                                UIUtils.toast("行程已取消!");
                                finish();
                            } else {
                                UIUtils.toast(msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            UIUtils.toastError();
                        }
                    }
                });
    }
}

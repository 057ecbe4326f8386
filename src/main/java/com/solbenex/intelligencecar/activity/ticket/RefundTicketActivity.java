/*
 * Loads the refund details for one order, draws them as a styled ticket, and lets the user confirm
 * the refund. onCreate reads the order number and the color and theme codes from the intent, then
 * requests the refund info. A reply with code "0" is mapped by Gson into RefundTicketData.
 * parseJson fills the views and uses the two codes to pick the background, the seat text color and
 * the icon. The refund button opens a confirmation dialog, whose positive button posts the token
 * and order to the refund endpoint. The activity finishes when the server reports success.
 */
package com.solbenex.intelligencecar.activity.ticket;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.solbenex.intelligencecar.R;
import com.solbenex.intelligencecar.base.BaseActivity;
import com.solbenex.intelligencecar.bean.RefundTicketData;
import com.solbenex.intelligencecar.global.GlobalContacts;
import com.solbenex.intelligencecar.utils.SpUtils;
import com.solbenex.intelligencecar.utils.UIUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class RefundTicketActivity extends BaseActivity {

    @BindView(R.id.ivBack)
    ImageView ivBack;
    @BindView(R.id.tvRight)
    TextView tvRight;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.ivBackGroundIcon)
    ImageView ivBackGroundIcon;
    @BindView(R.id.tvCarNum)
    TextView tvCarNum;
    @BindView(R.id.tvTime)
    TextView tvTime;
    @BindView(R.id.tvSetNum)
    TextView tvSetNum;
    @BindView(R.id.tvSetNum2)
    TextView tvSetNum2;
    @BindView(R.id.tvAddress)
    TextView tvAddress;
    @BindView(R.id.tvStartTime)
    TextView tvStartTime;
    @BindView(R.id.tvStartAddress)
    TextView tvStartAddress;
    @BindView(R.id.tvEndAddress)
    TextView tvEndAddress;
    @BindView(R.id.tvDate)
    TextView tvDate;
    @BindView(R.id.tvWeek)
    TextView tvWeek;
    @BindView(R.id.tvPaid)
    TextView tvPaid;
    @BindView(R.id.tvTip)
    TextView tvTip;
    @BindView(R.id.tvRefundMoney)
    TextView tvRefundMoney;
    @BindView(R.id.btnRefund)
    RelativeLayout btnRefund;
    @BindView(R.id.llBackGround)
    LinearLayout llBackGround;

    private String token;
    /**
     * Sent as "order_sn" both when loading the refund info and when requesting the refund.
     */
    private String order;
    /**
     * Expected as "1" to "12"; parseJson maps each value to one icon.
     */
    private String theme;
    /**
     * Expected as "1" to "3"; parseJson maps each value to a background drawable and a seat text
     * color.
     */
    private String color;
    /**
     * Created only in the success branch, just before parseJson, which depends on it being set.
     */
    private Gson gson;
    private Resources resources;
    /**
     * Set by parseJson from the Gson result; holds the details of the latest successful load.
     */
    private RefundTicketData.DataBean data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund);
        ButterKnife.bind(this);
        token = SpUtils.getToken();
        resources = getResources();
        tvTitle.setText("退票");

        Intent intent = getIntent();
        order = intent.getStringExtra("order");
        color = intent.getStringExtra("color");
        theme = intent.getStringExtra("theme");

        getDataFromServer();
    }

    private void getDataFromServer() {
        OkHttpUtils.post().url(GlobalContacts.URL_REFUND_INFO)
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
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The body is read twice: first with org.json to check code, then
                            // fully with Gson inside parseJson. Any code other than "0" shows the
                            // generic error toast and leaves the ticket hidden.
                            if (jsonObject.getString("code").equals("0")) {
                                gson = new Gson();
                                parseJson(response);
                            } else {
                                UIUtils.toastError();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            UIUtils.toastError();
                        }
                    }
                });
    }

    private void parseJson(String response) {
        // The ticket container is revealed only here, after a successful load.
        llBackGround.setVisibility(View.VISIBLE);
        RefundTicketData refundTicketData = gson.fromJson(response, RefundTicketData.class);
        data = refundTicketData.data;
        // add_time fills both tvTime and tvStartTime, and start_address fills both tvAddress and
        // tvStartAddress.
        tvTime.setText(data.add_time);
        tvAddress.setText(data.start_address);
        tvStartTime.setText(data.add_time);
        tvStartAddress.setText(data.start_address);
        tvEndAddress.setText(data.end_address);
        tvCarNum.setText(data.car_num);
        tvDate.setText(data.date);
        tvWeek.setText(data.week);
        tvSetNum.setText(data.seat_num);

        // Has three cases; any other value skips the switch and keeps the layout's own background
        // and text colors. For example, "2" sets the blue ticket shape and the blue text color on
        // both seat views.
        switch (color) {
            case "1":
                llBackGround.setBackgroundResource(R.drawable.shape_ticket_pink);
                tvSetNum.setTextColor(resources.getColor(R.color.TicketRedText));
                tvSetNum2.setTextColor(resources.getColor(R.color.TicketRedText));
                break;
            case "2":
                llBackGround.setBackgroundResource(R.drawable.shape_ticket_blue);
                tvSetNum.setTextColor(resources.getColor(R.color.TicketBlueText));
                tvSetNum2.setTextColor(resources.getColor(R.color.TicketBlueText));
                break;
            case "3":
                llBackGround.setBackgroundResource(R.drawable.shape_ticket_green);
                tvSetNum.setTextColor(resources.getColor(R.color.TicketGreenText));
                tvSetNum2.setTextColor(resources.getColor(R.color.TicketGreenText));
                break;
        }

        // Each value from "1" to "12" picks one of twelve icons; any other value leaves the icon
        // as the layout set it.
        switch (theme) {
            case "1":
                ivBackGroundIcon.setImageResource(R.drawable.icon_aquarius);
                break;
            case "2":
                ivBackGroundIcon.setImageResource(R.drawable.icon_pisces);
                break;
            case "3":
                ivBackGroundIcon.setImageResource(R.drawable.icon_aries);
                break;
            case "4":
                ivBackGroundIcon.setImageResource(R.drawable.icon_taurus);
                break;
            case "5":
                ivBackGroundIcon.setImageResource(R.drawable.icon_gemini);
                break;
            case "6":
                ivBackGroundIcon.setImageResource(R.drawable.icon_cancer);
                break;
            case "7":
                ivBackGroundIcon.setImageResource(R.drawable.icon_leo);
                break;
            case "8":
                ivBackGroundIcon.setImageResource(R.drawable.icon_virgo);
                break;
            case "9":
                ivBackGroundIcon.setImageResource(R.drawable.icon_libra);
                break;
            case "10":
                ivBackGroundIcon.setImageResource(R.drawable.icon_scorpio);
                break;
            case "11":
                ivBackGroundIcon.setImageResource(R.drawable.icon_sagittarius);
                break;
            case "12":
                ivBackGroundIcon.setImageResource(R.drawable.icon_capricorn);
                break;
        }
        // money is set as it is, while fee and refund_price go through String.valueOf. If either
        // is an int, this keeps setText from treating it as a string resource id.
        tvPaid.setText(data.money);
        tvTip.setText(String.valueOf(data.fee));
        tvRefundMoney.setText(String.valueOf(data.refund_price));
    }

    @OnClick({R.id.ivBack, R.id.btnRefund})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.btnRefund:
                refundDialog();
                break;
        }
    }

    /**
     * The refund is posted only from the positive button. The negative listener is empty, so that
     * button just closes the dialog.
     */
    private void refundDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("退票");
        dialog.setMessage("您确定要退当前车票?");
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                refundTicket();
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
     * Posts token and order_sn to the refund endpoint. A network failure shows the generic error
     * toast.
     */
    private void refundTicket() {
        OkHttpUtils.post().url(GlobalContacts.URL_REFUND)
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
                        Log.e("退票", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.getString("code");
                            // Success needs both code and data.type to equal "0", which shows a
                            // toast and finishes the activity. For example, code "0" with type "1"
                            // shows the server's msg and keeps the screen open.
                            JSONObject data = jsonObject.getJSONObject("data");
                            String type = data.getString("type");
                            String msg = data.getString("msg");
                            if (code.equals("0") && type.equals("0")) {
                                UIUtils.toast("退票成功");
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

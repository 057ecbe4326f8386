/*
 * Shows one route's ticket details, lets the user choose a seat count and a coupon, and pays by
 * account balance, WeChat or Alipay. onCreate reads the route data from the Intent and the token
 * from preferences. initView fills the labels and the picker list, and onClick routes each tap.
 * The chosen payment mode is kept in flag and the coupon in discountId, discount and
 * discountPrice; showDiscount recomputes the coupon price whenever the coupon or the seat count
 * changes. Balance payment posts straight to the server after a confirm dialog, while WeChat and
 * Alipay first request an order from the server and then hand the returned data to their SDKs;
 * Alipay's outcome comes back through mHandler.
 */
package com.solbenex.intelligencecar.activity.ticket;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.solbenex.intelligencecar.R;
import com.solbenex.intelligencecar.activity.wallet.CouponActivity;
import com.solbenex.intelligencecar.activity.wallet.SuccessfulPaymentActivity;
import com.solbenex.intelligencecar.base.BaseActivity;
import com.solbenex.intelligencecar.bean.TypeBean;
import com.solbenex.intelligencecar.bean.WeChatPayData;
import com.solbenex.intelligencecar.global.GlobalContacts;
import com.solbenex.intelligencecar.global.PayResult;
import com.solbenex.intelligencecar.utils.SpUtils;
import com.solbenex.intelligencecar.utils.UIUtils;
import com.solbenex.intelligencecar.utils.Utils;
import com.solbenex.intelligencecar.widget.PayPopwindow;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the route data and the user's choices as fields, which the click handler, the picker
 * callback and the HTTP callbacks all read. Views are bound by ButterKnife in onCreate, so none of
 * them can be touched before bind runs.
 */
public class RouteDetailActivity extends BaseActivity {
    @BindView(R.id.ivBack)
    ImageView ivBack;
    @BindView(R.id.rlGold)
    RelativeLayout rlGold;
    @BindView(R.id.ivGoldSelected)
    ImageView ivGoldSelected;
    @BindView(R.id.ivGoldUnSelected)
    ImageView ivGoldUnSelected;
    @BindView(R.id.tvStartAddress)
    TextView tvStartAddress;
    @BindView(R.id.tvEndAddress)
    TextView tvEndAddress;
    @BindView(R.id.tvTicketNum)
    TextView tvTicketNum;
    @BindView(R.id.tvTicketNum2)
    TextView tvTicketNum2;
    @BindView(R.id.tvTicketPrice)
    TextView tvTicketPrice;
    @BindView(R.id.rlTicketNum)
    RelativeLayout rlTicketNum;
    @BindView(R.id.rlWeChat)
    RelativeLayout rlWeChat;
    @BindView(R.id.ivWeChatSelected)
    ImageView ivWeChatSelected;
    @BindView(R.id.ivWeChatUnSelected)
    ImageView ivWeChatUnSelected;
    @BindView(R.id.rlAli)
    RelativeLayout rlAli;
    @BindView(R.id.ivAliSelected)
    ImageView ivAliSelected;
    @BindView(R.id.ivAliUnSelected)
    ImageView ivAliUnSelected;
    @BindView(R.id.rlPay)
    RelativeLayout rlPay;
    @BindView(R.id.tvTime)
    TextView tvTime;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvGoldPrice)
    TextView tvGoldPrice;
    @BindView(R.id.tvWeChatPrice)
    TextView tvWeChatPrice;
    @BindView(R.id.tvAliPayPrice)
    TextView tvAliPayPrice;
    @BindView(R.id.tvDiscount)
    TextView tvDiscount;
    @BindView(R.id.llDiscount)
    LinearLayout llDiscount;
    @BindView(R.id.llDiscount2)
    LinearLayout llDiscount2;
    @BindView(R.id.tv2)
    TextView tv2;
    /**
     * Rebuilt on every SelectNum call rather than reused.
     */
    private OptionsPickerView pvOptions;
    /**
     * Stays 0 until a payment row is tapped; the pay button dispatches only on this value.
     */
    private int flag = 0;//判断选择支付方式；1：余额支付；2：微信支付；3：支付宝支付
    /**
     * Everything here except token comes from Intent extras as strings. ticket is the number of
     * seats still available and must parse as an int; price is the price of one seat.
     */
    private String token, startAddress, startTime, endAddress, startAddressId, endAddressId, ticket, price, workId;
    /**
     * Empty means no coupon is applied; SelectNum tests this before recalculating, and goldPay
     * sends it as user_discount_id.
     */
    private String discountId = "";
    /**
     * A per-seat price, not a total. It starts equal to price and only showDiscount changes it.
     */
    private String discountPrice;//优惠后的价格
    private String discount;//优惠券的折扣
    /**
     * Filled once by initView with the choices 1..ticket for the seat picker.
     */
    private ArrayList<TypeBean> ticketNumList = new ArrayList<>();

    /**
     * The what value that tags Alipay results posted from the payment thread.
     */
    private static final int SDK_PAY_FLAG = 1;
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
                        Toast.makeText(RouteDetailActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        startActivity(SuccessfulPaymentActivity.class, true);
                        finish();
                    } else {
                        // On "8000" the activity stays open; every other non-success code finishes
                        // it after the toast.
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(RouteDetailActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        } else {
                            // 其他值判断为支付失败
                            Toast.makeText(RouteDetailActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                            finish();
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
        setContentView(R.layout.activity_route_detail);
        ButterKnife.bind(this);
        // Read once here and sent with every request in this activity.
        token = SpUtils.getToken();
        Intent intent = getIntent();
        startAddress = intent.getStringExtra("startAddress");
        startAddressId = intent.getStringExtra("startAddressId");
        endAddress = intent.getStringExtra("endAddress");
        endAddressId = intent.getStringExtra("endAddressId");
        startTime = intent.getStringExtra("startTime");
        ticket = intent.getStringExtra("ticket");
        price = intent.getStringExtra("price");
        workId = intent.getStringExtra("workId");
        // Until a coupon is chosen, goldPay sends the full unit price.
        discountPrice = price;//初始的优惠后的价格
        Log.e("数据",startAddress+startAddressId+endAddress+startTime+ticket);

        tvTitle.setText("智搭车");

        initView();
    }


    private void initView() {
        // With no seats left, only the two counters are set; route and price labels keep their
        // layout defaults, and every pay branch later stops on "0".
        if (ticket.equals("0")) {
            tvTicketNum2.setText(ticket);
            tvTicketNum.setText("0");
        } else {
            tvTime.setText(startTime);
            tvTicketNum.setText("1");
            tvStartAddress.setText(startAddress);
            tvEndAddress.setText(endAddress);
            // One seat is preselected, so the remaining count is ticket minus one: ticket "5"
            // shows 1 selected and 4 left. The price labels show the unit price because one seat
            // is chosen.
            tvTicketNum2.setText(String.valueOf(Integer.parseInt(ticket) - 1));
            tvTicketPrice.setText(price);
            tvGoldPrice.setText(price);
            tvWeChatPrice.setText(price);
            tvAliPayPrice.setText(price);
        }
        // For ticket "0" the loop adds nothing and the list stays empty; each TypeBean gets i as
        // both its number and its label.
        int t = Integer.parseInt(ticket);
        for (int i = 1; i <= t; i++) {
            ticketNumList.add(new TypeBean(i, i + ""));
        }
    }


    @Override
    @OnClick({R.id.rlGold, R.id.rlTicketNum, R.id.ivBack,
            R.id.rlWeChat, R.id.rlAli, R.id.rlPay, R.id.llDiscount})
    public void onClick(View view) {
        switch (view.getId()) {
            // Request code 100 is the one onActivityResult checks; the flag extra "1" is passed to
            // the coupon screen.
            case R.id.llDiscount://选择优惠券
                Intent intent = new Intent(this,CouponActivity.class);
                intent.putExtra("flag","1");
                startActivityForResult(intent,100);
                break;
            // Each payment row shows its own selected icon, shows the unselected icons of the
            // other two, and records its mode in flag.
            case R.id.rlGold://选择余额
                ivGoldSelected.setVisibility(View.VISIBLE);
                ivGoldUnSelected.setVisibility(View.GONE);
                ivWeChatSelected.setVisibility(View.GONE);
                ivWeChatUnSelected.setVisibility(View.VISIBLE);
                ivAliSelected.setVisibility(View.GONE);
                ivAliUnSelected.setVisibility(View.VISIBLE);
                flag = 1;
                break;
            case R.id.rlWeChat://选择微信
                ivGoldSelected.setVisibility(View.GONE);
                ivGoldUnSelected.setVisibility(View.VISIBLE);
                ivWeChatSelected.setVisibility(View.VISIBLE);
                ivWeChatUnSelected.setVisibility(View.GONE);
                ivAliSelected.setVisibility(View.GONE);
                ivAliUnSelected.setVisibility(View.VISIBLE);
                flag = 2;
                break;
            case R.id.rlAli://选择支付宝
                ivGoldSelected.setVisibility(View.GONE);
                ivGoldUnSelected.setVisibility(View.VISIBLE);
                ivWeChatSelected.setVisibility(View.GONE);
                ivWeChatUnSelected.setVisibility(View.VISIBLE);
                ivAliSelected.setVisibility(View.VISIBLE);
                ivAliUnSelected.setVisibility(View.GONE);
                flag = 3;
                break;
            case R.id.rlPay:
                // Every mode, including "none chosen", first checks for zero seats and shows the
                // failure popup; only with seats left does it go on to pay or ask for a mode.
                if (flag == 1) {                //余额支付
                    if (ticket.equals("0")) {   //判断是否有票
                        showFailPopwindow();
                    } else {
                        // Balance payment goes through a confirm dialog first, while the WeChat
                        // and Alipay branches request an order straight away.
                        payDialog();
                    }
                } else if (flag == 2) {        //微信支付
                    if (ticket.equals("0")) {   //判断是否有票
                        showFailPopwindow();
                    } else {
                        getWeChatOrderInfo();
                    }
                } else if (flag == 3) {        //支付宝支付
                    if (ticket.equals("0")) {   //判断是否有票
                        showFailPopwindow();
                    } else {
                        getOrderInfo();
                    }
                } else if (flag == 0) {        //未选择支付方式
                    if (ticket.equals("0")) {   //判断是否有票
                        showFailPopwindow();
                    } else {
                        UIUtils.toast("请选择支付方式");
                    }
                }

                break;
            case R.id.ivBack:
                finish();
                break;
            case R.id.rlTicketNum:          //选择票数
                // The picker opens only while seats remain, since the list would be empty
                // otherwise.
                if (!ticket.equals("0")) {  //判断是否有票
                    SelectNum();
                } else {
                    UIUtils.toast("已经没票了!");
                }

                break;
        }
    }

    /**
     * 余额支付
     */
    private void goldPay() {
        // The seat count is read back from the label, so it reflects the last picker choice, or 1
        // by default.
        String person = tvTicketNum.getText().toString();
        // Sends the coupon-adjusted per-seat price together with the seat count and the coupon id,
        // which is empty when no coupon is applied.
        OkHttpUtils.post()
                .url(GlobalContacts.URL_PAY_CASH)
                .addParams("token", token)
                .addParams("work_id", workId)
                .addParams("price", discountPrice)//是优惠后的价格
                .addParams("person", person)
                .addParams("user_discount_id", discountId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        UIUtils.toastError();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("余额支付",response);
                        try {
                            JSONObject object = new JSONObject(response);
                            // Missing keys make getString or getJSONObject throw; the catch below
                            // only prints the trace, so the user sees nothing.
                            String code = object.getString("code");
                            JSONObject data = object.getJSONObject("data");
                            String type = data.getString("type");
                            String msg = data.getString("msg");
                            String order = data.getString("order_sn");

                            // Success needs both code "0" and type "0". Type "1" shows the
                            // server's message, type "2" shows a fixed pending-order toast, and
                            // any other combination does nothing.
                            if (code.equals("0") && type.equals("0")) {//判断是否请求成功&是否支付成功
                                // Clears the "order" key and then stores the returned order number
                                // under it.
                                SpUtils.putString(UIUtils.getContext(),"order","");
                                SpUtils.putString(UIUtils.getContext(),"order",order);
                                startActivity(SuccessfulPaymentActivity.class, true);
                                finish();
                            } else if (type.equals("1")) {
                                UIUtils.toast(msg);
                            } else if (type.equals("2")) {
                                UIUtils.toast("你有待处理的订单!请前去支付!");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 支付宝获取订单信息
     */
    private void getOrderInfo() {
        String person = tvTicketNum.getText().toString();
        // The Alipay order request sends the unit price and status "3", the same number flag uses
        // for Alipay. No coupon fields are sent here.
        OkHttpUtils.post()
                .url(GlobalContacts.URL_GET_ORDERINFO)
                .addParams("token", token)
                .addParams("work_id", workId)
                .addParams("price", price)
                .addParams("person", person)
                .addParams("status", "3")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        UIUtils.toastError();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("支付宝支付信息",response);
                        try {
                            JSONObject object = new JSONObject(response);
                            String code = object.getString("code");
                            JSONObject data = object.getJSONObject("data");
                            String type = data.getString("type");
                            String msg = data.getString("msg");
                            // Here orderStr is read as a plain string and passed to the SDK
                            // unchanged; the WeChat response nests an object under the same key.
                            String orderInfo = data.getString("orderStr");
                            String order = data.getString("order_sn");

                            if (code.equals("0") && type.equals("0")) {//判断是否请求成功&是否下单成功
                                Log.e("准备进入支付",orderInfo);
                                SpUtils.putString(UIUtils.getContext(), "order", "");
                                SpUtils.putString(UIUtils.getContext(), "order", order);
                                // The order number is saved before the SDK call starts.
                                AliPay(orderInfo);
                            } else if (type.equals("1")) {
                                UIUtils.toast(msg);
                            } else if (type.equals("2")) {
                                UIUtils.toast("你有待处理的订单!请前去支付!");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * 微信支付获取订单信息
     */
    private void getWeChatOrderInfo() {
        String person = tvTicketNum.getText().toString();
        // Same endpoint as the Alipay request, with status "2", the value flag uses for WeChat.
        OkHttpUtils.post()
                .url(GlobalContacts.URL_GET_ORDERINFO)
                .addParams("token", token)
                .addParams("work_id", workId)
                .addParams("price", price)
                .addParams("person", person)
                .addParams("status", "2")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        UIUtils.toastError();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("微信支付订单信息",response);
                        try {
                            JSONObject object = new JSONObject(response);
                            String code = object.getString("code");
                            JSONObject data = object.getJSONObject("data");
                            String type = data.getString("type");
                            String msg = data.getString("msg");
                            String order = data.getString("order_sn");

                            // On success the whole response is parsed again with Gson, because
                            // orderStr is a nested object here. timestamp becomes a string because
                            // PayReq takes strings.
                            if (code.equals("0") && type.equals("0")) {
                                Gson gson = new Gson();
                                WeChatPayData weChatPayData = gson.fromJson(response, WeChatPayData.class);
                                WeChatPayData.DataBean.OrderStrBean orderStr = weChatPayData.data.orderStr;
                                String appid = orderStr.appid;
                                String partnerid = orderStr.partnerid;
                                String prepayid = orderStr.prepayid;
                                String noncestr = orderStr.noncestr;
                                String timestamp = String.valueOf(orderStr.timestamp);
                                String sign = orderStr.sign;
                                SpUtils.putString(UIUtils.getContext(), "order", "");
                                SpUtils.putString(UIUtils.getContext(), "order", order);
                                WeChatPay(appid, partnerid, prepayid, noncestr, timestamp, sign);
                            } else if (type.equals("1")) {
                                UIUtils.toast(msg);
                            } else if (type.equals("2")) {
                                UIUtils.toast("你有待处理的订单!请前去支付!");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 微信支付
     */
    private void WeChatPay(String appid, String partnerid, String prepayid, String noncestr, String timestamp, String sign) {
        // The API is created with a null app id, and sendReq only hands the request to the WeChat
        // client; nothing in this activity receives the outcome.
        IWXAPI api = WXAPIFactory.createWXAPI(this, null);
        PayReq request = new PayReq();
        request.appId = appid;
        request.partnerId = partnerid;
        request.prepayId = prepayid;
        // A fixed package value; the other fields come from the server's signed order data.
        request.packageValue = "Sign=WXPay";
        request.nonceStr = noncestr;
        request.timeStamp = timestamp;
        request.sign = sign;
        api.sendReq(request);
    }

    /**
     * 余额支付dialog
     */
    private void payDialog() {
        // Only the confirm button calls goldPay; cancelling just shows a toast.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("余额支付");
        dialog.setMessage("您确定要支付当前车票?");
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                goldPay();
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                UIUtils.toast("取消支付");
            }
        });
        dialog.show();
    }

    private void AliPay(String orderInfo) {
        // payV2 blocks until the user finishes paying, so it runs on a new thread. Its result is
        // posted to mHandler, which brings it back to the main thread.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(RouteDetailActivity.this);
                // orderInfo is the server's orderStr as received in getOrderInfo.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 选择乘车人数
     */
    private void SelectNum() {
        //条件选择器
        pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = ticketNumList.get(options1).getPickerViewText();
                // options1 is zero-based while the list starts at 1, so position 0 gives "1".
                tvTicketNum.setText(tx);
                int t1 = Integer.parseInt(ticket);
                int t2 = Integer.parseInt(tx);

                // Updates the remaining-seat count: with ticket "5" and "3" chosen it shows 2.
                tvTicketNum2.setText(String.valueOf(t1 - t2));
                Double p = Double.valueOf(price);
                // The total is the unit price times the seat count: a price of "12.5" with 3 seats
                // gives 37.5, shown on all four price labels. If a coupon is applied, showDiscount
                // then overwrites only the balance label.
                Double money = p * t2;
                tvTicketPrice.setText(String.valueOf(money));
                tvGoldPrice.setText(String.valueOf(money));
                tvWeChatPrice.setText(String.valueOf(money));
                tvAliPayPrice.setText(String.valueOf(money));
                if (!discountId.isEmpty()) {
                    showDiscount();
                }
            }
        })
                .setTitleText("乘车人数")//标题提示语
                .setTextColorCenter(Color.BLACK)//设置选中项的颜色
                .setSelectOptions(0, 0)//默认选中项
                .setTitleColor(Color.BLACK)//设置标题提示语颜色
                .setContentTextSize(16)
                .setTitleSize(14)
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .isCenterLabel(false)
                .setLabels("张", "", "")
                .build();
        // The same list is set on every build, so choices always run 1..ticket.
        pvOptions.setPicker(ticketNumList);//条件选择器
        pvOptions.show();
    }

    /**
     * 选择票和支付失败popwindow
     */
    private void showFailPopwindow() {
        // Shown whenever a pay or seat action meets zero seats; only the close icon dismisses it
        // in this code.
        PayPopwindow payPopwindow = new PayPopwindow(this);
        payPopwindow.setAnimationStyle(R.style.pop_bottom_anim);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_payfail_dialog, null);
        view.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payPopwindow.dismiss();
            }
        });
        // The window is dimmed to half alpha before showing, and the dismiss listener restores
        // full alpha however the popup closes. ivBack serves only as the anchor for centering.
        payPopwindow.setContentView(view);
        //添加pop窗口关闭事件，主要是实现关闭时改变背景的透明度
        payPopwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Utils.backgroundAlpha(RouteDetailActivity.this, 1f);
            }
        });
        //设置背景色透明度
        Utils.backgroundAlpha(RouteDetailActivity.this, 0.5f);
        //设置窗口显示的位置。
        payPopwindow.showAtLocation(ivBack, Gravity.CENTER, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the coupon screen's result code 200 on request 100 is handled, and data is assumed
        // non-null then.
        if (requestCode == 100 && resultCode == 200) {
            discountId = data.getStringExtra("discountId");
            discount = data.getStringExtra("discount");
            showDiscount();
        }
    }

    /**
     * 按优惠券和乘车人数显示余额支付的价格和优惠金额
     */
    private void showDiscount() {
        // Reads the seat count from the label, so this works both after a picker change and when
        // returning from the coupon screen.
        int ticketNum = Integer.parseInt(tvTicketNum.getText().toString());
        Double rate = Double.valueOf(discount);
        Double unitPrice = Double.valueOf(price);
        // discount is on a ten-point scale: "8" becomes a rate of 0.8.
        rate = rate / 10;
        double money = unitPrice * rate;
        // Stores the coupon price of one seat, which goldPay sends. Example: price "20" and
        // discount "8" give 16.0.
        discountPrice = String.valueOf(money);
        Log.e("优惠", discountPrice);
        String[] totalParts = String.valueOf(money * ticketNum).split("\\.");
        // 截取两位小数，不足两位时补0
        String afterDot = (totalParts[1] + "00").substring(0, 2);
        // Keeps two decimals by cutting off the rest, not rounding, and pads short parts with
        // zeros: 16.0 times 3 seats gives "48.0", shown as "48.00".
        String total = totalParts[0] + "." + afterDot;
        tvGoldPrice.setText(total);
        llDiscount2.setVisibility(View.VISIBLE);
        double paid = Double.valueOf(total);
        // The saving is the full total minus the paid total, rounded to cents and then padded the
        // same way: 20 × 3 − 48 gives "12.00".
        String saving = String.valueOf(Math.round((unitPrice * ticketNum - paid) * 100) / 100.0);
        String[] savingParts = saving.split("\\.");
        String intPart = savingParts[0];
        String decimalPart = (savingParts[1] + "00").substring(0, 2);
        String discountText = intPart + "." + decimalPart;
        tvDiscount.setText(discountText);
        // Shows the raw discount value followed by 折, for example "8折".
        tv2.setText(discount + "折");
    }
}

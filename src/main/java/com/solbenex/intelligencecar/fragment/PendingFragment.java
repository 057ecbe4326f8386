/*
 * Shows the user's unpaid ticket orders in a pull-to-refresh list and lets them pay for or cancel
 * each one. Orders come from a POST with status 1. The last successful raw response is cached
 * under the key ticketPending, and it is parsed into the shared data list that the adapter reads
 * directly. The cached copy is drawn first, and each good server reply replaces it. Rows with
 * work_status 2 get a countdown and a confirm-then-cancel dialog. Every other row shows a carpool
 * state and passes cancelling to a separate screen. Paying opens a bottom popup where the user
 * picks gold balance, WeChat or Alipay and can apply a coupon that reprices the gold option; the
 * chosen path then asks the payment endpoint for an order.
 */
package com.solbenex.intelligencecar.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.iwgang.countdownview.CountdownView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.solbenex.intelligencecar.R;
import com.solbenex.intelligencecar.activity.MainActivity;
import com.solbenex.intelligencecar.activity.ticket.CancelCarPoolActivity;
import com.solbenex.intelligencecar.activity.wallet.CouponActivity;
import com.solbenex.intelligencecar.activity.wallet.SuccessfulPaymentActivity;
import com.solbenex.intelligencecar.base.BaseFragment;
import com.solbenex.intelligencecar.bean.PendingTicketData;
import com.solbenex.intelligencecar.bean.WeChatPayData;
import com.solbenex.intelligencecar.global.GlobalContacts;
import com.solbenex.intelligencecar.global.PayResult;
import com.solbenex.intelligencecar.utils.CacheUtils;
import com.solbenex.intelligencecar.utils.SpUtils;
import com.solbenex.intelligencecar.utils.UIUtils;
import com.solbenex.intelligencecar.utils.Utils;
import com.solbenex.intelligencecar.widget.MyPtrHandler;
import com.solbenex.intelligencecar.widget.MyPtrRefresher;
import com.solbenex.intelligencecar.widget.PayPopwindow;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class PendingFragment extends BaseFragment {
    /**
     * Root layout built in initView; findView and every later lookup search inside it, so initView
     * must run before initData.
     */
    private View view;
    private RelativeLayout btnBuy;
    /**
     * Session token read once in initView and sent with every request here; a token stored later
     * is not picked up until initView runs again.
     */
    private String token;
    private LinearLayout llNone;
    private ListView lvPendingList;
    private PtrClassicFrameLayout ptrLayout;
    private PendingAdapter pendingAdapter;
    /**
     * Shared with PendingAdapter, which reads this field directly for counts, types and rows;
     * parseJson replaces the whole list on each successful load.
     */
    private List<PendingTicketData.DataBean> data;
    /**
     * Recreated by every showPayPopwindow call; the click handlers and server callbacks dismiss
     * whichever popup is current.
     */
    private PayPopwindow payPopwindow;
    /**
     * Paired selected and unselected check images for each payment option; MyOnClickListener shows
     * one selected image at a time.
     */
    private ImageView ivGoldSelected,ivGoldUnSelected,ivWeChatSelected;
    private ImageView ivWeChatUnSelected,ivAliSelected,ivAliUnSelected;
    /**
     * flag records the chosen payment method: 0 none, 1 gold balance, 2 WeChat, 3 Alipay. It is
     * reset to 0 each time the popup opens. page is sent as the list page number and is never
     * changed in this class.
     */
    private int flag = 0, page = 1;
    /**
     * What value AliPay's worker thread puts in Message.what so mHandler can recognise its payment
     * result.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Views inside the current pay popup, kept as fields because onActivityResult rewrites them
     * after a coupon is chosen.
     */
    private TextView tvGoldPrice, tvDiscount, tv2;
    private LinearLayout llDiscount2;
    /**
     * discountPrice is the amount goldPay sends: it starts as the row price and becomes the
     * discounted value after a coupon. discountMoney is the tapped row's undiscounted price and
     * the base of every coupon calculation, so a second coupon does not stack on the first.
     */
    private String discountPrice, discountMoney;

    /**
     * Inflates the fragment layout and caches the token; the pull-to-refresh container is looked
     * up here and again in findView.
     */
    @Override
    public View initView() {
        token = SpUtils.getToken();
        view = UIUtils.inflateView(R.layout.fragment_pending);
        ptrLayout= view.findViewById(R.id.ptr_layout);
        return view;
    }

    /**
     * Wires the buy button, paints cached orders at once so the screen is not blank, then asks the
     * server for fresh data that overwrites the cache.
     */
    @Override
    public void initData() {
        super.initData();
        findView();
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The buy button opens MainActivity and finishes the host activity, so pressing
                // back does not return here.
                Intent intent = new Intent(activity, MainActivity.class);
                startActivity(intent);
                activity.finish();
            }
        });

        // The cache only ever holds a raw response whose code was 0, so it parses exactly like a
        // live reply.
        String cache = CacheUtils.getCache(activity, "ticketPending");
        if (cache != null) {
            parseJson(cache);
        }

        getDataFromServer();
    }

    /**
     * Refetches on every resume, so the list reflects payments or cancellations done on screens
     * opened from here.
     */
    @Override
    public void onResume() {
        super.onResume();
        getDataFromServer();
    }

    /**
     * Called from parseJson after every non-empty load. It reattaches header and footer, installs
     * a fresh pull handler and sets a new adapter over the current data list.
     */
    private void refresh() {
        ptrLayout.setHeaderView(new MyPtrRefresher(activity));
        ptrLayout.setFooterView(new MyPtrRefresher(activity));
        // pendingAdapter is null only before the first successful load, so the UI handler is added
        // once rather than stacking up on every reload.
        if (pendingAdapter == null) {
            ptrLayout.addPtrUIHandler(new MyPtrHandler(activity, ptrLayout));
        }
        // Both pull directions only close the spinner after 2000 ms and fetch nothing, so new data
        // arrives only through initData, onResume or a successful cancel.
        ptrLayout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ptrLayout.refreshComplete();
                    }
                }, 2000);

            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ptrLayout.refreshComplete();
                    }
                }, 2000);
            }
        });

        // A new adapter is set each time; because getCount and getItem read the data field, it
        // sees the list parseJson just assigned.
        pendingAdapter = new PendingAdapter();
        lvPendingList.setAdapter(pendingAdapter);
        pendingAdapter.notifyDataSetChanged();
    }

    /**
     * Loads pending orders with status 1 for the current page. Code 0 caches and renders the
     * response, and code 3 shows the token message. Other codes and malformed JSON leave the
     * screen unchanged; a network error only toasts.
     */
    private void getDataFromServer() {
                    OkHttpUtils
                            .post()
                            .url(GlobalContacts.URL_TICKET)
                            .addParams("token", token)
                            .addParams("page", "" + page)
                            .addParams("status", "1")
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    UIUtils.toastError();
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    Log.e("待处理车票",response);
                                    // 解析json 数据
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        String code = jsonObject.getString("code");
                                        if (code.equals("0")) {
                                            // Cached before parsing so the next launch starts from
                                            // this response.
                                            CacheUtils.setCache(activity, response, "ticketPending");
                                            parseJson(response);
                                        } else if (code.equals("3")) {
                                            UIUtils.toastToken();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
    }

    /**
     * Replaces data with the parsed list and switches between the list and the empty-state layout;
     * the adapter is rebuilt only when there is at least one order.
     */
    private void parseJson(String response) {
        // 解析json 数据
        Gson gson = new Gson();
        PendingTicketData pendingTicketData = gson.fromJson(response, PendingTicketData.class);
        data = pendingTicketData.data;
        if (data.size() != 0) {
            llNone.setVisibility(View.GONE);
            lvPendingList.setVisibility(View.VISIBLE);
            ptrLayout.setVisibility(View.VISIBLE);
            //设置adapter
            refresh();
        } else {
            llNone.setVisibility(View.VISIBLE);
            ptrLayout.setVisibility(View.GONE);
            lvPendingList.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the views that initData and parseJson use; must run before either touches llNone,
     * btnBuy or the list.
     */
    private void findView() {
        llNone = view.findViewById(R.id.llNone);
        btnBuy = view.findViewById(R.id.btnBuy);
        lvPendingList = view.findViewById(R.id.lvPendingList);
        ptrLayout = view.findViewById(R.id.ptr_layout);
    }



    /**
     * Supplies two row layouts chosen per order. Texts and click handlers are rebound on every
     * getView because ListView recycles row views, and a reused row would otherwise keep the
     * previous order's handlers.
     */
    private class PendingAdapter extends BaseAdapter {
        public static final int TYPE_FIXED = 0;
        public static final int TYPE_CARPOOLING = 1;

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Orders whose work_status is "2" use the countdown layout; any other value uses the
         * carpool layout.
         */
        @Override
        public int getItemViewType(int position) {
            String work_status = data.get(position).work_status;
            return work_status.equals("2")
                    ? TYPE_FIXED : TYPE_CARPOOLING;
        }

        /**
         * Declaring two types makes ListView pass back only a convertView of the same type, which
         * keeps the tag casts below valid.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Inflates or reuses the row for this position's type, stores its holder in the view tag,
         * fills the fields and binds the pay and cancel handlers to this row's order.
         */
        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            int type = getItemViewType(i);
            switch (type) {
                case TYPE_FIXED:
                    PendingHolder holder;
                    if (convertView == null) {
                        convertView = UIUtils.inflateView(R.layout.item_list_pending);
                        holder = new PendingHolder(convertView);
                        convertView.setTag(holder);
                    } else {
                        holder = (PendingHolder) convertView.getTag();
                    }

                    final PendingTicketData.DataBean dataBean = data.get(i);
                    holder.tvStartTime.setText(dataBean.time);
                    holder.tvAddress.setText(dataBean.start_address);
                    holder.tvDate.setText(dataBean.date);
                    // countdown is treated as a deadline in epoch seconds. Example: countdown
                    // 1000600 with the clock at 1000000 leaves 600 s, which starts the timer at
                    // 600000 ms.
                    long systemTime = System.currentTimeMillis()/1000;
                    long countdownTime = Long.valueOf(dataBean.countdown);
                    long time = countdownTime - systemTime;

                    holder.tvTime.start(time * 1000);
                    holder.tvStartAddress.setText(dataBean.start_address);
                    holder.tvEndAddress.setText(dataBean.end_address);
                    holder.tvPrice.setText(dataBean.price);
                    holder.tvSetNum.setText(dataBean.seat_num);
                    holder.tvOrderTime.setText(dataBean.order_time);
                    // discountMoney is set before the popup opens so that a coupon picked later is
                    // applied to this row's price.
                    holder.llPay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            discountMoney = dataBean.price;
                            showPayPopwindow(dataBean.order_sn, dataBean.price);
                        }
                    });
                    // Rows of this type cancel in place after a confirm dialog; carpool rows use a
                    // separate screen instead.
                    holder.llCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            cancelDialog(dataBean.order_sn, "取消购票", "您确定要取消购买当前票?");
                        }
                    });
                    break;
                case TYPE_CARPOOLING:
                    PendingCarPoolHolder holderCarPool;
                    if (convertView == null) {
                        convertView = UIUtils.inflateView(R.layout.item_list_pending_carpool);
                        holderCarPool = new PendingCarPoolHolder(convertView);
                        convertView.setTag(holderCarPool);
                    } else {
                        holderCarPool = (PendingCarPoolHolder) convertView.getTag();
                    }

                    final PendingTicketData.DataBean carPoolDataBean = data.get(i);
                    holderCarPool.tvStartTime.setText(carPoolDataBean.time);
                    holderCarPool.tvAddress.setText(carPoolDataBean.start_address);
                    holderCarPool.tvDate.setText(carPoolDataBean.date);
                    // need_person 0 means no more riders are needed. The row then shows carpool
                    // success and offers pay but no cancel; otherwise it offers cancel but no pay.
                    // INVISIBLE keeps the pay button's space so the row does not shift.
                    if (carPoolDataBean.need_person == 0) {
                        holderCarPool.tvStatus.setText("拼车成功");
                        holderCarPool.llCancel.setVisibility(View.GONE);
                        holderCarPool.llPay.setVisibility(View.VISIBLE);
                    } else {
                        holderCarPool.tvStatus.setText("正在拼车");
                        holderCarPool.llPay.setVisibility(View.INVISIBLE);
                        holderCarPool.llCancel.setVisibility(View.VISIBLE);
                    }
                    holderCarPool.tvStartAddress.setText(carPoolDataBean.start_address);
                    holderCarPool.tvEndAddress.setText(carPoolDataBean.end_address);
                    holderCarPool.tvPrice.setText(carPoolDataBean.price);
                    holderCarPool.tvSetNum.setText(carPoolDataBean.seat_num);
                    holderCarPool.tvOrderTime.setText(carPoolDataBean.order_time);
                    holderCarPool.llPay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            discountMoney = carPoolDataBean.price;
                            showPayPopwindow(carPoolDataBean.order_sn, carPoolDataBean.price);
                        }
                    });
                    // Passes the row's details to CancelCarPoolActivity, with the status text
                    // chosen by the same need_person rule; the list refetches through onResume
                    // when the user comes back.
                    holderCarPool.llCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(activity, CancelCarPoolActivity.class);
                            intent.putExtra("order", carPoolDataBean.order_sn);
                            intent.putExtra("time", carPoolDataBean.time);
                            intent.putExtra("date", carPoolDataBean.date);
                            intent.putExtra("sAddress", carPoolDataBean.start_address);
                            intent.putExtra("eAddress", carPoolDataBean.end_address);
                            if (carPoolDataBean.need_person == 0) {
                                intent.putExtra("status", "拼车成功");
                            } else {
                                intent.putExtra("status", "正在拼车");
                            }
                            intent.putExtra("price", carPoolDataBean.price);
                            intent.putExtra("seat", carPoolDataBean.seat_num);
                            intent.putExtra("order_time", carPoolDataBean.order_time);
                            startActivity(intent);
                        }
                    });
                    break;
                default:
                    break;
            }
            return convertView;
        }
    }

    /**
     * View references for the countdown row layout, filled by ButterKnife from the row view's ids.
     */
    static class PendingHolder {
        @BindView(R.id.tvStartTime)
        TextView tvStartTime;
        @BindView(R.id.tvDate)
        TextView tvDate;
        @BindView(R.id.tvAddress)
        TextView tvAddress;
        @BindView(R.id.tvTime)
        CountdownView tvTime;
        @BindView(R.id.tvStartAddress)
        TextView tvStartAddress;
        @BindView(R.id.tvEndAddress)
        TextView tvEndAddress;
        @BindView(R.id.tvSetNum)
        TextView tvSetNum;
        @BindView(R.id.tvPrice)
        TextView tvPrice;
        @BindView(R.id.tvOrderTime)
        TextView tvOrderTime;
        @BindView(R.id.llCancel)
        LinearLayout llCancel;
        @BindView(R.id.llPay)
        LinearLayout llPay;

        PendingHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Same fields as PendingHolder, but with a status text in place of the countdown.
     */
    static class PendingCarPoolHolder {
        @BindView(R.id.tvStartTime)
        TextView tvStartTime;
        @BindView(R.id.tvDate)
        TextView tvDate;
        @BindView(R.id.tvAddress)
        TextView tvAddress;
        @BindView(R.id.tvStatus)
        TextView tvStatus;
        @BindView(R.id.tvStartAddress)
        TextView tvStartAddress;
        @BindView(R.id.tvEndAddress)
        TextView tvEndAddress;
        @BindView(R.id.tvSetNum)
        TextView tvSetNum;
        @BindView(R.id.tvPrice)
        TextView tvPrice;
        @BindView(R.id.tvOrderTime)
        TextView tvOrderTime;
        @BindView(R.id.llCancel)
        LinearLayout llCancel;
        @BindView(R.id.llPay)
        LinearLayout llPay;

        PendingCarPoolHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Posts the cancel request. Only code 0 with data.type 0 counts as success, which toasts and
     * reloads the list. Any other combination toasts the server's data.msg. A reply lacking data,
     * type or msg throws JSONException and shows nothing.
     */
    private void cancelOrder(String order_sn) {
        OkHttpUtils
                .post()
                .url(GlobalContacts.URL_CANCEL_CAR)
                .addParams("token", token)
                .addParams("order_sn", order_sn)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        UIUtils.toastError();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("取消购票",response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.getString("code");
                            JSONObject data = jsonObject.getJSONObject("data");
                            String type = data.getString("type");
                            String msg = data.getString("msg");
                            if (code.equals("0") && type.equals("0")) {
                                UIUtils.toast("行程已取消!");
                                getDataFromServer();
                            } else {
                                UIUtils.toast(msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * Confirm dialog for cancelling; only the positive button calls cancelOrder, and the negative
     * one just lets the dialog close.
     */
    private void cancelDialog(final String order, String title, String msg) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                cancelOrder(order);
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        dialog.show();
    }

    /**
     * Builds a fresh pay popup for one order. It resets discountPrice and flag, fills every price
     * label with the row price and binds the six clickable areas to MyOnClickListener indexes 1 to
     * 6. It also dims the screen until the popup is dismissed.
     */
    private void showPayPopwindow(final String order, final String price) {
        discountPrice = price;
        // Clears any method chosen in an earlier popup, so pressing pay requires a new choice.
        flag = 0;
        //设置contentView
        payPopwindow = new PayPopwindow(activity);
        payPopwindow.setAnimationStyle(R.style.pop_bottom_anim);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.layout_pay_dialog, null);
        payPopwindow.setContentView(contentView);
        // Any way of dismissing restores the full background opacity that is lowered to 0.5 below.
        payPopwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Utils.backgroundAlpha(activity, 1f);
            }
        });
        RelativeLayout rlGold = contentView.findViewById(R.id.rlGold);
        RelativeLayout rlWeChat = contentView.findViewById(R.id.rlWeChat);
        RelativeLayout rlAli = contentView.findViewById(R.id.rlAli);

        tvGoldPrice = contentView.findViewById(R.id.tvGoldPrice);
        tvDiscount = contentView.findViewById(R.id.tvDiscount);
        TextView tvWeChatPrice = contentView.findViewById(R.id.tvWeChatPrice);
        TextView tvAliPayPrice = contentView.findViewById(R.id.tvAliPayPrice);
        tv2 = contentView.findViewById(R.id.tv2);
        tvGoldPrice.setText(price);
        tvDiscount.setText(price);
        tvWeChatPrice.setText(price);
        tvAliPayPrice.setText(price);
        LinearLayout llDiscount = contentView.findViewById(R.id.llDiscount);
        llDiscount2 = contentView.findViewById(R.id.llDiscount2);

        ivGoldSelected = contentView.findViewById(R.id.ivGoldSelected);
        ivGoldUnSelected = contentView.findViewById(R.id.ivGoldUnSelected);

        ivWeChatSelected = contentView.findViewById(R.id.ivWeChatSelected);
        ivWeChatUnSelected = contentView.findViewById(R.id.ivWeChatUnSelected);

        ivAliSelected = contentView.findViewById(R.id.ivAliSelected);
        ivAliUnSelected = contentView.findViewById(R.id.ivAliUnSelected);

        RelativeLayout rlPay = contentView.findViewById(R.id.rlPay);
        RelativeLayout rlCancel = contentView.findViewById(R.id.rlCancel);

        rlGold.setOnClickListener(new MyOnClickListener(1, order, price));
        llDiscount.setOnClickListener(new MyOnClickListener(2, order, price));
        rlWeChat.setOnClickListener(new MyOnClickListener(3, order, price));
        rlAli.setOnClickListener(new MyOnClickListener(4, order, price));
        rlPay.setOnClickListener(new MyOnClickListener(5, order, price));
        rlCancel.setOnClickListener(new MyOnClickListener(6, order, price));

        Utils.backgroundAlpha(activity, 0.5f);//0.0-1.0
        // llNone only supplies a window token here; the popup is centred on the screen.
        payPopwindow.showAtLocation(llNone, Gravity.CENTER, 0, 0);
    }


    /**
     * One listener class for the whole popup, told apart by index: 1 gold, 2 coupon, 3 WeChat, 4
     * Alipay, 5 pay, 6 close. order_sn and price_pay are captured when the popup is built.
     */
    private class MyOnClickListener implements View.OnClickListener {
        private int index = 0;
        private String order_sn = "", price_pay = "";

        public MyOnClickListener(int i, String order, String price) {
            index = i;
            order_sn = order;
            price_pay = price;
        }

        public void onClick(View v) {
            // Every view bound in showPayPopwindow is a RelativeLayout or LinearLayout, so this
            // check passes for all six.
            if (v instanceof RelativeLayout || v instanceof LinearLayout) {
                switch (index) {
                    // Picking a method shows its selected image, restores the unselected image of
                    // the other two and records flag; cases 3 and 4 follow the same pattern.
                    case 1:
                        ivGoldSelected.setVisibility(View.VISIBLE);
                        ivGoldUnSelected.setVisibility(View.GONE);
                        ivWeChatSelected.setVisibility(View.GONE);
                        ivWeChatUnSelected.setVisibility(View.VISIBLE);
                        ivAliSelected.setVisibility(View.GONE);
                        ivAliUnSelected.setVisibility(View.VISIBLE);
                        flag = 1;
                        break;
                    case 2:
                        // Opens the coupon picker; its choice comes back in onActivityResult under
                        // request code 200.
                        Intent intent = new Intent(activity, CouponActivity.class);
                        intent.putExtra("flag", "2");
                        startActivityForResult(intent,200);
                        break;
                    case 3:
                        ivGoldSelected.setVisibility(View.GONE);
                        ivGoldUnSelected.setVisibility(View.VISIBLE);
                        ivWeChatSelected.setVisibility(View.VISIBLE);
                        ivWeChatUnSelected.setVisibility(View.GONE);
                        ivAliSelected.setVisibility(View.GONE);
                        ivAliUnSelected.setVisibility(View.VISIBLE);
                        flag = 2;
                        break;
                    case 4:
                        ivGoldSelected.setVisibility(View.GONE);
                        ivGoldUnSelected.setVisibility(View.VISIBLE);
                        ivWeChatSelected.setVisibility(View.GONE);
                        ivWeChatUnSelected.setVisibility(View.VISIBLE);
                        ivAliSelected.setVisibility(View.VISIBLE);
                        ivAliUnSelected.setVisibility(View.GONE);
                        flag = 3;
                        break;
                    // Pays by the recorded method. goldPay sends discountPrice, while WeChat and
                    // Alipay send price_pay, the row price captured when the popup opened. With no
                    // method chosen it only asks the user to pick one.
                    case 5:
                        if (flag == 1) {
                            goldPay(order_sn,price_pay);
                        } else if (flag == 2) {
                            getWeChatOrderInfo("2", order_sn, price_pay);
                        } else if (flag == 3) {
                            getOrderInfo("3", order_sn, price_pay);
                        } else if (flag == 0) {
                            UIUtils.toast("请选择支付方式");
                        }
                        break;
                    case 6:
                        payPopwindow.dismiss();
                        break;
                }
            }
        }
    }

    /**
     * Requests a WeChat prepay order for this order_sn and price, always sending status "2". On
     * code 0 and type 0 it reads the signing fields, stores order_sn, launches WeChat and closes
     * the popup. Type 1 toasts msg, and any other reply does nothing.
     */
    private void getWeChatOrderInfo(String status, final String order_sn, String price_pay) {
        OkHttpUtils
                .post()
                .url(GlobalContacts.URL_PAYMENT)
                .addParams("token", token)
                .addParams("order_sn", order_sn)
                .addParams("price", price_pay)
                .addParams("status", "2")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        UIUtils.toastError();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("微信支付订单信息", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.getString("code");
                            JSONObject data = jsonObject.getJSONObject("data");
                            String type = data.getString("type");
                            String msg = data.getString("msg");
                            // order_sn is read before the code check, so a reply without it throws
                            // and skips even the type 1 message.
                            String order = data.getString("order_sn");
                            if (code.equals("0") && type.equals("0")) {

                                Gson gson = new Gson();
                                WeChatPayData weChatPayData = gson.fromJson(response, WeChatPayData.class);

                                // Gson parses the same response a second time to reach the nested
                                // orderStr object; timestamp is turned into a string because
                                // PayReq takes strings.
                                WeChatPayData.DataBean.OrderStrBean orderStr = weChatPayData.data.orderStr;
                                final String appid = orderStr.appid;
                                final String partnerid = orderStr.partnerid;
                                final String prepayid = orderStr.prepayid;
                                final String noncestr = orderStr.noncestr;
                                final String timestamp = String.valueOf(orderStr.timestamp);
                                final String sign = orderStr.sign;

                                // Writing an empty value first and then the real one leaves order
                                // as the value stored under the key order.
                                SpUtils.putString(UIUtils.getContext(), "order", "");
                                SpUtils.putString(UIUtils.getContext(), "order", order);

                                WeChatPay(appid, partnerid, prepayid, noncestr, timestamp, sign);
                                payPopwindow.dismiss();

                            } else if (type.equals("1")) {
                                UIUtils.toast(msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Requests an Alipay order string. On success it stores order_sn and passes orderStr to
     * AliPay, and the popup stays open until mHandler sees the result. data.orderStr is read
     * before the code check, so a reply lacking it throws and shows nothing.
     */
    private void getOrderInfo(String status, final String order_sn, String price_pay) {
        OkHttpUtils
                .post()
                .url(GlobalContacts.URL_PAYMENT)
                .addParams("token", token)
                .addParams("status", status)
                .addParams("order_sn", order_sn)
                .addParams("price", price_pay)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        UIUtils.toastError();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("立即支付",response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.getString("code");
                            JSONObject data = jsonObject.getJSONObject("data");
                            String type = data.getString("type");
                            String msg = data.getString("msg");
                            final String orderInfo = data.getString("orderStr");
                            String order = data.getString("order_sn");
                            if (code.equals("0") && type.equals("0")) {
                                Log.e("准备进入支付", orderInfo);
                                SpUtils.putString(UIUtils.getContext(), "order", "");
                                SpUtils.putString(UIUtils.getContext(), "order", order);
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

    /**
     * Hands the signed prepay fields to the WeChat SDK; packageValue is the fixed value WeChat app
     * payment expects. This method does not receive the payment outcome.
     */
    private void WeChatPay(String appid, String partnerid, String prepayid, String noncestr, String timestamp, String sign) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, null);
        PayReq request = new PayReq();
        request.appId = appid;
        request.partnerId = partnerid;
        request.prepayId = prepayid;
        request.packageValue = "Sign=WXPay";
        request.nonceStr = noncestr;
        request.timeStamp = timestamp;
        request.sign = sign;
        api.sendReq(request);
    }

    /**
     * payV2 blocks until the user finishes in the Alipay flow, so it runs on a new thread and
     * posts its result map to mHandler instead of touching views.
     */
    private void AliPay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Built with the default constructor, so it binds to the looper of the thread that constructs
     * the fragment; for a fragment created on the main thread, handleMessage can safely show
     * toasts and change views.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // 9000 toasts and opens the success screen. 8000 only toasts that the result
                    // is being confirmed and leaves the popup open. Any other status toasts
                    // failure and closes the popup.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
                        startActivity(SuccessfulPaymentActivity.class,true);
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
                        payPopwindow.dismiss();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Pays from the balance with status 1 and discountPrice in place of price_pay, so a chosen
     * coupon applies here. Success stores order_sn and opens the success screen without closing
     * the popup. Type 1 toasts msg.
     */
    private void goldPay(String order_sn, String price_pay) {
        //开启金币支付
        OkHttpUtils
                .post()
                .url(GlobalContacts.URL_PAYMENT)
                .addParams("token", token)
                .addParams("status", "1")
                .addParams("order_sn", order_sn)
                .addParams("price", discountPrice)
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
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.getString("code");
                            JSONObject data = jsonObject.getJSONObject("data");
                            String type = data.getString("type");
                            String msg = data.getString("msg");
                            String order = data.getString("order_sn");
                            if (code.equals("0") && type.equals("0")) {

                                SpUtils.putString(UIUtils.getContext(), "order", "");
                                SpUtils.putString(UIUtils.getContext(), "order", order);

                                startActivity(SuccessfulPaymentActivity.class,true);


                            } else if (type.equals("1")) {
                                UIUtils.toast(msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Applies a coupon from CouponActivity (request 200, result 400) to the gold option. discount
     * is a rating in tenths, so money = price × discount / 10; for example, price 25 with discount
     * 8 gives 20.0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200 && resultCode == 400) {
            String discount = data.getStringExtra("discount");
            Double dDiscount = Double.valueOf(discount);
            Double dPrice = Double.valueOf(discountMoney);
            double money = dPrice * (dDiscount / 10);
            // discountPrice keeps the full unrounded value for goldPay; only the labels below are
            // shortened.
            discountPrice = String.valueOf(money);
            Log.e("优惠", discountPrice);
            // 截取到小数点后最多两位
            String[] parts = String.valueOf(money).split("\\.");
            String afterDot = parts[1].substring(0, Math.min(2, parts[1].length()));
            String finalPrice = parts[0] + "." + afterDot;
            tvGoldPrice.setText(finalPrice);
            llDiscount2.setVisibility(View.VISIBLE);
            // The saving is the original price minus the truncated price, rounded to cents, then
            // cut to at most two decimals for the label. In the example, 25 minus 20.0 gives 5.0,
            // and tv2 shows 8折.
            double saving = Math.round((dPrice - Double.valueOf(finalPrice)) * 100) / 100.0;
            String[] savingParts = String.valueOf(saving).split("\\.");
            String savingDecimals = savingParts[1].substring(0, Math.min(2, savingParts[1].length()));
            tvDiscount.setText(savingParts[0] + "." + savingDecimals);
            tv2.setText(discount + "折");
        }
    }
}

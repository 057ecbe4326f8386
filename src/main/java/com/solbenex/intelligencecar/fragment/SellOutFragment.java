/*
 * Shows the user's sold tickets, the ones fetched with status "2", in a pull-to-refresh list, or
 * an empty-state banner when there are none. When data loads, any cached response under
 * "ticketSellOut" is drawn first, then a POST to the ticket URL replaces it. A successful reply is
 * cached and sent to parseJson, which swaps the shared data list and switches between the banner
 * and the list. On a non-empty list, refresh() rebuilds the adapter, and the adapter reads that
 * same data field for every row. Each row's refund button opens RefundTicketActivity with that
 * ticket's order, color and theme.
 */
package com.solbenex.intelligencecar.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.solbenex.intelligencecar.R;
import com.solbenex.intelligencecar.activity.MainActivity;
import com.solbenex.intelligencecar.activity.ticket.RefundTicketActivity;
import com.solbenex.intelligencecar.base.BaseFragment;
import com.solbenex.intelligencecar.bean.SellOutData;
import com.solbenex.intelligencecar.global.GlobalContacts;
import com.solbenex.intelligencecar.utils.CacheUtils;
import com.solbenex.intelligencecar.utils.SpUtils;
import com.solbenex.intelligencecar.utils.UIUtils;
import com.solbenex.intelligencecar.widget.MyPtrHandler;
import com.solbenex.intelligencecar.widget.MyPtrRefresher;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SellOutFragment extends BaseFragment {

    private View view;
    /**
     * Session token read from SpUtils when data loads; it goes with every ticket request.
     */
    private String token;
    private LinearLayout llTop;
    private RelativeLayout btnBuy;
    private ListView lvSellOutList;
    private PtrClassicFrameLayout ptrLayout;
    private SellOutAdapter sellOutAdapter;
    /**
     * Latest parsed ticket rows, replaced on each parse; the adapter reads this field directly, so
     * it always shows the most recent parse.
     */
    private List<SellOutData.DataBean> data;
    /**
     * Page number sent with each request, as text: 1 is posted as "1".
     */
    private int page = 1;
    /**
     * Cached in initView so the adapter can resolve ticket text colors while binding rows.
     */
    private Resources resources;

    @Override
    public View initView() {
        // Taken before inflating so it is set by the time initData or the adapter needs it.
        resources = getResources();
        view = UIUtils.inflateView(R.layout.fragment_sellout);
        return view;
    }

    @Override
    public void initData() {
        super.initData();
        token = SpUtils.getToken();
        // Views must be found before the cache is parsed, because parseJson changes their
        // visibility.
        findView();
        // A cached copy of the last successful reply lets the list appear before the network
        // answers; if nothing is cached, the screen waits for the request.
        String cache = CacheUtils.getCache(activity, "ticketSellOut");
        if (cache != null) {
            parseJson(cache);
        }
        getDataFromServer();
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving for the buy screen starts MainActivity and finishes the host activity
                // rather than stacking on top of it.
                Intent intent = new Intent(activity, MainActivity.class);
                startActivity(intent);
                activity.finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume requests the list again, so changes made elsewhere, such as a refund, show
        // up when the user returns.
        getDataFromServer();
    }

    private void findView() {
        llTop = view.findViewById(R.id.llTop);
        btnBuy = view.findViewById(R.id.btnBuy);
        lvSellOutList = view.findViewById(R.id.lvSellOutList);
        ptrLayout = view.findViewById(R.id.ptr_layout);
    }

    /**
     * Only called from parseJson after a non-empty result, so it runs again on every successful
     * parse and every non-empty cache load.
     */
    private void refresh() {
        // Header and footer refreshers are replaced on each call, so repeated parses do not depend
        // on the old instances.
        ptrLayout.setHeaderView(new MyPtrRefresher(activity));
        ptrLayout.setFooterView(new MyPtrRefresher(activity));
        // sellOutAdapter is still null only before the first refresh(), so the UI handler is
        // registered once instead of being stacked on each parse.
        if (sellOutAdapter == null) {
            ptrLayout.addPtrUIHandler(new MyPtrHandler(activity, ptrLayout));
        }
        // Both pull gestures only end the refresh animation after 2000 ms; neither fetches data,
        // and new rows arrive only through getDataFromServer.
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
        // A fresh adapter is set each time; it has no state of its own and reads the data field,
        // so the list rebuilds from the latest rows.
        sellOutAdapter = new SellOutAdapter();
        lvSellOutList.setAdapter(sellOutAdapter);
        sellOutAdapter.notifyDataSetChanged();
    }

    private void getDataFromServer() {
        // Posts token, page and status "2" to the ticket URL; the callback runs parsing and view
        // changes.
        OkHttpUtils.post().url(GlobalContacts.URL_TICKET)
                .addParams("token", token)
                .addParams("page", page + "")
                .addParams("status", "2")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure only shows the generic error toast; the list keeps
                        // whatever the cache or an earlier reply drew.
                        UIUtils.toastError();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("已售车票", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.getString("code");
                            // Only code "0" is cached and parsed. Code "3" shows the token toast,
                            // and any other code is ignored with no message.
                            if (code.equals("0")) {
                                // Caching before parsing means the next launch starts from this
                                // reply even if drawing fails afterwards.
                                CacheUtils.setCache(activity, response, "ticketSellOut");
                                parseJson(response);
                            } else if (code.equals("3")) {
                                UIUtils.toastToken();
                            }
                        } catch (JSONException e) {
                            // A reply that is not JSON, or has no "code" key, lands here and shows
                            // the error toast.
                            e.printStackTrace();
                            UIUtils.toastError();
                        }
                    }
                });
    }

    /**
     * Maps the whole reply with Gson and keeps only its data array. Example: 3 rows hide llTop,
     * show the list and rebuild the adapter; 0 rows show llTop and hide the list and the pull
     * layout.
     */
    private void parseJson(String response) {
        Gson gson = new Gson();
        SellOutData sellOutData = gson.fromJson(response, SellOutData.class);
        data = sellOutData.data;
        if (data.size() != 0) {
            llTop.setVisibility(View.GONE);
            lvSellOutList.setVisibility(View.VISIBLE);
            ptrLayout.setVisibility(View.VISIBLE);
            refresh();
        } else {
            llTop.setVisibility(View.VISIBLE);
            lvSellOutList.setVisibility(View.GONE);
            ptrLayout.setVisibility(View.GONE);
        }
    }

    /**
     * View holder stored as the row view's tag, so recycled rows skip the ButterKnife lookup.
     */
    static class SellOutHolder {
        @BindView(R.id.ivBackGroundIcon)
        ImageView ivBackGroundIcon;
        @BindView(R.id.tvStartTime)
        TextView tvStartTime;
        @BindView(R.id.tvAddress)
        TextView tvAddress;
        @BindView(R.id.tvStartAddress)
        TextView tvStartAddress;
        @BindView(R.id.tvEndAddress)
        TextView tvEndAddress;
        @BindView(R.id.tvSetNum)
        TextView tvSetNum;
        @BindView(R.id.tvSetNum2)
        TextView tvSetNum2;
        @BindView(R.id.tvCarId)
        TextView tvCarId;
        @BindView(R.id.tvStartDate)
        TextView tvStartDate;
        @BindView(R.id.tvWeek)
        TextView tvWeek;
        @BindView(R.id.btnRefund)
        Button btnRefund;
        @BindView(R.id.llBackGround)
        LinearLayout llBackGround;

        SellOutHolder(View view) {
            // Binds the annotated fields from the inflated item_list_ticket row.
            ButterKnife.bind(this, view);
        }
    }

    private class SellOutAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Row count follows whatever data holds at the moment the list asks.
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows use their position as their id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            final SellOutHolder holder;
            // A new row is inflated and tagged only when the ListView has no recycled view;
            // otherwise the holder comes back from the tag.
            if (convertView == null) {
                convertView = UIUtils.inflateView(R.layout.item_list_ticket);
                holder = new SellOutHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (SellOutHolder) convertView.getTag();
            }
            final SellOutData.DataBean dataBean = data.get(position);
            holder.tvStartTime.setText(dataBean.time);
            // Both tvAddress and tvStartAddress get the start address.
            holder.tvAddress.setText(dataBean.start_address);
            holder.tvStartAddress.setText(dataBean.start_address);
            holder.tvEndAddress.setText(dataBean.end_address);
            holder.tvCarId.setText(dataBean.car_num);
            holder.tvStartDate.setText(dataBean.date);
            holder.tvWeek.setText(dataBean.week);
            holder.tvSetNum.setText(dataBean.seat_num);
            // color_id "1", "2" or "3" picks the pink, blue or green card with matching seat and
            // button text colors. Any other value sets nothing, so a recycled row keeps the colors
            // of the ticket it showed before.
            switch (dataBean.color_id) {
                case "1":
                    holder.llBackGround.setBackgroundResource(R.drawable.shape_ticket_pink);
                    holder.tvSetNum.setTextColor(resources.getColor(R.color.TicketRedText));
                    holder.tvSetNum2.setTextColor(resources.getColor(R.color.TicketRedText));
                    holder.btnRefund.setTextColor(resources.getColor(R.color.TicketRedBtnText));
                    break;
                case "2":
                    holder.llBackGround.setBackgroundResource(R.drawable.shape_ticket_blue);
                    holder.tvSetNum.setTextColor(resources.getColor(R.color.TicketBlueText));
                    holder.tvSetNum2.setTextColor(resources.getColor(R.color.TicketBlueText));
                    holder.btnRefund.setTextColor(resources.getColor(R.color.TicketBlueBtnText));
                    break;
                case "3":
                    holder.llBackGround.setBackgroundResource(R.drawable.shape_ticket_green);
                    holder.tvSetNum.setTextColor(resources.getColor(R.color.TicketGreenText));
                    holder.tvSetNum2.setTextColor(resources.getColor(R.color.TicketGreenText));
                    holder.btnRefund.setTextColor(resources.getColor(R.color.TicketGreenBtnText));
                    break;
            }
            // theme_id "1" to "12" picks one of twelve background icons. Other values leave the
            // icon of the recycled row unchanged.
            switch (dataBean.theme_id) {
                case "1":
                    holder.ivBackGroundIcon.setImageResource(R.drawable.icon_aquarius);
                    break;
                case "2":
                    holder.ivBackGroundIcon.setImageResource(R.drawable.icon_pisces);
                    break;
                case "3":
                    holder.ivBackGroundIcon.setImageResource(R.drawable.icon_aries);
                    break;
                case "4":
                    holder.ivBackGroundIcon.setImageResource(R.drawable.icon_taurus);
                    break;
                case "5":
                    holder.ivBackGroundIcon.setImageResource(R.drawable.icon_gemini);
                    break;
                case "6":
                    holder.ivBackGroundIcon.setImageResource(R.drawable.icon_cancer);
                    break;
                case "7":
                    holder.ivBackGroundIcon.setImageResource(R.drawable.icon_leo);
                    break;
                case "8":
                    holder.ivBackGroundIcon.setImageResource(R.drawable.icon_virgo);
                    break;
                case "9":
                    holder.ivBackGroundIcon.setImageResource(R.drawable.icon_libra);
                    break;
                case "10":
                    holder.ivBackGroundIcon.setImageResource(R.drawable.icon_scorpio);
                    break;
                case "11":
                    holder.ivBackGroundIcon.setImageResource(R.drawable.icon_sagittarius);
                    break;
                case "12":
                    holder.ivBackGroundIcon.setImageResource(R.drawable.icon_capricorn);
                    break;
            }
            // The listener is set again on every bind, so a recycled button refers to the ticket
            // now in that row and not the one it showed before.
            holder.btnRefund.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, RefundTicketActivity.class);
                    // The refund screen receives this row's order_sn, color_id and theme_id as the
                    // extras "order", "color" and "theme".
                    intent.putExtra("order",dataBean.order_sn);
                    intent.putExtra("color",dataBean.color_id);
                    intent.putExtra("theme",dataBean.theme_id);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }
}

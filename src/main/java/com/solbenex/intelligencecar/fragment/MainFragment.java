/*
 * Search screen where the user picks start and end addresses, a date, a time window and a
 * passenger count, then opens TicketForSearchActivity with those choices as intent extras.
 * Addresses arrive as StartAddressEvent and EndAddressEvent over EventBus. The fragment registers
 * for these in initView and unregisters in onDestroy. The time and passenger pickers stay inert
 * until the work-time request succeeds, because that response fills hourList, minuteList and
 * personNumList. The swap button relies on flag to know which of sAddress and eAddress holds the
 * displayed start name.
 */
package com.solbenex.intelligencecar.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.google.gson.Gson;
import com.solbenex.intelligencecar.R;
import com.solbenex.intelligencecar.activity.ticket.EndAddressActivity;
import com.solbenex.intelligencecar.activity.ticket.StartAddressActivity;
import com.solbenex.intelligencecar.activity.ticket.TicketForSearchActivity;
import com.solbenex.intelligencecar.base.BaseFragment;
import com.solbenex.intelligencecar.bean.TypeBean;
import com.solbenex.intelligencecar.bean.WorkTimeData;
import com.solbenex.intelligencecar.event.EndAddressEvent;
import com.solbenex.intelligencecar.event.MenuEvent;
import com.solbenex.intelligencecar.event.StartAddressEvent;
import com.solbenex.intelligencecar.global.GlobalContacts;
import com.solbenex.intelligencecar.utils.SpUtils;
import com.solbenex.intelligencecar.utils.UIUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends BaseFragment {
    @BindView(R.id.ivMenu)
    ImageView ivMenu;
    @BindView(R.id.rlStart)
    RelativeLayout rlStart;
    @BindView(R.id.rlEnd)
    RelativeLayout rlEnd;
    @BindView(R.id.tvStartAddress)
    TextView tvStartAddress;
    @BindView(R.id.tvEndAddress)
    TextView tvEndAddress;
    @BindView(R.id.tvStartDay)
    TextView tvStartDay;
    @BindView(R.id.btnSearch)
    RelativeLayout btnSearch;
    @BindView(R.id.tvStartTime)
    TextView tvStartTime;
    @BindView(R.id.tvEndTime)
    TextView tvEndTime;
    @BindView(R.id.tvPersonNum)
    TextView tvPersonNum;
    @BindView(R.id.llPersonNum)
    LinearLayout llPersonNum;


    /**
     * Root view inflated in initView and bound by ButterKnife; initView returns it.
     */
    private View view;
    private Gson gson = new Gson();
    /**
     * Read once in initView and sent as the token parameter of the work-time request.
     */
    private String token;
    /**
     * Passenger counts 1 to 8. The list is filled only after the work-time response, so the
     * llPersonNum tap is guarded on its size.
     */
    private ArrayList<TypeBean> personNumList = new ArrayList<>();
    /**
     * One entry per whole hour from the work start hour up to, but not including, the end hour.
     * Each TypeBean id is its list position.
     */
    private ArrayList<TypeBean> hourList =new ArrayList<>();
    /**
     * Parallel to hourList: entry i holds the minute labels for hour i. Every entry is the same
     * shared list of "00" to "59".
     */
    private ArrayList<ArrayList<String>> minuteList =new ArrayList<>();
    private TimePickerView pvTime;
    private OptionsPickerView pvOptions;
    private WorkTimeData workTimeData;
    /**
     * Work start and end hours without a leading zero, e.g. "8" from "08:30". The btnSearch branch
     * declares locals of the same names that hold the picked text instead.
     */
    private String startTime;
    private String endTime;
    /**
     * Swap state toggled by the exchange button. At 0, eAddress holds the displayed start name and
     * sAddress the displayed end name; at 1 it is the reverse.
     */
    private int flag=0;
    /**
     * Ids of the displayed start and end addresses. Exchange swaps them, and both exchange and
     * search stop while either is null.
     */
    private String startAddressId;
    private String endAddressId;
    private String sAddress;
    private String eAddress;

    @Override
    public View initView() {
        token = SpUtils.getToken();
        // Paired with the unregister in onDestroy, so the address subscribers stop receiving
        // events once the fragment is destroyed.
        EventBus.getDefault().register(this);
        view = UIUtils.inflateView(R.layout.fragment_main);
        // Binding must come before the setText calls below, which use the bound views.
        ButterKnife.bind(this, view);
        tvEndTime.setText("16:00");
        // Asynchronous: time and passenger taps do nothing until its response has filled the
        // picker lists.
        getWorkTimeFromServer();
        initDate();
        return view;
    }

    /**
     * Shows today's date in the same yyyy-MM-dd form that SelectDay writes, so the startDay extra
     * always has one format.
     */
    private void initDate() {
        SimpleDateFormat formatter =new SimpleDateFormat("yyyy-MM-dd");
        Date curDate= new Date(System.currentTimeMillis());
        String date = formatter.format(curDate);
        tvStartDay.setText(date);
    }

    @OnClick({R.id.tvStartTime, R.id.rlStart, R.id.ivExchange, R.id.rlEnd, R.id.tvStartDay, R.id.llPersonNum, R.id.btnSearch, R.id.ivMenu,R.id.tvEndTime})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivMenu:
                // Posts true for a subscriber elsewhere; this fragment only sends the event.
                EventBus.getDefault().post(new MenuEvent(true));
                break;
            case R.id.rlStart:
                // The chosen address comes back as a StartAddressEvent, handled in
                // getStartAddress.
                UIUtils.jumpToOtherActivity(activity,StartAddressActivity.class);
                break;
            case R.id.rlEnd:
                // The chosen address comes back as an EndAddressEvent, handled in getEndAddress.
                UIUtils.jumpToOtherActivity(activity,EndAddressActivity.class);
                break;
            case R.id.tvStartDay:
                SelectDay();
                break;
            case R.id.tvStartTime:
                // hourList stays empty until the work-time response is parsed, so earlier taps do
                // nothing.
                if (hourList.size()!=0){
                    SelectTime(tvStartTime);
                }
                break;
            case R.id.tvEndTime:
                if (hourList.size()!=0){
                    SelectTime(tvEndTime);
                }
                break;
            case R.id.ivExchange:
                if (startAddressId==null||endAddressId==null){
                    break;
                }
                // Example: with flag 0, start A is picked and then end B, so eAddress is A and
                // sAddress is B. Swapping then shows start B and end A, swaps the ids and sets
                // flag to 1, where sAddress names the displayed start.
                if (flag==0){
                    tvStartAddress.setText(sAddress);
                    tvEndAddress.setText(eAddress);
                    String id = startAddressId;
                    startAddressId=endAddressId;
                    endAddressId=id;
                    flag=1;
                }else if (flag==1){
                    tvStartAddress.setText(eAddress);
                    tvEndAddress.setText(sAddress);
                    String id = startAddressId;
                    startAddressId=endAddressId;
                    endAddressId=id;
                    flag=0;
                }

                break;
            case R.id.llPersonNum:
                if (personNumList.size()!=0){
                    SelectNum();
                }
                break;
            case R.id.btnSearch:
                // Checks only the ids. Date, times and count are sent as whatever text the views
                // show.
                if (startAddressId==null||endAddressId==null){
                    UIUtils.toast("请选择完整其实地址!");
                    break;
                }
                // Extras are all strings keyed by name, so the receiving activity must read these
                // same keys.
                Intent intent=new Intent(activity,TicketForSearchActivity.class);
                String startDay = tvStartDay.getText().toString().trim();
                String startTime = tvStartTime.getText().toString().trim();
                String endTime = tvEndTime.getText().toString().trim();
                String personNum = tvPersonNum.getText().toString().trim();
                intent.putExtra("startDay",startDay);
                intent.putExtra("startTime",startTime);
                intent.putExtra("endTime",endTime);
                intent.putExtra("personNum",personNum);
                intent.putExtra("startId",startAddressId);
                intent.putExtra("endId",endAddressId);
                startActivity(intent);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getStartAddress(StartAddressEvent event) {
        tvStartAddress.setText(event.name);
        if (flag==0){
            eAddress = event.name;
        }else {
            sAddress = event.name;
        }
        startAddressId = event.id;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEndAddress(EndAddressEvent event) {
        tvEndAddress.setText(event.name);
        if (flag==0){
            sAddress = event.name;
        }else {
            eAddress = event.name;
        }
        endAddressId = event.id;
    }

    private void getWorkTimeFromServer() {
        // Posts the token to the work-time URL. Code "0" turns start_work and end_work into hour
        // numbers that build the picker data, and code "3" shows the token toast. A network
        // failure or malformed JSON shows the error toast.
        OkHttpUtils.post().url(GlobalContacts.URL_WORK_TIME).addParams("token", token).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                UIUtils.toastError();
            }
            @Override
            public void onResponse(String response, int id) {
                try {
                    String code = new JSONObject(response).getString("code");
                    if (code.equals("0")){
                        workTimeData = gson.fromJson(response, WorkTimeData.class);
                        String start_work = workTimeData.data.start_work;
                        String end_work = workTimeData.data.end_work;
                        startTime = substringTime(start_work);
                        endTime = substringTime(end_work);
                        if (!TextUtils.isEmpty(startTime) || !TextUtils.isEmpty(endTime)){
                            initTimeSelectData(startTime,endTime);
                        }
                    }else if (code.equals("3")){
                        UIUtils.toastToken();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    UIUtils.toastError();
                }

            }
        });
    }

    /**
     * 初始化时间选择器
     * @param startTime
     * @param endTime
     */
    private void initTimeSelectData(String startTime,String endTime) {
        // Both strings must be plain integers such as "8" or "17", or parseInt throws
        // NumberFormatException.
        int start = Integer.parseInt(startTime);
        int end = Integer.parseInt(endTime);
        //工作时间范围内的小时数，每小时对应一组0-59分钟
        int hourNum=end-start;
        // Example: start 8 and end 18 give hourNum 10 and labels "08" to "17". The end hour itself
        // is not offered, and if end is not above start the list stays empty.
        for (int i=0;i<hourNum;i++){
            if (start+i<10){
                hourList.add(new TypeBean(i, "0"+(start+i)));
            }else {
                hourList.add(new TypeBean(i, ""+(start+i)));
            }
        }
        // Built once and added for every hour below, so all hours share the same 60 labels.
        ArrayList<String> minutes=new ArrayList<>();
        for (int j=0;j<60;j++){
            if (j<10){
                minutes.add("0"+j);
            }else {
                minutes.add(""+j);
            }
        }
        // onOptionsSelect reads minuteList.get(options1), so this list needs an entry for every
        // hour index.
        for (int i=0;i<hourNum;i++){
            minuteList.add(minutes);
        }
        // Passenger choices 1 through 8. Each TypeBean id equals the number it shows.
        for (int i = 1; i <= 8; i++) {
            personNumList.add(new TypeBean(i, "" + i));
        }
    }

    //日期选择器
    private void SelectDay() {
        // The picker range runs from today to one year later, so past dates can't be chosen.
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        endDate.add(Calendar.YEAR, 1);
        pvTime = new TimePickerView.Builder(activity, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // Same pattern as initDate, so both sources give tvStartDay one format.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                String s = format.format(date);
                tvStartDay.setText(s);
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})// 只显示年月日
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setContentSize(16)//滚轮文字大小
                .setTitleSize(14)//标题文字大小
                .setTitleText("出发日期")//标题文字
                .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(false)//是否循环滚动
                .setTitleColor(Color.BLACK)//标题文字颜色
                .setBgColor(Color.WHITE)//滚轮背景颜色
                .setDate(selectedDate)// 如果不设置的话，默认是系统时间
                .setRangDate(startDate, endDate)//起始终止年月日设定
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isCenterLabel(false) //是否只显示中间的label，默认显示三个
                .isDialog(false)//是否显示为对话框样式
                .build();
        // Moves the wheels to the current moment each time the picker opens.
        pvTime.setDate(Calendar.getInstance());
        pvTime.show();
    }

    //时间选择器
    private void SelectTime(final TextView textView) {
        //条件选择器
        pvOptions = new OptionsPickerView.Builder(activity, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Joins the hour and minute labels. With a work start of 8, hour index 2 gives
                // "10" and minute index 5 gives "05", so the text is "10:05".
                String tx = hourList.get(options1).getPickerViewText()+":"+minuteList.get(options1).get(options2);
                // The same picker serves both the start and end time fields; the caller passes the
                // target TextView.
                textView.setText(tx);
            }
        })
                .setTitleText("出发时间")
                .setTextColorCenter(Color.BLACK)
                .setSelectOptions(4, 0)
                .setTitleColor(Color.BLACK)//标题文字颜色
                .setContentTextSize(16)//滚轮文字大小
                .setTitleSize(14)//标题文字大小
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")
                .isCenterLabel(false)
                .setLabels("点", "分", "")
                .build();
        //把初始化加载的data放到时间滚轮中
        pvOptions.setPicker(hourList, minuteList);
        pvOptions.show();
    }

    //人数选择器
    private void SelectNum() {
        //条件选择器
        pvOptions = new OptionsPickerView.Builder(activity, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Index 0 maps to "1", so the shown count is the index plus one.
                String tx = personNumList.get(options1).getPickerViewText();
                tvPersonNum.setText(tx);
            }
        })
                .setTitleText("乘车人数")
                .setTextColorCenter(Color.BLACK)
                .setSelectOptions(0, 1)
                .setTitleColor(Color.BLACK)//标题文字颜色
                .setContentTextSize(16)//滚轮文字大小
                .setTitleSize(14)//标题文字大小
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")
                .isCenterLabel(false)
                .setLabels("人", "", "")
                .build();
        // Single-level picker: only the first wheel is filled.
        pvOptions.setPicker(personNumList);
        pvOptions.show();
    }

    //截取小时部分，去掉前导0
    private String substringTime(String time) {
        String  subTime;
        // Needs a non-null string whose first two characters are the hour. "08:30" gives "8" and
        // "17:00" gives "17", but "8:30" would give "8:" and then fail parseInt. A null throws
        // NullPointerException.
        if (time.startsWith("0")){
            subTime = time.substring(1, 2);
        }else {
            subTime = time.substring(0, 2);
        }
       return subTime;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView.
        EventBus.getDefault().unregister(this);
    }
}

/*
 * Screen for publishing a carpool. The departure date starts at today, and address names and ids
 * arrive as EventBus events; the two address rows only open StartAddressActivity and
 * EndAddressActivity. The hour/minute and passenger-count pickers are filled only after the
 * work-time request made in onCreate succeeds. When the publish button is pressed, the chosen
 * address ids, date, time and passenger text are posted with the stored token, and a successful
 * reply closes the screen. The flag field records the swap state, so the stored names can be shown
 * in the right fields after the addresses are exchanged.
 */
package com.solbenex.intelligencecar.activity.ticket;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.google.gson.Gson;
import com.solbenex.intelligencecar.R;
import com.solbenex.intelligencecar.base.BaseActivity;
import com.solbenex.intelligencecar.bean.TypeBean;
import com.solbenex.intelligencecar.bean.WorkTimeData;
import com.solbenex.intelligencecar.event.CarPoolEndAddressEvent;
import com.solbenex.intelligencecar.event.CarPoolStartAddressEvent;
import com.solbenex.intelligencecar.global.GlobalContacts;
import com.solbenex.intelligencecar.utils.SpUtils;
import com.solbenex.intelligencecar.utils.UIUtils;
import com.solbenex.intelligencecar.widget.CarPoolProgressDialog;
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

/**
 * 发布拼车
 */
public class ReleaseCarpoolActivity extends BaseActivity {

    @BindView(R.id.tvStartAddress)
    TextView tvStartAddress;

    @BindView(R.id.tvEndAddress)
    TextView tvEndAddress;

    @BindView(R.id.tvStartDay)
    TextView tvStartDay;

    @BindView(R.id.tvStartTime)
    TextView tvStartTime;

    @BindView(R.id.tvPersonNum)
    TextView tvPersonNum;

    @BindView(R.id.tvTitle)
    TextView tvTitle;

    @BindView(R.id.rlEnd)
    RelativeLayout rlEnd;

    @BindView(R.id.rlStart)
    RelativeLayout rlStart;

    /**
     * pvOptions is shared by the time picker and the passenger picker and is rebuilt each time one
     * of them opens; pvTime holds the date picker.
     */
    private OptionsPickerView pvOptions;
    private TimePickerView pvTime;

    /**
     * Filled with 1 to 8 only in initTimeSelectData, so the passenger picker cannot open until the
     * work hours have loaded.
     */
    private ArrayList<TypeBean> personNumList = new ArrayList<>();

    /**
     * One entry per bookable hour, zero-padded to two digits, with the list index as the bean id.
     */
    private ArrayList<TypeBean> hourList = new ArrayList<>();

    /**
     * Parallel to hourList: entry i holds the minutes offered for hour i, and every entry is the
     * same "00".."59" list object.
     */
    private ArrayList<ArrayList<String>> minuteList = new ArrayList<>();

    /**
     * Set by the address events and null until a place is chosen; both ids must be set before
     * publishing or swapping.
     */
    private String startAddressId;

    private String endAddressId;

    private CarPoolProgressDialog carPoolProgressDialog;

    private Gson gson = new Gson();

    private WorkTimeData workTimeData;

    private String token;

    private String startTime;

    private String endTime;

    /**
     * Which name belongs to which field depends on flag: with flag 0, eAddress holds the start
     * field's name and sAddress the end field's; with flag 1 it is the other way round.
     */
    private String eAddress;

    private String sAddress;

    /**
     * Always 0 or 1, and flipped by each swap of the addresses.
     */
    private int flag = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_carpool);
        ButterKnife.bind(this);
        carPoolProgressDialog = CarPoolProgressDialog.getInstance();
        EventBus.getDefault().register(this);
        // Read once here and sent with both server requests.
        token  = SpUtils.getToken();
        initDate();
        tvTitle.setText("发布拼车");
        // Until this request succeeds, the time and passenger pickers have no data and their
        // clicks do nothing.
        getWorkTimeFromServer();
    }

    private void  initDate() {
        // Uses yyyy-MM-dd, the same format the date picker writes, because this text is posted
        // unchanged as the date.
        SimpleDateFormat formatter   =   new SimpleDateFormat("yyyy-MM-dd");
        Date curDate =  new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);
        tvStartDay.setText(str);
    }

    private void getWorkTimeFromServer() {
        OkHttpUtils.post().url(GlobalContacts.URL_WORK_TIME)
                .addParams("token", token)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                UIUtils.toastError();
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.getString("code");
                    // Any other code leaves the pickers empty without a message; a malformed body
                    // reaches the catch and shows the error toast.
                    if (code.equals("0")) {
                        workTimeData = gson.fromJson(response, WorkTimeData.class);
                        String start = workTimeData.data.start_work;
                        String end = workTimeData.data.end_work;
                        // For example, start_work "08:30" becomes "8" and end_work "17:00" becomes
                        // "17".
                        startTime =  substringTime(start);
                        endTime =  substringTime(end);
                        initTimeSelectData(startTime,endTime);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    UIUtils.toastError();
                }
            }
        });
    }


    /**
     * 选择出发地回调
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getStartAddress(CarPoolStartAddressEvent event) {
        tvStartAddress.setText(event.name);
        // Writes the name into whichever of eAddress or sAddress currently backs the start field,
        // which keeps the flag rule for those two fields.
        if (flag == 0) {
            eAddress = event.name;
        } else {
            sAddress = event.name;
        }
        startAddressId = event.id;
        Log.e("回调起点ID", startAddressId);
    }

    /**
     * 选择到达地回调
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEndAddress(CarPoolEndAddressEvent event) {
        tvEndAddress.setText(event.name);
        // Mirror of the start handler: the end field's name goes to sAddress when flag is 0 and to
        // eAddress when flag is 1.
        if (flag == 0) {
            sAddress = event.name;
        } else {
            eAddress = event.name;
        }
        endAddressId = event.id;
        Log.e("回调终点ID", endAddressId);
    }

    @OnClick({R.id.ivExchange, R.id.tvStartTime, R.id.rlStart, R.id.rlEnd, R.id.tvStartDay, R.id.llPersonNum, R.id.btnSearch, R.id.ivBack})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlStart:
                //选择起点地址
                UIUtils.jumpToOtherActivity(this,StartAddressActivity.class);
                break;
            case R.id.rlEnd:
                //选择终点地址
                UIUtils.jumpToOtherActivity(this,EndAddressActivity.class);
                break;
            case R.id.tvStartDay:
                //选择出发日期
                SelectDay();
                break;
            case R.id.tvStartTime:
                //选择出发时间
                if (hourList.size() != 0) {
                    SelectTime(tvStartTime);
                }
                break;
            case R.id.llPersonNum:
                //选择人数
                if (personNumList.size() != 0) {
                    SelectNum();
                }
                break;
            case R.id.ivBack:
                //返回
                finish();
                break;
            case R.id.btnSearch:
                //发布拼车
                if (startAddressId != null && endAddressId != null) {
                    postCarpoolToServer();
                } else {
                    UIUtils.toast("请选择完整其实地址!");
                }
                break;
            case R.id.ivExchange:
                //首尾地址交换
                if (startAddressId != null && endAddressId != null) {
                    // Each branch swaps the ids, shows the stored names crosswise and flips flag.
                    // With flag 0, start "A" (in eAddress) and end "B" (in sAddress) become start
                    // "B" and end "A" with flag 1, so later events write to the matching fields.
                    if (flag == 0) {
                        tvStartAddress.setText(sAddress);
                        tvEndAddress.setText(eAddress);
                        String s = startAddressId;
                        startAddressId = endAddressId;
                        endAddressId = s;
                        flag = 1;
                    } else if (flag == 1) {
                        tvStartAddress.setText(eAddress);
                        tvEndAddress.setText(sAddress);
                        String s = startAddressId;
                        startAddressId = endAddressId;
                        endAddressId = s;
                        flag = 0;
                    }
                }
                break;
        }

    }

    private void postCarpoolToServer() {
        // Every path of the callback below dismisses this dialog.
        carPoolProgressDialog.show(getSupportFragmentManager(), CarPoolProgressDialog.TAG);
        OkHttpUtils.post().url(GlobalContacts.URL_CAR_POOL)
                .addParams("token", token)
                .addParams("start_id", startAddressId)
                .addParams("end_id", endAddressId)
                .addParams("date", tvStartDay.getText().toString())
                .addParams("time", tvStartTime.getText().toString())
                .addParams("person", tvPersonNum.getText().toString())
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                carPoolProgressDialog.dismiss();
                UIUtils.toastError();
            }
            @Override
            public void onResponse(String response, int id) {
                Log.e("拼车",response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.getString("code");
                    JSONObject data = jsonObject.getJSONObject("data");
                    String type = data.getString("type");
                    String msg = data.getString("msg");
                    // Success requires both the top-level code and data.type to be "0"; otherwise
                    // the server's data.msg is shown and the screen stays open. A reply without a
                    // data object falls into the catch.
                    if (code.equals("0") && type.equals("0")) {
                        carPoolProgressDialog.dismiss();
                        UIUtils.toast("拼车已发布!");
                        finish();
                    } else {
                        carPoolProgressDialog.dismiss();
                        UIUtils.toast(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    carPoolProgressDialog.dismiss();
                    UIUtils.toastError();
                }
            }
        });
    }

    private void initTimeSelectData(String startTime,String endTime) {
        // Both values are whole hours produced by substringTime, so parseInt receives only digits.
        int start = Integer.parseInt(startTime);
        int end = Integer.parseInt(endTime);
        // The end hour is excluded: with start 8 and end 17, hourNum is 9, and hours 08 to 16 are
        // listed with ids 0 to 8. If end is not greater than start, nothing is added.
        int hourNum = end - start;
        for (int i = 0; i < hourNum; i++) {
            if (start + i < 10) {
                hourList.add(new TypeBean(i, "0" + (start + i)));
            } else {
                hourList.add(new TypeBean(i, "" + (start + i)));
            }
        }
        ArrayList<String> minutes = new ArrayList<>();
        for (int j = 0; j < 60; j++) {
            if (j < 10) {
                minutes.add("0" + j);
            } else {
                minutes.add("" + j);
            }
        }
        // Adds one reference to the same minutes list per hour, so minuteList stays the same
        // length as hourList, as the linked picker needs.
        for (int i = 0; i < hourNum; i++) {
            minuteList.add(minutes);
        }
        // Passenger counts 1 to 8, where both the id and the label are the count.
        for (int i = 1; i <= 8; i++) {
            personNumList.add(new TypeBean(i, "" + i));
        }
    }


    /**
     * Limits the date to the range from today to one year ahead and shows only year, month and
     * day; the chosen date replaces tvStartDay in the yyyy-MM-dd format.
     */
    private void SelectDay() {
        final Calendar selectedDate = Calendar.getInstance();
        final Calendar startDate = Calendar.getInstance();
        final Calendar endDate = Calendar.getInstance();
        endDate.add(Calendar.YEAR, 1);

        pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                SimpleDateFormat   formatter   =   new   SimpleDateFormat("yyyy-MM-dd");
                String  str  =  formatter.format(date);
                tvStartDay.setText(str);
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})// 只显示年月日
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setContentSize(16)// 滚轮文字大小
                .setTitleSize(14)// 标题文字大小
                .setTitleText("出发时间")
                .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(false)//是否循环滚动
                .setTitleColor(Color.BLACK)// 标题文字颜色
                .setBgColor(Color.WHITE)// 滚轮背景颜色
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setLabel("年","月","日","时","分","秒")
                .isCenterLabel(false)
                .isDialog(false)//是否显示为对话框样式
                .build();
        // The picker opens on the current date regardless of what tvStartDay shows.
        pvTime.setDate(Calendar.getInstance());
        pvTime.show();
    }

    private void SelectTime(final TextView textView) {
        pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // options1 selects the hour and its minute list, and options2 selects the minute;
                // with a start hour of 8, indexes 0 and 5 give "08:05".
                String tx = hourList.get(options1).getPickerViewText() + ":" + minuteList.get(options1).get(options2);
                textView.setText(tx);
            }
        })
                .setTitleText("出发时间")/*标题*/
                .setTextColorCenter(Color.BLACK)/*设置选中项的颜色*/
                .setSelectOptions(0, 0)//默认选中项
                .setTitleColor(Color.BLACK)/*标题文字颜色*/
                .setContentTextSize(16)/*滚轮文字大小*/
                .setTitleSize(14)/*标题大小*/
                .setCancelText("取消")
                .setSubmitText("确定")
                .isCenterLabel(false)
                .setLabels("点", "分", "")
                .build();
        // Linked two-column picker: the minute column shows minuteList.get(options1) for the
        // selected hour.
        pvOptions.setPicker(hourList, minuteList);
        pvOptions.show();
    }

    private void SelectNum() {
        pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                String tx = personNumList.get(options1).getPickerViewText();
                tvPersonNum.setText(tx);
            }
        })
                .setTitleText("乘车人数")/*标题*/
                .setTextColorCenter(Color.BLACK)/*设置选中项的颜色*/
                .setSelectOptions(0, 0)//默认选中项
                .setTitleColor(Color.BLACK)/*标题文字颜色*/
                .setContentTextSize(16)/*滚轮文字大小*/
                .setTitleSize(14)/*标题大小*/
                .setCancelText("取消")
                .setSubmitText("确定")
                .isCenterLabel(false)
                .setLabels("人", "", "")
                .build();
        // Single-column picker, so only options1 is meaningful in the listener above.
        pvOptions.setPicker(personNumList);
        pvOptions.show();
    }


    /**
     * Returns the hour from a time string that begins with two hour digits and drops a leading
     * zero: "08:30" gives "8", "17:00" gives "17" and "00:00" gives "0". The input needs at least
     * two characters.
     */
    private String substringTime(String time) {
        String subTime;
        if (time.startsWith("0")) {
            subTime = time.substring(1, 2);
        } else {
            subTime = time.substring(0, 2);
        }
        return subTime;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so address events stop reaching this screen once
        // it is destroyed.
        EventBus.getDefault().unregister(this);
    }

}

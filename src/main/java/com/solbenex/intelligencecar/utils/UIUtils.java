/*
 * Static helpers that reach application resources, the main-thread handler and the main thread id
 * through static fields of MyApplication, so callers need no Context of their own. Toasts and
 * other UI work go through runOnUiThread, which compares the current thread id with the stored
 * main id and either runs the task at once or posts it to the main handler. The class also
 * converts between dp and px with rounding, inflates layouts, starts activities and turns a
 * seconds timestamp into a relative "ago" text.
 */
package com.solbenex.intelligencecar.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.solbenex.intelligencecar.application.MyApplication;

/**
 * UI 获取的工具类
 *
 */
public class UIUtils {

    /**
     * Every resource, toast and inflate helper below reads its Context from here.
     */
    public static Context getContext() {
        return MyApplication.applicationContext;
    }

    public static Handler getMainThreadHandler() {
        return MyApplication.handler;
    }

    public static int getMainThreadId(){
        return MyApplication.mainThreadId;
    }

    public static String getString(int id){
        return getContext().getResources().getString(id);
    }


    public static String[] getStringArray(int id){
        return getContext().getResources().getStringArray(id);
    }

    public static Drawable getDrawable(int id){
        return getContext().getResources().getDrawable(id);
    }

    public static int getColor(int id){
        return getContext().getResources().getColor(id);
    }

    public static ColorStateList getColorStateList(int id){
        return getContext().getResources().getColorStateList(id);
    }

    public static int dip2px(int dip){
        float density = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: at density 1.5, 3 dip gives 4.5 + 0.5
        // = 5.0, so 5 px.
        return (int) (dip*density+0.5f);
    }

    public static int px2dip(int px){
        float density = getContext().getResources().getDisplayMetrics().density;
        // At density 1.5, 5 px gives 3.33 + 0.5 = 3.83, which truncates to 3 dip.
        return (int) (px/density+0.5f);
    }

    public static void toast(final String msg) {

        // Toasts are shown from the main thread, so the call is routed through runOnUiThread; the
        // same holds for the two helpers below.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
    public static void toastError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), "网络异常,请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }
    public static void toastToken() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), "账号异常,请注销后重新登录", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 判断当前的线程是否是运行在主线程里
     *
     * @return
     */
    public static boolean isRunOnMainThread(){
        // 获取主线程的id
        int mainThreadId = getMainThreadId();
        // 获取当前的线程id
        int currentId = android.os.Process.myTid();
        // Compares kernel thread ids from Process.myTid, not Java Thread ids.
        return mainThreadId == currentId;
    }


    /**
     * 把Runnable方法提交到主线程的消息队列中
     *
     */
    public static void runOnUiThread(Runnable r){
        // On the main thread r runs synchronously before this returns; from any other thread it
        // runs later, and the caller does not wait.
        if(isRunOnMainThread()){
            r.run();
        }else{
            getMainThreadHandler().post(r);
        }
    }

    /**
     * 开启子线程
     */
    public static void runOnSubThread(Runnable r){
        // Starts a new, unpooled thread on each call.
        new Thread(r).start();
    }

    /**
     * 获取layout的view对象
     *
     * @param id
     * @return
     */
    public static View inflateView(int id){
        // A null parent means the root's layout_ attributes are not applied until the view is
        // added to a parent.
        return  View.inflate(getContext(), id, null);
    }


    /**
     * 为特定的类提供内部的startActivity(intent)方法
     */
    public static void jumpToOtherActivity(Context context,@NonNull Class<? extends Activity> clz){
        Intent intent = new Intent(context, clz);
        // Starts clz with no extras and no flags from whatever context is passed.
        context.startActivity(intent);
    }

    /**
     * 获取屏幕宽度(像素)
     *
     * @param context
     * @return
     */
    public static int getScreenWidth(Activity context) {
        WindowManager windowManager = context.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    /**
     * 把秒级时间戳转换为相对当前的时间描述(如"5分钟前")
     */
    public static String getStandardDate(String data){
        StringBuffer sb = new StringBuffer();
        long t = Long.parseLong(data);
        // t is in seconds, so it is scaled to milliseconds before subtracting; a future time gives
        // a negative difference.
        long time=(System.currentTimeMillis()-(t*1000));//时间差
        // time/1000 is long division, so ceil receives an already whole number: 90,500 ms gives
        // 90.
        long mill = (long) Math.ceil(time/1000);//秒前
        long minute = (long) Math.floor(time/60/1000.0f);// 分钟前
        long hour = (long) Math.floor(time/60/60/1000.0f);// 小时
        long day = (long) Math.floor(time/24/60/60/1000.0f);// 天前

        // Each branch needs its unit above 1, so one unit falls to the next smaller one: 30 hours
        // gives day 1 and hour 30, printed "1天"; 90 seconds gives minute 1, printed "90秒".
        if (day - 1 > 0) {
            sb.append(day + "天");
        } else if (hour - 1 > 0) {
            if (hour >= 24) {
                sb.append("1天");
            } else {
                sb.append(hour + "小时");
            }
        } else if (minute - 1 > 0) {
            if (minute == 60) {
                sb.append("1小时");
            } else {
                sb.append(minute + "分钟");
            }
        } else if (mill - 1 > 0) {
            if (mill == 60) {
                sb.append("1分钟");
            } else {
                sb.append(mill + "秒");
            }
        } else {
            // Covers differences of 1 second or less, including negative ones.
            sb.append("刚刚");
        }
        // Every result except "刚刚" gets the "前" suffix, e.g. "5分钟前".
        if (!sb.toString().equals("刚刚")) {
            sb.append("前");
        }
        return sb.toString();
    }
}

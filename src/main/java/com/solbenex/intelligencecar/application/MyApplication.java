/*
 * Holds process-wide statics set in onCreate: the application context, a Handler on the main
 * looper and the main thread id. They stay null or zero until onCreate runs.
 */
package com.solbenex.intelligencecar.application;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 全局Application,保存上下文、主线程Handler与主线程id
 */
public class MyApplication extends Application {

    public static Context applicationContext;
    public static Handler handler;
    public static int mainThreadId;

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = getApplicationContext();
        handler = new Handler(Looper.getMainLooper());
        // Application.onCreate runs on the main thread, so myTid here records the main thread's
        // id.
        mainThreadId = android.os.Process.myTid();
    }

    public static Context getContext() {
        return applicationContext;
    }
}

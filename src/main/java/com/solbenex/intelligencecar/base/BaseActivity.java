/*
 * Base for the app's activities: an empty click handler that subclasses override, plus a helper
 * that starts another activity and can finish this one.
 */
package com.solbenex.intelligencecar.base;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Activity基类
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    public void onClick(View v) {
    }

    /**
     * 跳转到其他Activity
     * @param clz 目标Activity
     * @param isFinish 是否关闭当前Activity
     */
    public void startActivity(Class<?> clz, boolean isFinish) {
        startActivity(new Intent(this, clz));
        // Finishing after startActivity removes this screen from the back stack, which the login
        // redirect relies on.
        if (isFinish) {
            finish();
        }
    }
}

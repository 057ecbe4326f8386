/*
 * A centred line of text with 12dp padding above and below, starting with the pull prompt that
 * MyPtrHandler later replaces for each refresh state.
 */
package com.solbenex.intelligencecar.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.solbenex.intelligencecar.utils.UIUtils;

/**
 * 下拉刷新/上拉加载的头部与底部,显示当前状态的文字
 */
public class MyPtrRefresher extends TextView {

    public MyPtrRefresher(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setPadding(0, UIUtils.dip2px(12), 0, UIUtils.dip2px(12));
        setText("下拉刷新");
    }
}

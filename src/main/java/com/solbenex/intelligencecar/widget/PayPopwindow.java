/*
 * A popup stretched to the screen width and as tall as its content. It is focusable and touchable
 * outside, and a white background is set, so a touch outside closes it.
 */
package com.solbenex.intelligencecar.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 支付弹窗:全屏宽、自适应高度,点击外部消失
 */
public class PayPopwindow extends PopupWindow {

    public PayPopwindow(Context context) {
        super(context);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }
}

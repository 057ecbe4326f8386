/*
 * A dialog fragment whose view is built in code, a spinner beside a message. The message comes
 * from getMessage, so a subclass changes only the text.
 */
package com.solbenex.intelligencecar.widget;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solbenex.intelligencecar.utils.UIUtils;

/**
 * 上传中的进度对话框
 */
public class UpLoadProgressDialog extends DialogFragment {

    public static final String TAG = "UpLoadProgressDialog";

    public static UpLoadProgressDialog getInstance() {
        return new UpLoadProgressDialog();
    }

    /**
     * Read once in onCreateView; overriding it, as CarPoolProgressDialog does, changes the text
     * shown.
     */
    protected String getMessage() {
        return "正在上传...";
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // 20dp converted to pixels, used for all four sides of the layout and again as the gap to
        // the left of the text.
        int padding = UIUtils.dip2px(20);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(getActivity()));
        TextView tvMessage = new TextView(getActivity());
        tvMessage.setPadding(padding, 0, 0, 0);
        tvMessage.setText(getMessage());
        layout.addView(tvMessage);
        return layout;
    }
}

/*
 * Reuses the upload progress dialog unchanged except for the message text, which the parent's
 * onCreateView reads through getMessage.
 */
package com.solbenex.intelligencecar.widget;

/**
 * 发布拼车中的进度对话框
 */
public class CarPoolProgressDialog extends UpLoadProgressDialog {

    public static final String TAG = "CarPoolProgressDialog";

    public static CarPoolProgressDialog getInstance() {
        return new CarPoolProgressDialog();
    }

    @Override
    protected String getMessage() {
        return "正在发布...";
    }
}

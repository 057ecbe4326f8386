/* Stand-in for the Android-PickerView library (com.bigkoo.pickerview): what the options and date pickers'
 * builders share (title, button texts, the dialog they are shown in), written for this project from its
 * callers. The setters that only style return the builder. */
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

@SuppressWarnings("unchecked")
abstract class PickerBuilder<B extends PickerBuilder<B>> {
    final Context context;
    private String title;
    private String cancelText = "取消";
    private String submitText = "确定";
    private boolean outSideCancelable = true;

    PickerBuilder(Context context) {
        this.context = context;
    }

    public B setTitleText(String title) {
        this.title = title;
        return (B) this;
    }

    public B setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return (B) this;
    }

    public B setSubmitText(String submitText) {
        this.submitText = submitText;
        return (B) this;
    }

    public B setOutSideCancelable(boolean cancelable) {
        this.outSideCancelable = cancelable;
        return (B) this;
    }

    public B setTitleColor(int color) {
        return (B) this;
    }

    public B setTitleSize(int size) {
        return (B) this;
    }

    public B isCenterLabel(boolean centerLabel) {
        return (B) this;
    }

    /** Shows the wheels in an android.app.AlertDialog whose submit button calls onSubmit. */
    void showDialog(View wheels, DialogInterface.OnClickListener onSubmit) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context)
                .setView(wheels)
                .setPositiveButton(submitText, onSubmit)
                .setNegativeButton(cancelText, null);
        if (title != null) {
            dialogBuilder.setTitle(title);
        }
        AlertDialog dialog = dialogBuilder.create();
        dialog.setCanceledOnTouchOutside(outSideCancelable);
        dialog.show();
    }
}

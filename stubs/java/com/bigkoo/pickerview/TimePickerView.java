/* Stand-in for the Android-PickerView library (com.bigkoo.pickerview): a date picker shown as an
 * android.app.AlertDialog whose custom view holds a framework DatePicker limited to the range and set
 * to the given date (only year / month / day are picked; the time of day of the given date is kept),
 * written for this project from its callers. */
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private String title;
        private String cancelText = "取消";
        private String submitText = "确定";
        private Calendar date;
        private Calendar startDate;
        private Calendar endDate;
        private boolean outSideCancelable = true;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setTitleText(String title) {
            this.title = title;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setSubmitText(String submitText) {
            this.submitText = submitText;
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        public Builder setOutSideCancelable(boolean cancelable) {
            this.outSideCancelable = cancelable;
            return this;
        }

        public Builder setType(boolean[] type) {
            return this;
        }

        public Builder setContentSize(int size) {
            return this;
        }

        public Builder setTitleSize(int size) {
            return this;
        }

        public Builder isCyclic(boolean cyclic) {
            return this;
        }

        public Builder setTitleColor(int color) {
            return this;
        }

        public Builder setBgColor(int color) {
            return this;
        }

        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            return this;
        }

        public Builder isCenterLabel(boolean centerLabel) {
            return this;
        }

        public Builder isDialog(boolean dialog) {
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }

    private final Builder builder;
    private Calendar date;

    private TimePickerView(Builder builder) {
        this.builder = builder;
        this.date = builder.date;
    }

    public void setDate(Calendar date) {
        this.date = date;
    }

    public void show() {
        Context context = builder.context;
        final LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        final DatePicker picker = new DatePicker(context);
        root.addView(picker, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        long min = builder.startDate != null ? builder.startDate.getTimeInMillis() : Long.MIN_VALUE;
        long max = builder.endDate != null ? builder.endDate.getTimeInMillis() : Long.MAX_VALUE;
        if (min > max) {
            min = Long.MIN_VALUE;
            max = Long.MAX_VALUE;
        }
        if (min != Long.MIN_VALUE) {
            picker.setMinDate(min);
        }
        if (max != Long.MAX_VALUE) {
            picker.setMaxDate(max);
        }
        final Calendar initial = Calendar.getInstance();
        if (date != null) {
            initial.setTimeInMillis(date.getTimeInMillis());
        }
        if (initial.getTimeInMillis() < min) {
            initial.setTimeInMillis(min);
        } else if (initial.getTimeInMillis() > max) {
            initial.setTimeInMillis(max);
        }
        picker.updateDate(initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH));

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context)
                .setView(root)
                .setPositiveButton(builder.submitText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (builder.listener == null) {
                            return;
                        }
                        Calendar chosen = (Calendar) initial.clone();
                        chosen.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                        builder.listener.onTimeSelect(chosen.getTime(), root);
                    }
                })
                .setNegativeButton(builder.cancelText, null);
        if (builder.title != null) {
            dialogBuilder.setTitle(builder.title);
        }
        AlertDialog dialog = dialogBuilder.create();
        dialog.setCanceledOnTouchOutside(builder.outSideCancelable);
        dialog.show();
    }
}

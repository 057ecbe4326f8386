/* Stand-in for the Android-PickerView library (com.bigkoo.pickerview): a date picker shown as an
 * android.app.AlertDialog whose custom view holds a framework DatePicker limited to the range and set
 * to the given date (only year / month / day are picked; the time of day of the given date is kept),
 * written for this project from its callers. */
package com.bigkoo.pickerview;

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

    public static class Builder extends PickerBuilder<Builder> {
        private final OnTimeSelectListener listener;
        private Calendar date;
        private Calendar startDate;
        private Calendar endDate;

        public Builder(Context context, OnTimeSelectListener listener) {
            super(context);
            this.listener = listener;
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

        /**
         * The type array is ignored: this stub always picks year, month and day, while the library
         * shows whichever wheels the array enables, such as hours and minutes.
         */
        public Builder setType(boolean[] type) {
            return this;
        }

        public Builder setContentSize(int size) {
            return this;
        }

        /**
         * Cyclic wheels, colours and labels have no effect in this stub.
         */
        public Builder isCyclic(boolean cyclic) {
            return this;
        }

        public Builder setBgColor(int color) {
            return this;
        }

        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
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

        final Calendar initial = Calendar.getInstance();
        if (date != null) {
            initial.setTimeInMillis(date.getTimeInMillis());
        }
        if (builder.startDate != null && builder.endDate != null) {
            picker.setMinDate(builder.startDate.getTimeInMillis());
            picker.setMaxDate(builder.endDate.getTimeInMillis());
            initial.setTimeInMillis(Math.max(builder.startDate.getTimeInMillis(),
                    Math.min(builder.endDate.getTimeInMillis(), initial.getTimeInMillis())));
        }
        picker.updateDate(initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH));

        builder.showDialog(root, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (builder.listener == null) {
                    return;
                }
                Calendar chosen = (Calendar) initial.clone();
                chosen.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                builder.listener.onTimeSelect(chosen.getTime(), root);
            }
        });
    }
}

/* Stand-in for the Android-PickerView library (com.bigkoo.pickerview): an options picker shown as an
 * android.app.AlertDialog whose custom view holds one framework NumberPicker per level (the second
 * level's values follow the first's choice), written for this project from its callers. */
package com.bigkoo.pickerview;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

public class OptionsPickerView<T> {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder extends PickerBuilder<Builder> {
        private final OnOptionsSelectListener listener;
        private int option1;
        private int option2;

        public Builder(Context context, OnOptionsSelectListener listener) {
            super(context);
            this.listener = listener;
        }

        /** Initial indices of the wheels (first level, second level...). */
        public Builder setSelectOptions(int... options) {
            // Only the first two indices are kept. The library also links a third level, but here
            // onOptionsSelect always gets 0 for options3.
            option1 = options.length > 0 ? options[0] : 0;
            option2 = options.length > 1 ? options[1] : 0;
            return this;
        }

        /**
         * These styling setters have no effect in this stub, while the library applies the colour,
         * size and labels to its wheels.
         */
        public Builder setTextColorCenter(int color) {
            return this;
        }

        public Builder setContentTextSize(int size) {
            return this;
        }

        public Builder setLabels(String label1, String label2, String label3) {
            return this;
        }

        public <T> OptionsPickerView<T> build() {
            return new OptionsPickerView<T>(this);
        }
    }

    private final Builder builder;
    private List<T> options1;
    private List<? extends List<?>> options2;

    private OptionsPickerView(Builder builder) {
        this.builder = builder;
    }

    public void setPicker(List<T> options1) {
        setPicker(options1, null);
    }

    public void setPicker(List<T> options1, List<? extends List<?>> options2) {
        this.options1 = options1;
        this.options2 = options2;
    }

    public void show() {
        Context context = builder.context;
        final LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER);

        final NumberPicker wheel1 = newWheel(context);
        root.addView(wheel1, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        fill(wheel1, options1, builder.option1);

        NumberPicker second = null;
        if (options2 != null) {
            second = newWheel(context);
            root.addView(second, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            fill(second, level2(wheel1.getValue()), builder.option2);
            final NumberPicker wheel2 = second;
            wheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    fill(wheel2, level2(newVal), wheel2.getValue());
                }
            });
        }
        final NumberPicker wheel2 = second;

        builder.showDialog(root, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (builder.listener == null || options1 == null || options1.isEmpty()) {
                    return;
                }
                int o1 = wheel1.getValue();
                int o2 = 0;
                if (wheel2 != null) {
                    // the wheel may not have been refilled if the value was set without a change event
                    List<?> values = level2(o1);
                    o2 = Math.min(wheel2.getValue(), Math.max(values.size() - 1, 0));
                }
                builder.listener.onOptionsSelect(o1, o2, 0, root);
            }
        });
    }

    private List<?> level2(int index) {
        if (options2 == null || index < 0 || index >= options2.size() || options2.get(index) == null) {
            return java.util.Collections.emptyList();
        }
        return options2.get(index);
    }

    private static NumberPicker newWheel(Context context) {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheel.setWrapSelectorWheel(false);
        return wheel;
    }

    /** Puts the texts of items on the wheel and selects index (clamped); an empty list shows one blank row. */
    private static void fill(NumberPicker wheel, List<?> items, int index) {
        String[] texts;
        if (items == null || items.isEmpty()) {
            texts = new String[]{""};
        } else {
            texts = new String[items.size()];
            for (int i = 0; i < texts.length; i++) {
                texts[i] = textOf(items.get(i));
            }
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(texts.length - 1);
        wheel.setDisplayedValues(texts);
        wheel.setValue(Math.max(0, Math.min(index, texts.length - 1)));
        wheel.setWrapSelectorWheel(false);
    }

    private static String textOf(Object item) {
        if (item instanceof IPickerViewData) {
            return ((IPickerViewData) item).getPickerViewText();
        }
        return String.valueOf(item);
    }
}

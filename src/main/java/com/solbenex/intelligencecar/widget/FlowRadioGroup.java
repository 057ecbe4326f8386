/*
 * Keeps one RadioButton checked among buttons that may sit inside nested row layouts. After
 * inflation it walks the child tree and gives every RadioButton it finds one shared listener. That
 * listener records the newly checked id, unchecks the button that held the old id and then tells
 * the group's own listener.
 */
package com.solbenex.intelligencecar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 可以换行排列的RadioGroup:RadioButton可放在嵌套的行布局中,始终只选中一个
 */
public class FlowRadioGroup extends LinearLayout {

    /**
     * Id of the button currently checked, NO_ID until the first check; findViewById(NO_ID) finds
     * nothing, so no button is unchecked on that first check.
     */
    private int checkedId = View.NO_ID;
    private OnCheckedChangeListener listener;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(FlowRadioGroup group, int checkedId);
    }

    private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            // Unchecking the previous button re-enters here with isChecked false and returns at
            // once, so the swap does not recurse.
            if (!isChecked || button.getId() == checkedId) {
                return;
            }
            View previous = findViewById(checkedId);
            checkedId = button.getId();
            if (previous instanceof RadioButton) {
                ((RadioButton) previous).setChecked(false);
            }
            if (listener != null) {
                listener.onCheckedChanged(FlowRadioGroup.this, checkedId);
            }
        }
    };

    public FlowRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindRadioButtons(this);
    }

    /**
     * Only buttons present when inflation finishes are bound; buttons added later take no part in
     * the single choice.
     */
    private void bindRadioButtons(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                ((RadioButton) child).setOnCheckedChangeListener(childListener);
            } else if (child instanceof ViewGroup) {
                bindRadioButtons((ViewGroup) child);
            }
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }
}

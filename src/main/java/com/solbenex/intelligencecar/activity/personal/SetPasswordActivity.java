/*
 * Shows the set-password layout with its title and closes when the back icon is tapped; no other
 * input is handled here.
 */
package com.solbenex.intelligencecar.activity.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solbenex.intelligencecar.R;
import com.solbenex.intelligencecar.base.BaseActivity;

/**
 * 设置密码
 */
public class SetPasswordActivity extends BaseActivity {

    @BindView(R.id.tvTitle)
    TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);
        ButterKnife.bind(this);
        // tvTitle is bound by ButterKnife on the previous line, so this must follow the bind.
        tvTitle.setText("设置密码");
    }

    @OnClick(R.id.ivBack)
    @Override
    public void onClick(View v) {
        // onClick is bound only to ivBack, so any call here finishes the screen.
        finish();
    }
}

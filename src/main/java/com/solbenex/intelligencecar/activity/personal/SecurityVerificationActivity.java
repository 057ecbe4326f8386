/*
 * Verification screen with a phone-number label and a code input. Next opens SetPasswordActivity
 * through BaseActivity's startActivity helper without reading the code field, and back closes the
 * screen.
 */
package com.solbenex.intelligencecar.activity.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solbenex.intelligencecar.R;
import com.solbenex.intelligencecar.base.BaseActivity;

public class SecurityVerificationActivity extends BaseActivity {

    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvPhoneNum)
    TextView tvPhoneNum;
    /**
     * Bound but not read anywhere in this class, so whatever is typed has no effect on the Next
     * step.
     */
    @BindView(R.id.etVerificationCode)
    EditText etVerificationCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_verification);
        ButterKnife.bind(this);
        tvTitle.setText("安全验证");
    }

    @OnClick({R.id.ivBack, R.id.btnNext})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.btnNext:
                startActivity(SetPasswordActivity.class, false);
                break;
        }
    }
}

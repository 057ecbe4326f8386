/*
 * Confirms a payment by showing the order number stored under the "order" preference key; the back
 * icon closes the screen. The value must be saved before this screen opens.
 */
package com.solbenex.intelligencecar.activity.wallet;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solbenex.intelligencecar.R;
import com.solbenex.intelligencecar.base.BaseActivity;
import com.solbenex.intelligencecar.utils.SpUtils;

/**
 * 支付成功:显示刚支付的订单号
 */
public class SuccessfulPaymentActivity extends BaseActivity {

    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvOrder)
    TextView tvOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_successful_payment);
        ButterKnife.bind(this);
        tvTitle.setText("支付成功");
        // Falls back to an empty string, so the label shows with no number when "order" was never
        // saved.
        tvOrder.setText("订单号:" + SpUtils.getString(this, "order", ""));
    }

    @OnClick(R.id.ivBack)
    @Override
    public void onClick(View v) {
        finish();
    }
}

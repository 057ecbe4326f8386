/*
 * Hosts two ticket lists in one FrameLayout, switched by a radio group. On start the
 * SellOutFragment is shown and its radio button is checked. Checking either button replaces the
 * container with a new instance of the matching fragment. The back icon closes the screen, and the
 * history link opens HistoryTripActivity through the base class helper.
 */
package com.solbenex.intelligencecar.activity.ticket;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solbenex.intelligencecar.R;
import com.solbenex.intelligencecar.base.BaseActivity;
import com.solbenex.intelligencecar.fragment.PendingFragment;
import com.solbenex.intelligencecar.fragment.SellOutFragment;

public class MyTicketActivity extends BaseActivity {

    @BindView(R.id.rg)
    RadioGroup rg;
    @BindView(R.id.rbSellOut)
    RadioButton rbSellOut;
    @BindView(R.id.rbPending)
    RadioButton rbPending;
    @BindView(R.id.flTicketContent)
    FrameLayout flTicketContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket);
        ButterKnife.bind(this);
        initFragment();
    }

    /**
     * Each tab switch uses its own transaction built with replace, so the container never holds
     * both fragments at once.
     */
    private void initFragment() {
        SellOutFragment sellOutFragment = new SellOutFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.flTicketContent, sellOutFragment);
        transaction.commit();
        // The button is checked before the listener is attached, so this initial check does not
        // fire a second replace of the fragment just committed.
        rbSellOut.setChecked(true);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbSellOut:
                        // A new fragment is built on every switch, and replace drops the previous
                        // one, so a list does not keep its state when the user leaves its tab and
                        // comes back.
                        SellOutFragment sellOutFragment = new SellOutFragment();
                        FragmentManager fm = getSupportFragmentManager();
                        FragmentTransaction transaction = fm.beginTransaction();
                        transaction.replace(R.id.flTicketContent, sellOutFragment);
                        transaction.commit();
                        break;
                    case R.id.rbPending:
                        PendingFragment pendingFragment = new PendingFragment();
                        FragmentManager fm2 = getSupportFragmentManager();
                        FragmentTransaction transaction2 = fm2.beginTransaction();
                        transaction2.replace(R.id.flTicketContent, pendingFragment);
                        transaction2.commit();
                        break;
                }
            }
        });
    }

    @OnClick({R.id.ivBack,R.id.tvHistoryTrip})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.tvHistoryTrip:
                startActivity(HistoryTripActivity.class,false);
                break;
        }
    }
}

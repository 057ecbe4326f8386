package com.solbenex.intelligencecar.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solbenex.intelligencecar.R;

public class SellOutFragment$SellOutHolder_ViewBinding implements Unbinder {
  private SellOutFragment.SellOutHolder target;

  @UiThread
  public SellOutFragment$SellOutHolder_ViewBinding(SellOutFragment.SellOutHolder target, View source) {
    this.target = target;

    target.ivBackGroundIcon = Utils.findRequiredViewAsType(source, R.id.ivBackGroundIcon, "field 'ivBackGroundIcon'", ImageView.class);
    target.tvStartTime = Utils.findRequiredViewAsType(source, R.id.tvStartTime, "field 'tvStartTime'", TextView.class);
    target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tvAddress, "field 'tvAddress'", TextView.class);
    target.tvStartAddress = Utils.findRequiredViewAsType(source, R.id.tvStartAddress, "field 'tvStartAddress'", TextView.class);
    target.tvEndAddress = Utils.findRequiredViewAsType(source, R.id.tvEndAddress, "field 'tvEndAddress'", TextView.class);
    target.tvSetNum = Utils.findRequiredViewAsType(source, R.id.tvSetNum, "field 'tvSetNum'", TextView.class);
    target.tvSetNum2 = Utils.findRequiredViewAsType(source, R.id.tvSetNum2, "field 'tvSetNum2'", TextView.class);
    target.tvCarId = Utils.findRequiredViewAsType(source, R.id.tvCarId, "field 'tvCarId'", TextView.class);
    target.tvStartDate = Utils.findRequiredViewAsType(source, R.id.tvStartDate, "field 'tvStartDate'", TextView.class);
    target.tvWeek = Utils.findRequiredViewAsType(source, R.id.tvWeek, "field 'tvWeek'", TextView.class);
    target.btnRefund = Utils.findRequiredViewAsType(source, R.id.btnRefund, "field 'btnRefund'", Button.class);
    target.llBackGround = Utils.findRequiredViewAsType(source, R.id.llBackGround, "field 'llBackGround'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SellOutFragment.SellOutHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBackGroundIcon = null;
    target.tvStartTime = null;
    target.tvAddress = null;
    target.tvStartAddress = null;
    target.tvEndAddress = null;
    target.tvSetNum = null;
    target.tvSetNum2 = null;
    target.tvCarId = null;
    target.tvStartDate = null;
    target.tvWeek = null;
    target.btnRefund = null;
    target.llBackGround = null;
  }
}

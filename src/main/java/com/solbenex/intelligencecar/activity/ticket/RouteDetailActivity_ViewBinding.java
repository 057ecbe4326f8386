package com.solbenex.intelligencecar.activity.ticket;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solbenex.intelligencecar.R;

public class RouteDetailActivity_ViewBinding implements Unbinder {
  private RouteDetailActivity target;

  private View ivBackView;
  private View rlTicketNumView;
  private View llDiscountView;
  private View rlGoldView;
  private View rlWeChatView;
  private View rlAliView;
  private View rlPayView;

  @UiThread
  public RouteDetailActivity_ViewBinding(RouteDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RouteDetailActivity_ViewBinding(final RouteDetailActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ivBack, "field 'ivBack' and method 'onClick'");
    target.ivBack = Utils.castView(view, R.id.ivBack, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", TextView.class);
    target.tvStartAddress = Utils.findRequiredViewAsType(source, R.id.tvStartAddress, "field 'tvStartAddress'", TextView.class);
    target.tvEndAddress = Utils.findRequiredViewAsType(source, R.id.tvEndAddress, "field 'tvEndAddress'", TextView.class);
    target.tvTicketNum = Utils.findRequiredViewAsType(source, R.id.tvTicketNum, "field 'tvTicketNum'", TextView.class);
    target.tvTicketNum2 = Utils.findRequiredViewAsType(source, R.id.tvTicketNum2, "field 'tvTicketNum2'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rlTicketNum, "field 'rlTicketNum' and method 'onClick'");
    target.rlTicketNum = Utils.castView(view, R.id.rlTicketNum, "field 'rlTicketNum'", RelativeLayout.class);
    rlTicketNumView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvTicketPrice = Utils.findRequiredViewAsType(source, R.id.tvTicketPrice, "field 'tvTicketPrice'", TextView.class);
    target.tvGoldPrice = Utils.findRequiredViewAsType(source, R.id.tvGoldPrice, "field 'tvGoldPrice'", TextView.class);
    view = Utils.findRequiredView(source, R.id.llDiscount, "field 'llDiscount' and method 'onClick'");
    target.llDiscount = Utils.castView(view, R.id.llDiscount, "field 'llDiscount'", LinearLayout.class);
    llDiscountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvDiscount = Utils.findRequiredViewAsType(source, R.id.tvDiscount, "field 'tvDiscount'", TextView.class);
    target.ivGoldUnSelected = Utils.findRequiredViewAsType(source, R.id.ivGoldUnSelected, "field 'ivGoldUnSelected'", ImageView.class);
    target.ivGoldSelected = Utils.findRequiredViewAsType(source, R.id.ivGoldSelected, "field 'ivGoldSelected'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.rlGold, "field 'rlGold' and method 'onClick'");
    target.rlGold = Utils.castView(view, R.id.rlGold, "field 'rlGold'", RelativeLayout.class);
    rlGoldView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.ivWeChatUnSelected = Utils.findRequiredViewAsType(source, R.id.ivWeChatUnSelected, "field 'ivWeChatUnSelected'", ImageView.class);
    target.ivWeChatSelected = Utils.findRequiredViewAsType(source, R.id.ivWeChatSelected, "field 'ivWeChatSelected'", ImageView.class);
    target.tvWeChatPrice = Utils.findRequiredViewAsType(source, R.id.tvWeChatPrice, "field 'tvWeChatPrice'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rlWeChat, "field 'rlWeChat' and method 'onClick'");
    target.rlWeChat = Utils.castView(view, R.id.rlWeChat, "field 'rlWeChat'", RelativeLayout.class);
    rlWeChatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.ivAliSelected = Utils.findRequiredViewAsType(source, R.id.ivAliSelected, "field 'ivAliSelected'", ImageView.class);
    target.ivAliUnSelected = Utils.findRequiredViewAsType(source, R.id.ivAliUnSelected, "field 'ivAliUnSelected'", ImageView.class);
    target.tvAliPayPrice = Utils.findRequiredViewAsType(source, R.id.tvAliPayPrice, "field 'tvAliPayPrice'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rlAli, "field 'rlAli' and method 'onClick'");
    target.rlAli = Utils.castView(view, R.id.rlAli, "field 'rlAli'", RelativeLayout.class);
    rlAliView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlPay, "field 'rlPay' and method 'onClick'");
    target.rlPay = Utils.castView(view, R.id.rlPay, "field 'rlPay'", RelativeLayout.class);
    rlPayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tv2 = Utils.findRequiredViewAsType(source, R.id.tv2, "field 'tv2'", TextView.class);
    target.llDiscount2 = Utils.findRequiredViewAsType(source, R.id.llDiscount2, "field 'llDiscount2'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RouteDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvTitle = null;
    target.tvTime = null;
    target.tvStartAddress = null;
    target.tvEndAddress = null;
    target.tvTicketNum = null;
    target.tvTicketNum2 = null;
    target.rlTicketNum = null;
    target.tvTicketPrice = null;
    target.tvGoldPrice = null;
    target.llDiscount = null;
    target.tvDiscount = null;
    target.ivGoldUnSelected = null;
    target.ivGoldSelected = null;
    target.rlGold = null;
    target.ivWeChatUnSelected = null;
    target.ivWeChatSelected = null;
    target.tvWeChatPrice = null;
    target.rlWeChat = null;
    target.ivAliSelected = null;
    target.ivAliUnSelected = null;
    target.tvAliPayPrice = null;
    target.rlAli = null;
    target.rlPay = null;
    target.tv2 = null;
    target.llDiscount2 = null;

    ivBackView.setOnClickListener(null);
    ivBackView = null;
    rlTicketNumView.setOnClickListener(null);
    rlTicketNumView = null;
    llDiscountView.setOnClickListener(null);
    llDiscountView = null;
    rlGoldView.setOnClickListener(null);
    rlGoldView = null;
    rlWeChatView.setOnClickListener(null);
    rlWeChatView = null;
    rlAliView.setOnClickListener(null);
    rlAliView = null;
    rlPayView.setOnClickListener(null);
    rlPayView = null;
  }
}

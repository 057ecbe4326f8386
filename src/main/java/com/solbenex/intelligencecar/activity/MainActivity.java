/*
 * Hosts the home screen: a MainFragment in flContent inside a side drawer whose menu items open
 * other screens. A login check runs first in onCreate. Without a login the user is sent to
 * LoginActivity, and this activity finishes before any layout or EventBus registration. The drawer
 * is opened or closed by MenuEvent posts received on the main thread, including the one this class
 * posts itself after each menu click. Unregistering in onDestroy is guarded because the
 * early-return path never registered.
 */
package com.solbenex.intelligencecar.activity;

import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solbenex.intelligencecar.R;
import com.solbenex.intelligencecar.activity.commom.CommonProblemActivity;
import com.solbenex.intelligencecar.activity.commom.FeedBackActivity;
import com.solbenex.intelligencecar.activity.personal.LanguagePackActivity;
import com.solbenex.intelligencecar.activity.personal.SecurityVerificationActivity;
import com.solbenex.intelligencecar.activity.ticket.MyTicketActivity;
import com.solbenex.intelligencecar.activity.ticket.ReleaseCarpoolActivity;
import com.solbenex.intelligencecar.activity.wallet.MyWalletActivity;
import com.solbenex.intelligencecar.base.BaseActivity;
import com.solbenex.intelligencecar.event.MenuEvent;
import com.solbenex.intelligencecar.fragment.MainFragment;
import com.solbenex.intelligencecar.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页:承载MainFragment与侧滑菜单
 */
public class MainActivity extends BaseActivity {

    @BindView(R.id.drawerLayout)
    DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning right after the redirect skips setContentView, binding and registration, so
        // drawerLayout stays null for this instance.
        if (!Utils.isLogin()) {
            startActivity(LoginActivity.class, true);
            return;
        }
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        // Registration lets onMenuEvent receive MenuEvent posts; it is undone in onDestroy.
        EventBus.getDefault().register(this);
        // replace puts a fresh MainFragment into flContent each time onCreate reaches this line.
        getSupportFragmentManager().beginTransaction().replace(R.id.flContent, new MainFragment()).commit();
    }

    /**
     * Delivered on the main thread, so the drawer can be touched directly. needToOpen true opens
     * the start-side drawer, and false closes all drawers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMenuEvent(MenuEvent event) {
        if (event.needToOpen) {
            drawerLayout.openDrawer(GravityCompat.START);
        } else {
            drawerLayout.closeDrawers();
        }
    }

    @OnClick({R.id.tvMyTicket, R.id.tvMyWallet, R.id.tvReleaseCarpool, R.id.tvCommonProblem,
            R.id.tvFeedBack, R.id.tvLanguagePack, R.id.tvSecurity})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvMyTicket:
                startActivity(MyTicketActivity.class, false);
                break;
            case R.id.tvMyWallet:
                startActivity(MyWalletActivity.class, false);
                break;
            case R.id.tvReleaseCarpool:
                startActivity(ReleaseCarpoolActivity.class, false);
                break;
            case R.id.tvCommonProblem:
                startActivity(CommonProblemActivity.class, false);
                break;
            case R.id.tvFeedBack:
                startActivity(FeedBackActivity.class, false);
                break;
            case R.id.tvLanguagePack:
                startActivity(LanguagePackActivity.class, false);
                break;
            case R.id.tvSecurity:
                startActivity(SecurityVerificationActivity.class, false);
                break;
        }
        // Runs after every handled click, so the drawer closes whichever screen was opened. It
        // reaches onMenuEvent above through EventBus.
        EventBus.getDefault().post(new MenuEvent(false));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The isRegistered check skips unregistering when onCreate returned early for a logged-out
        // user.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}

/*
 * Robolectric tests of the wallet screens: the balance and its cache, WeChat and Alipay recharges,
 * the coupon list and the bills list. Each test logs in with its own account through AppTestBase
 * helpers, sets up server-side state with fund and call, then drives the activities by clicks and
 * reads their views. Values that arrive later are read only after a waitFor condition holds. The
 * texts a screen logs let the tests inspect the order it sent.
 */
package com.solbenex.intelligencecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.alipay.sdk.app.PayTask;
import com.solbenex.intelligencecar.activity.MainActivity;
import com.solbenex.intelligencecar.activity.wallet.BillingDetailsActivity;
import com.solbenex.intelligencecar.activity.wallet.CouponActivity;
import com.solbenex.intelligencecar.activity.wallet.MyWalletActivity;
import com.solbenex.intelligencecar.activity.wallet.RechargeActivity;
import com.solbenex.intelligencecar.utils.SpUtils;

import java.time.LocalDate;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class WalletTest extends AppTestBase {

    /**
     * Reaches the wallet from MainActivity's tvMyWallet entry, as a user would, so login must come
     * first; StartTest shows that MainActivity without a login moves on to LoginActivity.
     */
    private static MyWalletActivity openWallet() {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tvMyWallet);
        return next(main, MyWalletActivity.class);
    }

    /**
     * Compares the exact text, so the balance must carry two decimals; for example, funding 30
     * must show 30.00.
     */
    private static void waitForBalance(Activity wallet, String money) throws Exception {
        waitFor(() -> money.equals(text(wallet, R.id.tvMoney)));
    }

    /** The row of a list screen, as the list shows it. */
    private static View row(Activity screen, int position) throws Exception {
        ListView list = screen.findViewById(R.id.lvList);
        // The list fills only after its data arrives, so this waits until the adapter holds more
        // than position rows; row 0 needs a count of at least 1.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        // getView with a null convertView builds the row afresh, so a row can be read even if the
        // ListView has not laid it out.
        return list.getAdapter().getView(position, null, list);
    }

    private static String logged(String tag) throws Exception {
        // Waits until at least one message exists under the tag, then returns the newest one.
        waitFor(() -> !ShadowLog.getLogsForTag(tag).isEmpty());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void theWalletShowsTheBalanceFromTheServerThenFromItsCache() throws Exception {
        fund(login("13700000001"), 30);
        waitForBalance(openWallet(), "30.00");
        // With the token overwritten, the next screen cannot get the balance from the server, so
        // 30.00 can only come from what the first visit cached.
        SpUtils.putString(RuntimeEnvironment.getApplication(), "token", "expired");
        // No wait here: the cached balance must already be on screen once the activity is set up.
        assertEquals("30.00", text(launch(MyWalletActivity.class), R.id.tvMoney));
    }

    @Test
    public void aWeChatRechargeConfirmedByThePaymentServiceRaisesTheBalanceAndIsBilled() throws Exception {
        String token = login("13700000002");
        // Built with a controller instead of launch, so the same wallet can later be stopped and
        // brought back.
        ActivityController<MyWalletActivity> wallet = Robolectric.buildActivity(MyWalletActivity.class).setup();
        waitForBalance(wallet.get(), "0.00");
        click(wallet.get(), R.id.rlRecharge);
        RechargeActivity recharge = next(wallet.get(), RechargeActivity.class);
        click(recharge, R.id.rb50);
        click(recharge, R.id.btnPay);
        // The recharge screen logs the server's order answer under this tag; its data holds the
        // order number and the WeChat payment parameters.
        JSONObject order = new JSONObject(logged("微信充值")).getJSONObject("data");
        assertEquals("wx0000000000000001", order.getJSONObject("orderStr").getString("appid"));
        // Asking to pay does not credit the account by itself.
        assertEquals("0.00", balance(token));
        // Confirms the order the way the payment service would, through the notify endpoint.
        call("pay/notify", "order_sn", order.getString("order_sn"));
        // Bringing the wallet back to the front must make it load the balance again, now 50.00.
        wallet.pause().stop().restart().start().resume();
        waitForBalance(wallet.get(), "50.00");
        click(wallet.get(), R.id.rlDetail);
        // Row 0 is the newest bill, which must be this recharge.
        View bill = row(next(wallet.get(), BillingDetailsActivity.class), 0);
        assertEquals("充值", text(bill, R.id.tvName));
        assertEquals("50.00", text(bill, R.id.tvMoney));
    }

    @Test
    public void anAlipayRechargeAsksForTheChosenAmountAndOnlyAPaidAnswerClosesTheScreen() throws Exception {
        String token = login("13700000003");
        RechargeActivity recharge = launch(RechargeActivity.class);
        click(recharge, R.id.rb10);
        // Choosing rb10 must uncheck rb100, so the amount buttons act as one group.
        assertFalse(((RadioButton) recharge.findViewById(R.id.rb100)).isChecked());
        click(recharge, R.id.rlAli);
        click(recharge, R.id.btnPay);
        // The PayTask stub answers 6001 unless told otherwise, so this first attempt fails and the
        // screen stays open.
        waitForToast("支付失败");
        // The order string sent to Alipay carries the chosen amount with two decimals.
        assertTrue(logged("准备进入支付").contains("&total_amount=10.00&"));
        assertFalse(recharge.isFinishing());
        // Only the next payV2 call answers 9000, which the screen must treat as paid and then
        // close.
        PayTask.setNextResultStatus("9000");
        click(recharge, R.id.btnPay);
        waitForToast("支付成功");
        assertTrue(recharge.isFinishing());
        assertEquals("0.00", balance(token));          // only the payment service's confirmation pays
    }

    @Test
    public void theCouponsShowDiscountDatesAndStateAndNoneIsPickedWithoutAFlag() throws Exception {
        login("13700000004");
        MyWalletActivity wallet = openWallet();
        click(wallet, R.id.rlCoupons);
        CouponActivity coupons = next(wallet, CouponActivity.class);
        View coupon = row(coupons, 0);
        assertEquals("8折", text(coupon, R.id.tvDiscount));
        // LocalDate prints as yyyy-MM-dd, so the range reads today's date, a hyphen, then the date
        // 30 days later.
        assertEquals(LocalDate.now() + "-" + LocalDate.now().plusDays(30), text(coupon, R.id.tvDate));
        assertEquals("未使用", text(coupon, R.id.tvStatus));
        // Opened from the wallet and not for choosing, a tapped coupon must leave the screen open.
        tapRow(coupons.findViewById(R.id.lvList), 0);
        assertFalse(coupons.isFinishing());
    }

    @Test
    public void theBillsListPurchasesRechargesAndRefundsNewestFirst() throws Exception {
        String token = login("13700000005");
        fund(token, 100);
        // The work id joins 101 with tomorrow's yyyy-MM-dd date; buying one seat shows as a 12.00
        // bill below.
        String sn = call("pay/pay_cash", "token", token, "work_id", "101_" + LocalDate.now().plusDays(1), "person", "1")
                .getJSONObject("data").getString("order_sn");
        call("users/refund_ticket", "token", token, "order_sn", sn);
        MyWalletActivity wallet = openWallet();
        click(wallet, R.id.rlDetail);
        BillingDetailsActivity bills = next(wallet, BillingDetailsActivity.class);
        // Newest first: refund, purchase, recharge. The refund of 10.80 is 90% of the 12.00 paid.
        String[][] expected = {{"退票", "10.80"}, {"购票", "12.00"}, {"充值", "100.00"}};
        for (int i = 0; i < expected.length; i++) {
            View bill = row(bills, i);
            assertEquals(expected[i][0], text(bill, R.id.tvName));
            assertEquals(expected[i][1], text(bill, R.id.tvMoney));
            assertEquals("已支付", text(bill, R.id.tvStatus));
            // Times read as yyyy-MM-dd HH:mm, without seconds.
            assertTrue(text(bill, R.id.tvTime).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        }
    }

    @Test
    public void aCouponUsedForATicketShowsAsUsed() throws Exception {
        String token = login("13700000006");
        fund(token, 20);
        // Pays 9.60 with coupon 1; 9.60 is 80% of 12.00, the 8折 discount shown in the coupon test.
        call("pay/pay_cash", "token", token, "work_id", "101_" + LocalDate.now().plusDays(1), "person", "1",
                "price", "9.60", "user_discount_id", "1");
        // Row 0 is the coupon spent above, and it must now read 已使用 instead of 未使用.
        assertEquals("已使用", text(row(launch(CouponActivity.class), 0), R.id.tvStatus));
    }
}

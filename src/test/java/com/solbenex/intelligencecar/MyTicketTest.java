/*
 * Exercises the my-tickets screen reached from the home menu: refunding a sold ticket, paying a
 * pending order with a coupon, payment refusals, cancelling orders and carpools, trip history and
 * the sold tab's cache. Each test places its orders straight through the server API with call,
 * opens the screen with tickets on one tab, then reads rows through row, which waits for the list
 * to load. Outcomes are checked on screen and again on the server through balance and ticketList.
 */
package com.solbenex.intelligencecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.iwgang.countdownview.CountdownView;

import com.solbenex.intelligencecar.activity.MainActivity;
import com.solbenex.intelligencecar.activity.ticket.CancelCarPoolActivity;
import com.solbenex.intelligencecar.activity.ticket.HistoryTripActivity;
import com.solbenex.intelligencecar.activity.ticket.MyTicketActivity;
import com.solbenex.intelligencecar.activity.ticket.RefundTicketActivity;
import com.solbenex.intelligencecar.activity.wallet.CouponActivity;
import com.solbenex.intelligencecar.activity.wallet.SuccessfulPaymentActivity;
import com.solbenex.intelligencecar.utils.SpUtils;

import java.time.LocalDate;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class MyTicketTest extends AppTestBase {

    private static final String PHONE = "13700000006";
    /**
     * Tomorrow as an ISO yyyy-MM-dd date, used in work ids of the form run_date so that the runs
     * lie in the future.
     */
    private static final String TOMORROW = LocalDate.now().plusDays(1).toString();

    /** The menu's 我的车票, on the given tab. */
    private static ActivityController<MyTicketActivity> tickets(int tab) {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tvMyTicket);
        // Builds the screen from the exact intent the menu row started, keeping its extras; setup
        // takes it through create, start and resume.
        ActivityController<MyTicketActivity> c = Robolectric.buildActivity(MyTicketActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        // tab is the id of the radio button that switches to that tab.
        click(c.get(), tab);
        return c;
    }

    private static View tab(MyTicketActivity a) {
        // Each tab's content is the fragment placed in flTicketContent.
        return a.getSupportFragmentManager().findFragmentById(R.id.flTicketContent).getView();
    }

    private static View row(MyTicketActivity a, int listId, int pos) throws Exception {
        ListView list = tab(a).findViewById(listId);
        // Waits until the list is shown, has an adapter and holds at least pos + 1 items.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null && list.getAdapter().getCount() > pos);
        // Built with getView and no recycled view, so a fresh row is inflated whether or not the
        // list has laid it out.
        return list.getAdapter().getView(pos, null, list);
    }

    private static PopupWindow popup() {
        // The popup the app showed last, which holds the payment choices.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String order(String token, String workId, String price) throws Exception {
        // Places a one-person order straight through the server API and returns its order number;
        // the tests then find it on the pending tab.
        return call("orders/add_orders", "token", token, "work_id", workId, "price", price, "person", "1", "status", "3")
                .getJSONObject("data").getString("order_sn");
    }

    @Test
    public void refundPaysBackTheRefundAndTheTicketLeavesTheSoldTab() throws Exception {
        String token = login(PHONE);
        fund(token, 100);
        // Two persons at 18.50 each, 37.00 in all, paid from the funded balance.
        call("pay/pay_cash", "token", token, "work_id", "121_2099-03-21", "price", "18.50", "person", "2");
        ActivityController<MyTicketActivity> c = tickets(R.id.rbSellOut);
        View row = row(c.get(), R.id.lvSellOutList, 0);
        assertEquals("2099-03-21 星期六 07:45 东港站 南湖站 2 粤B·D2021", String.join(" ", text(row, R.id.tvStartDate),
                text(row, R.id.tvWeek), text(row, R.id.tvStartTime), text(row, R.id.tvStartAddress),
                text(row, R.id.tvEndAddress), text(row, R.id.tvSetNum), text(row, R.id.tvCarId)));
        assertEquals(R.drawable.shape_ticket_blue, shadowOf(row.findViewById(R.id.llBackGround).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.icon_aries, shadowOf(((ImageView) row.findViewById(R.id.ivBackGroundIcon)).getDrawable()).getCreatedFromResId());
        click(row, R.id.btnRefund);
        RefundTicketActivity refund = next(c.get(), RefundTicketActivity.class);
        // 37.00 = 2 × 18.50.
        waitFor(() -> text(refund, R.id.tvPaid).equals("37.00"));
        // The tip 3.7 is 10% of 37.00, and the refund is 33.3 = 37.00 − 3.7.
        assertEquals("3.7 33.3", text(refund, R.id.tvTip) + " " + text(refund, R.id.tvRefundMoney));
        click(refund, R.id.btnRefund);
        confirm();
        waitForToast("退票成功");
        assertTrue(refund.isFinishing());
        // 100 − 37.00 + 33.3 = 96.30.
        assertEquals("96.30", balance(token));
        c.pause().resume();
        waitFor(() -> tab(c.get()).findViewById(R.id.llTop).getVisibility() == View.VISIBLE);
        assertEquals("1", ticketList(token, "3").getJSONObject(0).getString("retype"));
    }

    @Test
    public void payingAnUnpaidOrderWithACouponChargesTheDiscountedPrice() throws Exception {
        String token = login(PHONE);
        fund(token, 100);
        String sn = order(token, "121_" + TOMORROW, "18.50");
        MyTicketActivity a = tickets(R.id.rbPending).get();
        View row = row(a, R.id.lvPendingList, 0);
        CountdownView countdown = row.findViewById(R.id.tvTime);
        // A fresh order counts down from at most 15 minutes; more than 14 left shows the countdown
        // started near that.
        waitFor(() -> countdown.getRemainTime() > 14 * 60000);
        assertTrue(countdown.getRemainTime() <= 15 * 60000);
        click(row, R.id.llPay);
        View pop = popup().getContentView();
        click(pop, R.id.llDiscount);
        // The discount row asks for a coupon with flag "2". Robolectric doesn't start that screen,
        // so the test launches CouponActivity itself and hands its result back.
        Intent asked = shadowOf(a).getNextStartedActivity();
        assertEquals("2", asked.getStringExtra("flag"));
        CouponActivity coupon = launch(CouponActivity.class, asked);
        tapRow(coupon.findViewById(R.id.lvList), 0);
        shadowOf(a).receiveResult(asked, shadowOf(coupon).getResultCode(), shadowOf(coupon).getResultIntent());
        // The coupon takes 80%: 18.50 × 0.8 = 14.8, a saving of 18.50 − 14.8 = 3.7.
        assertEquals("14.8 3.7 8折", text(pop, R.id.tvGoldPrice) + " " + text(pop, R.id.tvDiscount) + " " + text(pop, R.id.tv2));
        click(pop, R.id.rlGold);
        click(pop, R.id.rlPay);
        waitFor(a::isFinishing);
        assertEquals("订单号:" + sn, text(next(a, SuccessfulPaymentActivity.class), R.id.tvOrder));
        // 100 − 14.8 = 85.20.
        assertEquals("85.20", balance(token));
    }

    @Test
    public void payRefusalsAndTheOutsidePayServicesLeaveTheOrderUnpaid() throws Exception {
        String token = login(PHONE);
        // Nothing is funded here, so paying from the balance is refused below.
        String sn = order(token, "101_" + TOMORROW, "12.00");
        MyTicketActivity a = tickets(R.id.rbPending).get();
        click(row(a, R.id.lvPendingList, 0), R.id.llPay);
        View pop = popup().getContentView();
        // Paying with no method chosen is refused first.
        click(pop, R.id.rlPay);
        waitForToast("请选择支付方式");
        click(pop, R.id.rlGold);
        click(pop, R.id.rlPay);
        waitForToast("余额不足");
        // The Ali choice ends in the failure toast, and the server still lists the one order under
        // "1".
        click(pop, R.id.rlAli);
        click(pop, R.id.rlPay);
        waitForToast("支付失败");
        assertEquals(1, ticketList(token, "1").length());
        // The row is clicked again to reopen the pay popup.
        click(row(a, R.id.lvPendingList, 0), R.id.llPay);
        pop = popup().getContentView();
        click(pop, R.id.rlWeChat);
        click(pop, R.id.rlPay);
        // Choosing WeChat closes the popup and saves the order number under "order" in shared
        // preferences. The test then sends the server's pay/notify itself, which moves the order
        // to list "2".
        waitFor(() -> !popup().isShowing());
        assertEquals(sn, SpUtils.getString(a, "order", ""));
        call("pay/notify", "order_sn", sn);
        assertEquals("12.00", ticketList(token, "2").getJSONObject(0).getString("price"));
    }

    @Test
    public void cancellingAnUnpaidOrderAsksThenCancelsAndReloads() throws Exception {
        String token = login(PHONE);
        order(token, "101_" + TOMORROW, "12.00");
        MyTicketActivity a = tickets(R.id.rbPending).get();
        click(row(a, R.id.lvPendingList, 0), R.id.llCancel);
        confirm();
        waitForToast("行程已取消!");
        // llNone shows once the reloaded pending list is empty.
        waitFor(() -> tab(a).findViewById(R.id.llNone).getVisibility() == View.VISIBLE);
        assertEquals(0, ticketList(token, "1").length());
    }

    @Test
    public void aPoolingCarpoolCanOnlyBeCancelledAFullOneOnlyPaid() throws Exception {
        String token = login(PHONE);
        // A four-person carpool at 9:00 and a one-person one at 8:00; the one-person carpool turns
        // out to be the one still pooling.
        call("CarPool/lists", "token", token, "start_id", "1", "end_id", "2", "date", TOMORROW, "time", "9:00", "person", "4");
        call("CarPool/lists", "token", token, "start_id", "1", "end_id", "2", "date", TOMORROW, "time", "8:00", "person", "1");
        MyTicketActivity a = tickets(R.id.rbPending).get();
        View r0 = row(a, R.id.lvPendingList, 0), r1 = row(a, R.id.lvPendingList, 1);
        // Row order isn't fixed, so the rows are told apart by their status text.
        View pooling = text(r0, R.id.tvStatus).equals("正在拼车") ? r0 : r1, full = pooling == r0 ? r1 : r0;
        assertEquals("拼车成功", text(full, R.id.tvStatus));
        // A full carpool can't be cancelled (cancel gone) and a pooling one can't be paid (pay
        // invisible).
        assertEquals(View.GONE, full.findViewById(R.id.llCancel).getVisibility());
        assertEquals(View.INVISIBLE, pooling.findViewById(R.id.llPay).getVisibility());
        ListView list = tab(a).findViewById(R.id.lvPendingList);
        int poolingPos = pooling == r0 ? 0 : 1, fullPos = 1 - poolingPos;
        // Rebuilds each row into the other's recycled view: the full row must show pay again and
        // the pooling row must show cancel again, so no hidden state carries over.
        View fullInPoolingsView = list.getAdapter().getView(fullPos, list.getAdapter().getView(poolingPos, null, list), list);
        assertEquals(View.VISIBLE, fullInPoolingsView.findViewById(R.id.llPay).getVisibility());
        View poolingInFullsView = list.getAdapter().getView(poolingPos, list.getAdapter().getView(fullPos, null, list), list);
        assertEquals(View.VISIBLE, poolingInFullsView.findViewById(R.id.llCancel).getVisibility());
        click(pooling, R.id.llCancel);
        CancelCarPoolActivity cancel = next(a, CancelCarPoolActivity.class);
        assertEquals("正在拼车 08:00 12.00", text(cancel, R.id.tvStatus) + " " + text(cancel, R.id.tvStartTime) + " " + text(cancel, R.id.tvPrice));
        click(cancel, R.id.btnCancel);
        confirm();
        waitForToast("行程已取消!");
        assertTrue(cancel.isFinishing());
        JSONArray left = ticketList(token, "1");
        // Only the 9:00 carpool is left, shown as 09:00.
        assertEquals("1 09:00", left.length() + " " + left.getJSONObject(0).getString("time"));
    }

    @Test
    public void historyShowsPastAndRefundedTrips() throws Exception {
        String token = login(PHONE);
        fund(token, 100);
        // Yesterday's run becomes a past trip; tomorrow's run is paid and then refunded.
        call("pay/pay_cash", "token", token, "work_id", "101_" + LocalDate.now().minusDays(1), "price", "12.00", "person", "1");
        String sn = call("pay/pay_cash", "token", token, "work_id", "161_" + TOMORROW, "price", "25.00", "person", "1")
                .getJSONObject("data").getString("order_sn");
        call("users/refund_ticket", "token", token, "order_sn", sn);
        MyTicketActivity a = tickets(R.id.rbSellOut).get();
        click(a, R.id.tvHistoryTrip);
        ListView history = next(a, HistoryTripActivity.class).findViewById(R.id.lvList);
        waitFor(() -> history.getAdapter() != null && history.getAdapter().getCount() == 2);
        // The refunded trip comes first and the past trip second.
        View refunded = history.getAdapter().getView(0, null, history), past = history.getAdapter().getView(1, null, history);
        assertEquals("北城站 ¥25.00 已退票", text(refunded, R.id.tvEndAddress) + " " + text(refunded, R.id.tvPrice) + " " + text(refunded, R.id.tvStatus));
        assertEquals("西山站 ¥12.00 已出行", text(past, R.id.tvEndAddress) + " " + text(past, R.id.tvPrice) + " " + text(past, R.id.tvStatus));
    }

    @Test
    public void theSoldTabReopensFromItsCacheAndAnEmptyTabOffersToBuy() throws Exception {
        String token = login(PHONE);
        fund(token, 100);
        call("pay/pay_cash", "token", token, "work_id", "101_" + TOMORROW, "price", "12.00", "person", "1");
        // Opening the sold tab and waiting for its row fills its cache.
        row(tickets(R.id.rbSellOut).get(), R.id.lvSellOutList, 0);
        token(PHONE);   // the saved token is no longer valid: only the cache can show the ticket
        MyTicketActivity again = tickets(R.id.rbSellOut).get();
        assertEquals("粤B·D1011", text(row(again, R.id.lvSellOutList, 0), R.id.tvCarId));
        // A fresh login lets the pending tab load from the server.
        login(PHONE);
        click(again, R.id.rbPending);
        // With no pending order, the list's pull layout hides and llNone shows.
        waitFor(() -> tab(again).findViewById(R.id.ptr_layout).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, tab(again).findViewById(R.id.llNone).getVisibility());
        // The buy button closes the screen and opens the home screen.
        click(tab(again), R.id.btnBuy);
        assertTrue(again.isFinishing());
        next(again, MainActivity.class);
    }
}

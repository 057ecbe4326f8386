/*
 * Drives the ticket purchase screens against the in-process server and checks both what the app
 * shows and what the server then holds. Each test logs in its own phone number and funds it
 * through the server where needed. It then opens tomorrow's run list, taps a row, and sets seats,
 * coupon and payment way on RouteDetailActivity before paying. Results are read back from screen
 * texts, toasts, the order number the app keeps in SpUtils under "order", and server queries for
 * balance, seats left and ticket lists.
 */
package com.solbenex.intelligencecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.solbenex.intelligencecar.activity.ticket.RouteDetailActivity;
import com.solbenex.intelligencecar.activity.ticket.TicketForSearchActivity;
import com.solbenex.intelligencecar.activity.wallet.CouponActivity;
import com.solbenex.intelligencecar.activity.wallet.SuccessfulPaymentActivity;
import com.solbenex.intelligencecar.utils.SpUtils;

import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class BuyTicketTest extends AppTestBase {

    /**
     * Tomorrow as an ISO date, used both in the search extras and in the server queries so that
     * both name the same runs.
     */
    private static final String DAY = LocalDate.now().plusDays(1).toString();

    /** Searches tomorrow's runs from 东港站 to 西山站 (101-104, 12.00) or 南湖站 (121-124, 18.50), taps one. */
    private static RouteDetailActivity open(String end, int row) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TicketForSearchActivity.class)
                .putExtra("startId", "1").putExtra("endId", end).putExtra("startDay", DAY)
                .putExtra("startTime", "07:00").putExtra("endTime", "20:00").putExtra("personNum", "1");
        TicketForSearchActivity search = launch(TicketForSearchActivity.class, intent);
        tapRow((ListView) search.findViewById(R.id.lvList), row);
        return next(search, RouteDetailActivity.class);
    }

    private static void payBy(RouteDetailActivity route, int way) {
        // The way has to be tapped before rlPay; tapping rlPay alone only brings the choose-a-way
        // toast, as the last test checks.
        click(route, way);
        click(route, R.id.rlPay);
    }

    /** Chooses the number of seats in the route's picker. */
    private static void seats(RouteDetailActivity route, int count) {
        click(route, R.id.rlTicketNum);
        // The first wheel entry is one seat, so the picker value is count minus one: 3 seats sets
        // value 2.
        pick(count - 1);
    }

    private static int seatsLeft(String token, String end, int row) throws Exception {
        // Reads the ticket field of the row-th run on the server, the seats still free.
        return call("work/lists", "token", token, "start_id", "1", "end_id", end, "date", DAY)
                .getJSONArray("data").getJSONObject(row).getInt("ticket");
    }

    @Test
    public void aBalancePurchaseWithTheCouponIsPaidAtTheDiscountForEverySeatAndShown() throws Exception {
        String token = login("13900000501");
        fund(token, 50);
        RouteDetailActivity route = open("3", 0);
        assertEquals("18.5", text(route, R.id.tvGoldPrice));
        assertEquals("5", text(route, R.id.tvTicketNum2));
        seats(route, 2);

        click(route, R.id.llDiscount);
        Intent asked = shadowOf(route).getNextStartedActivity();
        assertEquals("1", asked.getStringExtra("flag"));
        CouponActivity coupon = launch(CouponActivity.class, asked);
        tapRow((ListView) coupon.findViewById(R.id.lvList), 0);
        assertTrue(coupon.isFinishing());
        // The coupon screen answers with result code 200, and the test hands that result to the
        // route screen as the framework would on return.
        assertEquals(200, shadowOf(coupon).getResultCode());
        shadowOf(route).receiveResult(asked, 200, shadowOf(coupon).getResultIntent());
        // An 8折 coupon on 2 seats at 18.5: 37.00 times 0.8 gives 29.60, so 7.40 is shown as the
        // saving.
        assertEquals("29.60", text(route, R.id.tvGoldPrice));
        assertEquals("7.40", text(route, R.id.tvDiscount));
        assertEquals("8折", text(route, R.id.tv2));
        seats(route, 3);
        // Three seats cost 55.50, less 20% gives 44.40 with 11.10 off, while the Alipay line keeps
        // the full 55.5.
        assertEquals("44.40", text(route, R.id.tvGoldPrice));
        assertEquals("11.10", text(route, R.id.tvDiscount));
        assertEquals("55.5", text(route, R.id.tvAliPayPrice));

        payBy(route, R.id.rlGold);
        confirm();
        waitFor(route::isFinishing);
        String order = SpUtils.getString(route, "order", "");
        // The order number the app saved has to be the first entry in the server's sold list,
        // status 2.
        assertEquals(order, ticketList(token, "2").getJSONObject(0).getString("order_sn"));
        assertEquals("订单号:" + order, text(next(route, SuccessfulPaymentActivity.class), R.id.tvOrder));
        // The 50.00 funded minus the discounted 44.40.
        assertEquals("5.60", balance(token));
        assertEquals(3, seatsLeft(token, "3", 0));
        assertEquals("1", call("discount/get_discount", "token", token).getJSONArray("data")
                .getJSONObject(0).getString("status"));
    }

    @Test
    public void theTicketCountSetsThePricesTheSeatsLeftAndWhatIsCharged() throws Exception {
        String token = login("13900000502");
        fund(token, 50);
        RouteDetailActivity route = open("2", 0);
        seats(route, 3);
        // The picker offers 1 to 6 seats, the six the run has before this purchase.
        String[] counts = ((NumberPicker) wheel(0)).getDisplayedValues();
        assertEquals("1", counts[0]);
        assertEquals(6, counts.length);
        assertEquals("3", text(route, R.id.tvTicketNum));
        assertEquals("3", text(route, R.id.tvTicketNum2));
        // 3 seats at 12.00 on this route.
        assertEquals("36.0", text(route, R.id.tvTicketPrice));
        assertEquals("36.0", text(route, R.id.tvAliPayPrice));

        payBy(route, R.id.rlGold);
        confirm();
        waitFor(route::isFinishing);
        // 50.00 minus 36.00; the run's 6 seats drop to 3.
        assertEquals("14.00", balance(token));
        assertEquals(3, seatsLeft(token, "2", 0));
    }

    @Test
    public void aShortBalanceIsRefusedWithTheServersMessageAndTakesNoSeat() throws Exception {
        String token = login("13900000503");
        fund(token, 10);
        RouteDetailActivity route = open("2", 0);
        payBy(route, R.id.rlGold);
        confirm();
        // The 10 funded is below the 12.00 fare, so the server refuses and its message shows as a
        // toast; balance and seats stay as they were.
        waitForToast("余额不足");
        assertFalse(route.isFinishing());
        assertEquals("10.00", balance(token));
        assertEquals(6, seatsLeft(token, "2", 0));
    }

    @Test
    public void anAlipayOrderStaysUnpaidInThePendingTicketsAndBlocksASecondOrder() throws Exception {
        String token = login("13900000504");
        fund(token, 50);
        RouteDetailActivity route = open("2", 1);
        payBy(route, R.id.rlAli);
        // The Alipay payment does not complete here, yet the screen closes and the order stays
        // unpaid under status 1.
        waitForToast("支付失败");
        assertTrue(route.isFinishing());
        JSONObject pending = ticketList(token, "1").getJSONObject(0);
        assertEquals(SpUtils.getString(route, "order", ""), pending.getString("order_sn"));
        assertEquals("12.00", pending.getString("price"));
        assertEquals(3, seatsLeft(token, "2", 1));
        assertEquals(0, ticketList(token, "2").length());

        // A second order while one is pending is refused, and no money is taken.
        RouteDetailActivity again = open("2", 2);
        payBy(again, R.id.rlGold);
        confirm();
        waitForToast("你有待处理的订单!请前去支付!");
        assertEquals("50.00", balance(token));
    }

    @Test
    public void aWeChatOrderIsMadeAndHandedToTheSdkUnpaid() throws Exception {
        String token = login("13900000505");
        RouteDetailActivity route = open("2", 0);
        payBy(route, R.id.rlWeChat);
        // WeChat needs no balance; the test waits until the app has stored the new order number.
        waitFor(() -> !SpUtils.getString(route, "order", "").isEmpty());
        JSONObject pending = ticketList(token, "1").getJSONObject(0);
        assertEquals(SpUtils.getString(route, "order", ""), pending.getString("order_sn"));
        assertEquals(5, seatsLeft(token, "2", 0));
        // The order counts as handed over when the WeChat SDK's log tag carries a sendReq line.
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().anyMatch(l -> l.msg.startsWith("sendReq")));
    }

    @Test
    public void withNoSeatsPayingShowsTheFailPopupAndWithNoWayChosenAsksForOne() throws Exception {
        String other = token("13900000506");
        fund(other, 60);
        // Another rider buys 4 seats of run 102, the second row, straight at the server, so the
        // user under test finds that run sold out.
        call("pay/pay_cash", "token", other, "work_id", "102_" + DAY, "price", "12.00", "person", "4");
        login("13900000507");
        RouteDetailActivity soldOut = open("2", 1);
        click(soldOut, R.id.rlTicketNum);
        assertEquals("已经没票了!", ShadowToast.getTextOfLatestToast());
        payBy(soldOut, R.id.rlGold);
        PopupWindow fail = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Paying for the sold-out run shows the fail popup, recognised by its close button, and
        // opens no confirm dialog.
        assertTrue(fail.isShowing() && fail.getContentView().findViewById(R.id.ivClose) != null);
        assertEquals(null, ShadowDialog.getLatestDialog());

        RouteDetailActivity route = open("2", 0);
        click(route, R.id.rlPay);
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
    }
}

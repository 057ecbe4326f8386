/*
 * Drives the carpool publishing form and the server's carpool matching. openForm goes from the
 * main screen to ReleaseCarpoolActivity and waits until the time picker can open. The tests then
 * pick the time, the stations through the station lists, the date and the number of persons, and
 * publish. Results are checked in toasts, in the form's state, in the server's unpaid ticket list
 * and in the first row of the unpaid tab in MyTicketActivity.
 */
package com.solbenex.intelligencecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;

import com.solbenex.intelligencecar.activity.MainActivity;
import com.solbenex.intelligencecar.activity.ticket.EndAddressActivity;
import com.solbenex.intelligencecar.activity.ticket.MyTicketActivity;
import com.solbenex.intelligencecar.activity.ticket.ReleaseCarpoolActivity;
import com.solbenex.intelligencecar.activity.ticket.StartAddressActivity;
import com.solbenex.intelligencecar.utils.SpUtils;
import com.solbenex.intelligencecar.widget.CarPoolProgressDialog;

import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CarpoolTest extends AppTestBase {

    /**
     * Carpools are published for tomorrow, so the date always lies ahead.
     */
    private static final LocalDate TOMORROW = LocalDate.now().plusDays(1);

    /** Opens the station list from the form and taps a station (0 东港站, 1 西山站, ...). */
    private static void station(ReleaseCarpoolActivity form, int rowId, Class<? extends StartAddressActivity> clz, int row)
            throws Exception {
        click(form, rowId);
        // next asserts that the form started the given station list class before it launches that
        // class.
        StartAddressActivity list = next(form, clz);
        tapRow((ListView) list.findViewById(R.id.lvList), row);
    }

    private static ReleaseCarpoolActivity openForm() throws Exception {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tvReleaseCarpool);
        ReleaseCarpoolActivity form = next(main, ReleaseCarpoolActivity.class);
        waitFor(() -> {                                // the time picker opens once the working hours came
            // The click is repeated on every pass, since a click made before the hours arrive
            // opens nothing.
            click(form, R.id.tvStartTime);
            return ShadowAlertDialog.getLatestAlertDialog() != null;
        });
        return form;
    }

    private static void publish(ReleaseCarpoolActivity form) {
        // performClick is not followed by idling the looper, and the pending fragment transactions
        // are committed, so the progress dialog is found before the server's answer has been
        // handled.
        form.findViewById(R.id.btnSearch).performClick();
        form.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(form.getSupportFragmentManager().findFragmentByTag(CarPoolProgressDialog.TAG));
    }

    private static View unpaidRow() throws Exception {
        MyTicketActivity tickets = launch(MyTicketActivity.class);
        click(tickets, R.id.rbPending);
        ListView list = tickets.getSupportFragmentManager().findFragmentById(R.id.flTicketContent).getView()
                .findViewById(R.id.lvPendingList);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The adapter builds the first row directly, without laying the list out.
        return list.getAdapter().getView(0, null, list);
    }

    @Test
    public void aCarpoolPublishedThroughTheFormWaitsInTheUnpaidTab() throws Exception {
        String token = login("13800000101");
        ReleaseCarpoolActivity form = openForm();
        pick(3, 30);                                   // 10:30 (hours from 07)
        station(form, R.id.rlStart, StartAddressActivity.class, 1);    // 西山站
        station(form, R.id.rlEnd, EndAddressActivity.class, 0);        // 东港站
        click(form, R.id.ivExchange);
        assertEquals("东港站", text(form, R.id.tvStartAddress));
        assertEquals("西山站", text(form, R.id.tvEndAddress));
        click(form, R.id.tvStartDay);
        ((DatePicker) wheel(0)).updateDate(TOMORROW.getYear(), TOMORROW.getMonthValue() - 1, TOMORROW.getDayOfMonth());
        submitPicker();
        click(form, R.id.llPersonNum);
        pick(1);                                       // 2 persons
        publish(form);
        waitForToast("拼车已发布!");
        assertTrue(form.isFinishing());

        JSONObject order = call("users/ticket_lists", "token", token, "status", "1").getJSONArray("data").getJSONObject(0);
        // need_person counts the places still free in a car of four: 2 riders leave 2.
        assertEquals(2, order.getInt("need_person"));
        View row = unpaidRow();
        assertEquals("正在拼车", text(row, R.id.tvStatus));
        assertEquals("东港站", text(row, R.id.tvStartAddress));
        assertEquals("西山站", text(row, R.id.tvEndAddress));
        assertEquals("10:30", text(row, R.id.tvStartTime));
        assertEquals(TOMORROW.toString(), text(row, R.id.tvDate));
        assertEquals("2", text(row, R.id.tvSetNum));
        // 2 persons at the 12.00 fare between 东港站 and 西山站.
        assertEquals("24.00", text(row, R.id.tvPrice));
    }

    private static JSONObject pool(String token, String person, String time) throws Exception {
        // Joins a carpool straight at the server from 东港站 to 西山站 for tomorrow at the given time.
        return call("CarPool/lists", "token", token, "person", person, "start_id", "1", "end_id", "2",
                "date", TOMORROW.toString(), "time", time).getJSONObject("data");
    }

    @Test
    public void ridersOfTheSameStationsDateAndTimeFillOneCarOfFourPlaces() throws Exception {
        JSONObject first = pool(login("13800000102"), "1", "10:00");
        // One rider leaves 3 of the 4 places free.
        assertEquals(3, first.getInt("need_person"));
        assertEquals("拼车成功", pool(token("13800000103"), "4", "10:00").getString("msg"));   // no room: a car of their own
        assertEquals(3, pool(token("13800000104"), "1", "10:30").getInt("need_person"));     // another time: another car
        // Three riders at 10:00 fit the 3 free places of the first car, so they share its car
        // number and pay 3 × 12.00.
        JSONObject filling = pool(token("13800000105"), "3", "10:00");
        assertEquals("拼车成功", filling.getString("msg"));
        assertEquals(first.getString("car_num"), filling.getString("car_num"));
        assertEquals("36.00", filling.getString("price"));
        // The first rider's unpaid row now shows the car as filled; only that phone was logged in,
        // and the others only took tokens.
        assertEquals("拼车成功", text(unpaidRow(), R.id.tvStatus));
    }

    @Test
    public void aMissingStationOrARefusalKeepsTheFormOpen() throws Exception {
        String token = login("13800000106");
        ReleaseCarpoolActivity form = openForm();
        // 07:00, the first entry on both wheels.
        pick(0, 0);
        station(form, R.id.rlStart, StartAddressActivity.class, 0);
        // With only the start chosen, the form stops at a toast.
        click(form, R.id.btnSearch);
        assertEquals("请选择完整其实地址!", ShadowToast.getTextOfLatestToast());
        station(form, R.id.rlEnd, EndAddressActivity.class, 1);
        click(form, R.id.llPersonNum);
        pick(4);                                       // 5 persons: more than a car holds
        publish(form);
        // The server refuses 5 persons: its message is toasted, the progress dialog is gone and no
        // order exists.
        waitForToast("拼车人数应为1到4人");
        assertFalse(form.isFinishing());
        assertNull(form.getSupportFragmentManager().findFragmentByTag(CarPoolProgressDialog.TAG));
        assertEquals(0, call("users/ticket_lists", "token", token, "status", "1").getJSONArray("data").length());
    }

    @Test
    public void withoutTheWorkingHoursTheTimeAndPersonPickersStayShut() throws Exception {
        // A token the server does not know, so the working hours never arrive and neither click
        // opens a picker.
        SpUtils.putString(RuntimeEnvironment.getApplication(), "token", "unknown");
        ReleaseCarpoolActivity form = launch(ReleaseCarpoolActivity.class);
        click(form, R.id.tvStartTime);
        click(form, R.id.llPersonNum);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aSwapAfterAChangedStationPublishesTheRouteShown() throws Exception {
        String token = login("13800000107");
        ReleaseCarpoolActivity form = openForm();
        pick(0, 0);
        station(form, R.id.rlStart, StartAddressActivity.class, 1);    // 西山站
        station(form, R.id.rlEnd, EndAddressActivity.class, 0);        // 东港站
        click(form, R.id.ivExchange);
        // Changing the start after a swap gives 南湖站 to 西山站; swapping again has to publish 西山站 to
        // 南湖站, the route on screen.
        station(form, R.id.rlStart, StartAddressActivity.class, 2);    // 南湖站 to 西山站
        click(form, R.id.ivExchange);
        assertEquals("西山站", text(form, R.id.tvStartAddress));
        assertEquals("南湖站", text(form, R.id.tvEndAddress));
        publish(form);
        waitForToast("拼车已发布!");
        JSONObject order = call("users/ticket_lists", "token", token, "status", "1").getJSONArray("data").getJSONObject(0);
        assertEquals("西山站", order.getString("start_address"));
        assertEquals("南湖站", order.getString("end_address"));
    }
}

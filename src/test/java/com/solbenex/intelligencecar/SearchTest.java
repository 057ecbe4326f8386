/*
 * Exercises the home screen's ticket search: choosing start and end stations from their list
 * screens, swapping them, listing runs and opening one, and refusing a search with a station
 * missing. It also covers the time, person and date pickers and an invalid saved token. home logs
 * in first, and choose opens a station list from a field and taps one row.
 */
package com.solbenex.intelligencecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.solbenex.intelligencecar.activity.MainActivity;
import com.solbenex.intelligencecar.activity.ticket.EndAddressActivity;
import com.solbenex.intelligencecar.activity.ticket.RouteDetailActivity;
import com.solbenex.intelligencecar.activity.ticket.StartAddressActivity;
import com.solbenex.intelligencecar.activity.ticket.TicketForSearchActivity;
import com.solbenex.intelligencecar.utils.SpUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppTestBase {

    private MainActivity home() throws Exception {
        login("13700000001");
        return launch(MainActivity.class);
    }

    /** Picks a station on the screen that the home screen's field opens. */
    private void choose(MainActivity main, int field, Class<? extends StartAddressActivity> screen, int row) throws Exception {
        // EndAddressActivity fits the StartAddressActivity bound, so one helper serves both
        // station lists.
        click(main, field);
        StartAddressActivity list = next(main, screen);
        tapRow((ListView) list.findViewById(R.id.lvList), row);
        // Tapping a row ends the list screen.
        assertTrue(list.isFinishing());
    }

    @Test
    public void searchListsTheRunsAndOpensTheChosenOne() throws Exception {
        MainActivity main = home();
        choose(main, R.id.rlStart, StartAddressActivity.class, 0);
        choose(main, R.id.rlEnd, EndAddressActivity.class, 1);
        // Row 0 of the start list and row 1 of the end list.
        assertEquals("东港站", text(main, R.id.tvStartAddress));
        assertEquals("西山站", text(main, R.id.tvEndAddress));

        click(main, R.id.btnSearch);
        TicketForSearchActivity runs = next(main, TicketForSearchActivity.class);
        ListView list = (ListView) runs.findViewById(R.id.lvList);
        // Row 1 is the second run, the 10:00 one shown in the detail.
        tapRow(list, 1);
        assertEquals(4, list.getAdapter().getCount());
        RouteDetailActivity detail = next(runs, RouteDetailActivity.class);
        assertEquals("10:00", text(detail, R.id.tvTime));
        assertEquals("东港站", text(detail, R.id.tvStartAddress));
        assertEquals("西山站", text(detail, R.id.tvEndAddress));
        assertEquals("12.0", text(detail, R.id.tvTicketPrice));
        assertEquals("3", text(detail, R.id.tvTicketNum2));
    }

    @Test
    public void swapExchangesNamesAndIdsEvenAfterAStationIsChosenAgain() throws Exception {
        MainActivity main = home();
        choose(main, R.id.rlStart, StartAddressActivity.class, 0);
        choose(main, R.id.rlEnd, EndAddressActivity.class, 1);
        // Trace: 东港站 → 西山站 swaps to 西山站 → 东港站; the new start at row 2 gives 南湖站 → 东港站; the second
        // swap gives 东港站 → 南湖站.
        click(main, R.id.ivExchange);
        choose(main, R.id.rlStart, StartAddressActivity.class, 2);
        click(main, R.id.ivExchange);
        assertEquals("东港站", text(main, R.id.tvStartAddress));
        assertEquals("南湖站", text(main, R.id.tvEndAddress));
        click(main, R.id.btnSearch);
        TicketForSearchActivity runs = next(main, TicketForSearchActivity.class);
        // The ids travel with the names: start 1 for 东港站, end 3 for 南湖站.
        assertEquals("1", runs.getIntent().getStringExtra("startId"));
        assertEquals("3", runs.getIntent().getStringExtra("endId"));
    }

    @Test
    public void searchWithAStationMissingIsRefused() throws Exception {
        MainActivity main = home();
        choose(main, R.id.rlStart, StartAddressActivity.class, 0);
        click(main, R.id.btnSearch);
        assertEquals("请选择完整其实地址!", ShadowToast.getTextOfLatestToast());
        // The refusal starts no screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void pickersOfferTheWorkingHoursPersonsAndAYearOfDates() throws Exception {
        MainActivity main = home();
        // Clicks again until a dialog appears, since the first clicks may open nothing.
        waitFor(() -> {
            main.findViewById(R.id.tvStartTime).performClick();
            return ShadowAlertDialog.getLatestAlertDialog() != null;
        });
        NumberPicker hours = wheel(0);
        String[] offered = hours.getDisplayedValues();
        // Hours 07 to 19: 19 − 7 + 1 = 13 values.
        assertEquals(13, offered.length);
        assertEquals("07", offered[0]);
        assertEquals("19", offered[12]);
        assertEquals(60, ((NumberPicker) wheel(1)).getDisplayedValues().length);
        // Index 2 of the hours is 09, so with minute 30 the field reads 09:30.
        pick(2, 30);
        assertEquals("09:30", text(main, R.id.tvStartTime));

        click(main, R.id.llPersonNum);
        // Eight choices; index 7 shows "8", so the values run from 1 to 8.
        assertEquals(8, ((NumberPicker) wheel(0)).getDisplayedValues().length);
        pick(7);
        assertEquals("8", text(main, R.id.tvPersonNum));

        click(main, R.id.tvStartDay);
        DatePicker dates = wheel(0);
        Calendar day = Calendar.getInstance();
        // The earliest date is today: at or before now, and less than a day (86400000 ms) earlier.
        assertTrue(dates.getMinDate() <= day.getTimeInMillis() && dates.getMinDate() > day.getTimeInMillis() - 86400000L);
        day.add(Calendar.YEAR, 1);
        // The latest date is within a day of one year ahead.
        assertTrue(Math.abs(dates.getMaxDate() - day.getTimeInMillis()) < 86400000L);
        day.add(Calendar.YEAR, -1);
        // Back to today, then one day on: tomorrow is set and shown as yyyy-MM-dd.
        day.add(Calendar.DAY_OF_MONTH, 1);
        dates.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        submitPicker();
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()), text(main, R.id.tvStartDay));
    }

    @Test
    public void anUnknownTokenIsReportedAndThePersonPickerStaysShutWithoutTheWorkingHours() throws Exception {
        // Saved without a login, so the server rejects it.
        SpUtils.putString(RuntimeEnvironment.getApplication(), "token", "unknown");
        MainActivity main = launch(MainActivity.class);
        waitForToast("账号异常,请注销后重新登录");
        click(main, R.id.llPersonNum);
        // No dialog of any kind opened.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}

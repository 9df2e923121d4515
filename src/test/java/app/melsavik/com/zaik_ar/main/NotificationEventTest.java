/*
 * Robolectric tests of the notifications and events screens of the student main activity. The
 * paging test loads three pages through the load-more row, checks that contents come newest first,
 * waits for the end-of-list toast, then taps rows to see which one opens the events fragment. The
 * failure test drops the notification table so a refresh empties the list, then drops the events
 * table so the events request fails after that screen is left. The calendar test waits for three
 * events in the current month and taps each day through tapDay, which works out a touch point from
 * the month's first weekday and the view's size.
 */
package app.melsavik.com.zaik_ar.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.time.Duration;
import java.util.Locale;

import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.activity.MainActivity;
import server.Backend;

public class NotificationEventTest extends MainScreens {

    @Test
    public void notificationsComeByPagesAndAnEventOneOpensEvents() {
        MainActivity main = signIn(STUDENT, STUDENT_PASSWORD, false, MainActivity.class);
        openDrawerItem(main, R.id.nav_notification);
        FragmentManager fm = main.getSupportFragmentManager();
        RecyclerView list = fm.findFragmentByTag("NOTIFICATION").getView().findViewById(R.id.recyclerview);
        String[] newestFirst = {"Parents are invited", "Your scholarship", "An extra doubt class", "A full mock exam", "The second instalment",
                "Kinematics test", "Classes for the new session"};
        // The number of notifications shown after each page: 3, then 6, then all 7. The adapter
        // always holds one more item, the load-more row at position n.
        int[] shownAfter = {3, 6, 7};
        for (int page = 0; page < 3; page++) {
            int n = shownAfter[page];
            // n is copied from shownAfter[page] so the lambda captures a variable that never
            // changes; waitFor polls until that page has arrived.
            waitFor(() -> list.getAdapter().getItemCount() == n + 1);
            for (int i = 0; i < n; i++)
                assertEquals(newestFirst[i], text(row(list, i).findViewById(R.id.content)).substring(0, newestFirst[i].length()));
            // Tapping load more in the last row asks for the next page; on the third tap there is
            // no page left to load.
            row(list, n).findViewById(R.id.load_more).performClick();
        }
        // After the third page the server has nothing more, the toast says so, and the list keeps
        // 8 items: seven notifications and the load-more row.
        waitFor(() -> "No notification found!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(8, list.getAdapter().getItemCount());

        // Row 1 is not an event notice, so tapping it must open no event fragment; tapping row 0,
        // which is an event notice, must open one.
        row(list, 1).findViewById(R.id.parent).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fm.findFragmentByTag("EVENT_FRAGMENT"));
        row(list, 0).findViewById(R.id.parent).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(fm.findFragmentByTag("EVENT_FRAGMENT"));
    }

    @Test
    public void aFailedRefreshEmptiesTheNotificationsAndAFailedEventsReplyAfterLeavingIsQuiet() throws Exception {
        MainActivity main = signIn(STUDENT, STUDENT_PASSWORD, false, MainActivity.class);
        openDrawerItem(main, R.id.nav_notification);
        View screen = main.getSupportFragmentManager().findFragmentByTag("NOTIFICATION").getView();
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        // Four items before the table is dropped: the first page of three plus the load-more row,
        // as in the paging test.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        rows(list);
        // With the notification table gone the refresh fails, and the list must be empty both
        // inside beforeReplies and after it returns.
        Backend.exec("drop table notification");
        beforeReplies(() -> {
            pull(screen.findViewById(R.id.swipe_refersh));
            assertEquals("", rows(list));
        });
        assertEquals("", rows(list));
        // Without the events table the events request fails. openAndGoBack leaves the screen, and
        // that failed reply must then pass without trouble.
        Backend.exec("drop table events");
        openAndGoBack(main, R.id.nav_events);
    }

    /** Taps a day of the shown month where the calendar draws it: weeks start on Monday, below a row of day names; cells are
     *  a seventh of the width and height, the first centred 40 px in from the corner. */
    static void tapDay(CompactCalendarView calendar, int day) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so (dow + 5) % 7 gives the 1st's
        // column in a grid that starts on Monday, from 0 for Monday to 6 for Sunday. Example: a
        // month starting on a Wednesday (4) gives column 2, so day 12 lands in cell 2 + 11 = 13,
        // which is week 1, column 6.
        int cell = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + day - 1;
        // Integer division by 7 gives the cell size, and the week index gets +1 to skip the row of
        // day names. Example: a 700 by 700 view and cell 13 give x = 40 + 100 * 6 = 640 and y = 40
        // + 100 * 2 = 240.
        float x = 40 + calendar.getWidth() / 7 * (cell % 7), y = 40 + calendar.getHeight() / 7 * (cell / 7 + 1);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart and sharing the down time t, make one
        // tap for the calendar.
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling for a second lets the day selection and the list update that the tap starts run
        // to completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void theMonthsEventsAreOnTheCalendarAndListedForATappedDay() {
        MainActivity main = signIn(STUDENT, STUDENT_PASSWORD, false, MainActivity.class);
        openDrawerItem(main, R.id.nav_events);
        View events = main.getSupportFragmentManager().findFragmentByTag("EVENT").getView();
        CompactCalendarView calendar = events.findViewById(R.id.compactcalendar_view);
        Calendar today = Calendar.getInstance();
        assertEquals(new SimpleDateFormat("MMMM-yyyy", Locale.getDefault()).format(today.getTime()), text(events.findViewById(R.id.month_year)).trim());
        // Waits until the calendar holds three events for this month, then lets frames pass so the
        // view has a width and height before tapDay measures it.
        waitFor(() -> calendar.getEventsForMonth(today.getTime()).size() == 3);
        frames();
        ListView list = events.findViewById(R.id.details);
        String[][] days = {{"5", "Unit test: Physics"}, {"12", "Parent-teacher meeting"}, {"20", "Mock JEE exam"}};
        for (String[] day : days) {
            tapDay(calendar, Integer.parseInt(day[0]));
            // Each of the three days has exactly one event, and after a tap the details list must
            // show that event alone.
            assertEquals(1, list.getAdapter().getCount());
            assertEquals(day[1], list.getAdapter().getItem(0));
        }
    }
}

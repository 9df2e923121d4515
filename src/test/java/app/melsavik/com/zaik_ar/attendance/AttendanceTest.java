/*
 * Robolectric tests of the attendance screens: a student reads a month of marks and holidays on a
 * calendar with a pie chart and analytics, and a teacher takes marks for a date and later switches
 * them on the update tab. Each test signs in, opens the attendance drawer item and uses waitFor
 * before reading anything, because loads and submits answer asynchronously. The static helpers
 * turn calendar events, chart slices and list rows into plain strings, and drive the date picker
 * and day taps, so assertions compare text. Backend.exec edits the server's tables directly,
 * either to set up a case or to make later queries fail.
 */
package app.melsavik.com.zaik_ar.attendance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import app.melsavik.com.zaik_ar.AppTest;
import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.activity.Login;
import app.melsavik.com.zaik_ar.activity.MainActivity;
import app.melsavik.com.zaik_ar.activity.TeacherMainActivity;
import app.melsavik.com.zaik_ar.tabs.TakeAttendence;
import app.melsavik.com.zaik_ar.tabs.UpdateAttendence;
import lecho.lib.hellocharts.view.PieChartView;
import server.Backend;

public class AttendanceTest extends AppTest {

    @Test
    public void studentSeesMonthHolidaysAndChart() {
        MainActivity main = openCalendar(STUDENT, STUDENT_PASSWORD);
        CompactCalendarView cal = main.findViewById(R.id.compactcalendar_view);
        // The marks arrive after the screen opens, so the test waits for all five rather than
        // reading a partly filled month.
        waitFor(() -> marks(cal).size() == 5);
        // Events come in the order getEventsForMonth returns them: three attendance marks and two
        // holidays, each as day of month and event data.
        assertEquals("[1 Present, 2 Absent, 3 Present, 7 Holiday, 15 Holiday]", marks(cal).toString());
        assertEquals("[1.0, 2.0]", slices(main)); // absent, present
        assertEquals("Average\n", text(main.findViewById(R.id.attendence_view)));
        // Like every text() comparison here, the expected string ends in a newline.
        assertEquals("6.6666665\n", text(main.findViewById(R.id.attendenceCounter)));
        // tapDay works out the day's cell from the month's first weekday and sends a down/up pair
        // there. The event name below the calendar then changes.
        tapDay(cal, 7);
        waitFor(() -> text(main.findViewById(R.id.eventName)).equals("Local festival\n"));
        tapDay(cal, 15);
        waitFor(() -> text(main.findViewById(R.id.eventName)).equals("Institute foundation day\n"));
    }

    @Test
    public void analyticsFollowTheBatchAndTheShare() throws Exception {
        // Every one of the student's rows is rewritten to status '1' before sign-in, so the same
        // five days load but the verdict turns Bad and the counter 0.
        Backend.exec("update attendance set status = '1' where email = ?", STUDENT);
        MainActivity main = openCalendar(STUDENT, STUDENT_PASSWORD);
        CompactCalendarView cal = main.findViewById(R.id.compactcalendar_view);
        waitFor(() -> marks(cal).size() == 5);
        assertEquals("Bad\n", text(main.findViewById(R.id.attendence_view)));
        assertEquals("0\n", text(main.findViewById(R.id.attendenceCounter)));
        // the second batch has no marks, only the branch's holiday: no analytics
        // (Robolectric's setSelection(int) calls the listener itself as well as the spinner's own notice: one load too many)
        ((Spinner) main.findViewById(R.id.batch_dropdown)).setSelection(1, false);
        // Only the branch's holiday on the 15th remains, so waiting for exactly that list confirms
        // the calendar has switched to the second batch's events.
        waitFor(() -> marks(cal).toString().equals("[15 Holiday]"));
        assertEquals(View.GONE, main.findViewById(R.id.attendence_analytics_card).getVisibility());
    }

    @Test
    public void teacherTakesAttendanceAndStudentsSeeIt() {
        TeacherMainActivity teacher = signIn(TEACHER, TEACHER_PASSWORD, true, TeacherMainActivity.class);
        openDrawerItem(teacher, R.id.nav_attendence);
        // tab() returns the root view of the TakeAttendence fragment found under the fragment
        // tagged ATTENDENCE.
        View take = tab(teacher, TakeAttendence.class);
        RecyclerView list = take.findViewById(R.id.recycler);
        // The first batch has three students, and each row starts Absent.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("Physics Morning\n", text(take.findViewById(R.id.batch_dropdown)));
        // mark() joins the name view and the view with id email, which on these rows holds the
        // mark.
        assertEquals("Asha Rao Absent", mark(list, 0));
        row(list, 2).performClick(); // ticked before a date is picked: picking one clears it, so it is not sent
        // With no date picked, the update button only raises a toast and sends nothing.
        take.findViewById(R.id.update).performClick();
        assertEquals("Select a date first!", ShadowToast.getTextOfLatestToast());
        pickDate(take, 10);
        // After the date is picked, a tap flips a row from Absent to Present locally. Rows 0 and 1
        // become Present and row 2 stays Absent.
        row(list, 0).performClick();
        row(list, 1).performClick();
        assertEquals("Asha Rao Present", mark(list, 0));
        assertEquals("Kiran Das Present", mark(list, 1));
        assertEquals("Vikram Singh Absent", mark(list, 2));
        take.findViewById(R.id.update).performClick();
        // The toast comes from the server's reply, so the test waits for it instead of asserting
        // at once.
        waitFor(() -> "Inserted".equals(ShadowToast.getTextOfLatestToast()));
        // A second submit for the same date is refused with its own toast, and the marks already
        // stored are left as they were.
        take.findViewById(R.id.update).performClick();
        waitFor(() -> "Attendance with same date already exists!".equals(ShadowToast.getTextOfLatestToast()));

        // Logs the teacher out from the drawer and signs the student in, in the same application.
        MainActivity student = openCalendar(teacher, STUDENT, STUDENT_PASSWORD);
        CompactCalendarView cal = student.findViewById(R.id.compactcalendar_view);
        // contains is used because the month already holds other marks; the new one is the 10th,
        // marked Present.
        waitFor(() -> marks(cal).contains("10 Present"));
        // Vikram's row was ticked only before the date was picked, so his 10th is stored as
        // Absent.
        CompactCalendarView other = openCalendar(student, "vikram.singh@gmail.com", "student2").findViewById(R.id.compactcalendar_view);
        waitFor(() -> marks(other).contains("10 Absent"));
    }

    @Test
    public void teacherSwitchesAMarkAndReadsItBack() {
        TeacherMainActivity teacher = signIn(TEACHER, TEACHER_PASSWORD, true, TeacherMainActivity.class);
        View update = openUpdateTab(teacher);
        RecyclerView list = update.findViewById(R.id.recycler);
        // The 20th has no stored records, and the tab says so in its no_data view.
        pickDate(update, 20);
        waitFor(() -> text(update.findViewById(R.id.no_data)).equals("No data found!\n"));
        // The 1st holds three records, including Vikram's Absent.
        pickDate(update, 1);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("Vikram Singh Absent", mark(list, 2));
        // On this tab a tap sends the switch, and the row changes only after the reply, hence the
        // waits.
        row(list, 2).performClick();
        waitFor(() -> mark(list, 2).equals("Vikram Singh Present"));
        row(list, 0).performClick();
        waitFor(() -> mark(list, 0).equals("Asha Rao Absent"));
        list.getAdapter().notifyDataSetChanged(); // rows bound again, as when scrolled out and back
        // The switched marks survive rebinding, so the adapter's data holds them, not only the row
        // views.
        assertEquals("Asha Rao Absent", mark(list, 0));
        assertEquals("Vikram Singh Present", mark(list, 2));
        // read back on a freshly opened screen
        View again = openUpdateTab(teacher);
        RecyclerView read = again.findViewById(R.id.recycler);
        pickDate(again, 1);
        waitFor(() -> read.getAdapter().getItemCount() == 3);
        assertEquals("[Asha Rao Absent, Kiran Das Present, Vikram Singh Present]", Arrays.asList(mark(read, 0), mark(read, 1), mark(read, 2)).toString());
    }

    @Test
    public void failuresThatComeAfterTheScreenIsGoneAreDropped() throws Exception {
        signIn(TEACHER, TEACHER_PASSWORD, true, TeacherMainActivity.class);
        // A second TeacherMainActivity is built under a controller so the test can destroy it
        // while its requests are still pending.
        ActivityController<TeacherMainActivity> screen = Robolectric.buildActivity(TeacherMainActivity.class).setup();
        View update = openUpdateTab(screen.get());
        View take = tab(screen.get(), TakeAttendence.class);
        settle();
        // Once the table is renamed, every attendance query on the server fails, including the two
        // date loads and the submit below.
        Backend.exec("alter table attendance rename to attendance_off");
        beforeReplies(() -> { // the stand-in answers once the screen is gone
            pickDate(update, 1);
            pickDate(take, 10);
            take.findViewById(R.id.update).performClick();
            // Destroying the screen is the last step inside beforeReplies, so the failures reach
            // callbacks of a screen that no longer exists.
            screen.destroy();
        });
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens the attendance section, selects its second tab and waits until the batch dropdown
     * shows the first batch, so callers can pick dates on a filled tab.
     */
    static View openUpdateTab(TeacherMainActivity teacher) {
        openDrawerItem(teacher, R.id.nav_attendence);
        ((TabLayout) teacher.findViewById(R.id.tabs)).getTabAt(1).select();
        View update = tab(teacher, UpdateAttendence.class);
        waitFor(() -> text(update.findViewById(R.id.batch_dropdown)).equals("Physics Morning\n"));
        return update;
    }

    /** Logs the signed-in user out from the drawer, then opens the calendar of another. */
    static MainActivity openCalendar(Activity signedIn, String email, String password) {
        openDrawerItem(signedIn, R.id.nav_logout);
        // Logging out must start the Login activity; the check reads the next started intent from
        // the application shadow.
        assertEquals(Login.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        return openCalendar(email, password);
    }

    static MainActivity openCalendar(String email, String password) {
        MainActivity main = signIn(email, password, false, MainActivity.class);
        openDrawerItem(main, R.id.nav_attendence);
        return main;
    }

    /** The shown month's calendar marks as "day data". */
    static List<String> marks(CompactCalendarView cal) {
        // Each event's time is converted with the default Calendar, so an event on the 7th gives
        // "7 Holiday".
        List<String> out = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        for (Event e : cal.getEventsForMonth(cal.getFirstDayOfCurrentMonth())) {
            c.setTimeInMillis(e.getTimeInMillis());
            out.add(c.get(Calendar.DAY_OF_MONTH) + " " + e.getData());
        }
        return out;
    }

    static String slices(AppCompatActivity a) {
        List<String> out = new ArrayList<>();
        ((PieChartView) a.findViewById(R.id.attendenceChart)).getPieChartData().getValues().forEach(v -> out.add("" + v.getValue()));
        return out.toString();
    }

    /** Taps a day of the shown month on the calendar (first day of the week Monday, the calendar's default). */
    static void tapDay(CompactCalendarView cal, int day) {
        // The calendar is drawn once into an offscreen bitmap before the cell coordinates are
        // computed from its width and getHeightPerDay.
        cal.draw(new Canvas(Bitmap.createBitmap(cal.getWidth(), cal.getHeight(), Bitmap.Config.ARGB_8888)));
        Calendar c = Calendar.getInstance();
        c.setTime(cal.getFirstDayOfCurrentMonth());
        // Cell index counted from the top-left of the grid. For a month starting on a Wednesday
        // (DAY_OF_WEEK 4): (4 - 2 + 7) % 7 = 2 leading cells, so day 7 is cell 8, in column 1 of
        // row 1.
        int cell = (c.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY + 7) % 7 + day - 1;
        // getWidth() / 7 is integer division, so w is a whole number of pixels.
        float w = cal.getWidth() / 7, h = cal.getHeightPerDay();
        // The + 1 skips one row of height h above the day rows. Cell 8 gives x = 1.5w and y =
        // 2.5h.
        float x = (cell % 7) * w + w / 2, y = (cell / 7 + 1) * h + h / 2;
        long t = SystemClock.uptimeMillis();
        // A down event and an up event 50 ms later at the same point make one tap.
        cal.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        cal.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static View tab(AppCompatActivity a, Class<?> type) {
        // Looks only among the child fragments of the ATTENDENCE fragment, and fails the test when
        // none is of the asked type.
        for (Fragment f : a.getSupportFragmentManager().findFragmentByTag("ATTENDENCE").getChildFragmentManager().getFragments())
            if (type.isInstance(f)) return f.getView();
        throw new AssertionError("no tab " + type);
    }

    /** A row's name and mark. */
    static String mark(RecyclerView list, int position) {
        // Idling the main looper first applies pending binds, so the row shows the latest mark.
        shadowOf(Looper.getMainLooper()).idle();
        View row = row(list, position);
        return ((TextView) row.findViewById(R.id.name)).getText() + " " + ((TextView) row.findViewById(R.id.email)).getText();
    }

    /** Opens the tab's date picker and sets a day of this month. */
    static void pickDate(View tab, int day) {
        tab.findViewById(R.id.date_picker).performClick();
        // The latest dialog is assumed to be the picker that the tap opened.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        // Keeps the current year and month and sets only the day. The positive button then
        // delivers the date to the tab.
        dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

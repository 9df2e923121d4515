/*
 * Checks the student's fees screen against the test Backend: the five totals and each payment row,
 * plus two failure cases made by dropping or emptying fee tables.
 */
package app.melsavik.com.zaik_ar.fee;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;

import app.melsavik.com.zaik_ar.AppTest;
import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.activity.MainActivity;
import server.Backend;

public class FeeTest extends AppTest {

    @Test
    public void feesShowTotalsAndEachPayment() {
        MainActivity main = signIn(STUDENT, STUDENT_PASSWORD, false, MainActivity.class);
        openDrawerItem(main, R.id.nav_fees);
        RecyclerView list = main.findViewById(R.id.recycler);
        waitFor(() -> list.getAdapter().getItemCount() == 2 && !text(main.findViewById(R.id.balance_amount)).isEmpty());
        StringBuilder totals = new StringBuilder();
        for (int id : new int[]{R.id.total_fee, R.id.paid_fee, R.id.discount, R.id.scholarship, R.id.balance_amount})
            totals.append(text(main.findViewById(id)));
        // Balance is 50000 − 25000 paid − 2000 discount − 3000 scholarship = 20000; each figure
        // carries ₹ and its own line.
        assertEquals("₹50000\n₹25000\n₹2000\n₹3000\n₹20000\n", totals.toString());
        // The two payments, 15000 and 10000, add up to the 25000 shown as paid.
        assertEquals("#1001\n05-01-2024\nCash\n₹15000\n#1002\n05-03-2024\nOnline\n₹10000\n", rows(list));
        assertEquals(View.GONE, main.findViewById(R.id.pay_now).getVisibility());
    }

    @Test
    public void aFailureAfterLeavingIsQuiet() throws Exception {
        MainActivity main = signIn(STUDENT, STUDENT_PASSWORD, false, MainActivity.class);
        Backend.exec("drop table fee_payment");
        // With fee_payment gone the request fails after the screen has been left, and that must
        // pass without a crash.
        openAndGoBack(main, R.id.nav_fees);
    }

    @Test
    public void withNoFeeRecordNoFigureOfAnEarlierReplyShows() throws Exception {
        Backend.exec("delete from fee_payment where email = ?", STUDENT);
        MainActivity main = signIn(STUDENT, STUDENT_PASSWORD, false, MainActivity.class);
        openDrawerItem(main, R.id.nav_fees);
        // The scholarship figure shows the fee record still loads when there are no payments. With
        // the fee record deleted too, reopening must leave total and balance empty rather than
        // show the earlier figures.
        waitFor(() -> text(main.findViewById(R.id.scholarship)).equals("₹3000\n"));
        Backend.exec("delete from fee where email = ?", STUDENT);
        openDrawerItem(main, R.id.nav_fees);
        settle();
        assertEquals("", (text(main.findViewById(R.id.total_fee)) + text(main.findViewById(R.id.balance_amount))).trim());
    }
}

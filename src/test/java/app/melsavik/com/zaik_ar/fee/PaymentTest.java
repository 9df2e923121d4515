/*
 * Takes the student's fee balance through PaymentActivity and the gateway form PaymentActivity2
 * under Robolectric, which starts no activities and runs no pages. openPayment signs in and builds
 * the payment screen, tapPay captures the form's start intent, and the test builds the form from
 * that intent. browse then fetches the page the form's WebView would show and hands its HTML to
 * the form's HTMLOUT bridge. The form's result goes back to PaymentActivity through receiveResult,
 * and its status text tells the outcome, while sent reads the Backend's private PAYMENTS map by
 * reflection to check what reached the gateway.
 */
package app.melsavik.com.zaik_ar.fee;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

import app.melsavik.com.zaik_ar.AppTest;
import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.activity.MainActivity;
import app.melsavik.com.zaik_ar.activity.PaymentActivity;
import server.Backend;
import unnamed.PaymentActivity2;

public class PaymentTest extends AppTest {

    @Test
    public void cardPaymentIsDeclinedAndShownUnpaid() throws Exception {
        PaymentActivity pay = openPayment();
        assertEquals("₹20000\n", text(pay.findViewById(R.id.payment_balance)));
        // PASS and RU carry &, =, + and a space, so sent can check they reach the gateway
        // unchanged.
        Intent request = tapPay(pay).putExtra("password", PASS).putExtra("returnUrl", RU);
        PaymentActivity2 form = Robolectric.buildActivity(PaymentActivity2.class, request).setup().get();
        assertEquals("Amount: 20000 INR\n", text(form.findViewById(R.id.gateway_amount)));
        // A number differing only in its last digit from the one used next is refused with a toast
        // before any request is made.
        fill(form, "Asha Rao", "4111111111111112", "123", 0, 1);
        form.findViewById(R.id.card_pay).performClick();
        assertEquals("Please enter valid Card Number.", ShadowToast.getTextOfLatestToast());
        fill(form, "Asha Rao", "4111111111111111", "123", 0, 1);
        shadowOf(form).setCurrentFocus(null); // Pay tapped with no field focused
        form.findViewById(R.id.card_pay).performClick();
        Intent result = browse(form);
        assertEquals("Transaction Failed!", result.getStringExtra("status"));
        String mdd = sent(result).get("mdd");
        // Month index 0 and year index 1 go out as "01" and next year, after the card number and
        // CVV, all separated by |.
        assertTrue(mdd, mdd.contains("|carddata=4111111111111111|123|" + (Calendar.getInstance().get(Calendar.YEAR) + 1) + "|01|"));
        String answer = Arrays.toString(result.getStringArrayExtra("responseKeyArray")) + Arrays.toString(result.getStringArrayExtra("responseValueArray"));
        // The failed reply lists transaction ids starting with T and FEE, the amount 20000 and
        // f_code F.
        assertTrue(answer, answer.matches("\\[mmp_txn, mer_txn, amt, f_code, desc]\\[T\\d+, FEE\\d+, 20000, F, .*"));
        shadowOf(pay).receiveResult(request, shadowOf(form).getResultCode(), result);
        assertEquals("Transaction Failed!\n", text(pay.findViewById(R.id.payment_status)));
    }

    @Test
    public void cardFormChecksComeBeforeAnyRequest() {
        PaymentActivity2 form = Robolectric.buildActivity(PaymentActivity2.class, tapPay(openPayment())).setup().get();
        EditText number = form.findViewById(R.id.card_number);
        for (char c : "41111".toCharArray()) number.append("" + c);
        // Digits are grouped in fours as they are typed, so "41111" becomes "4111 1".
        assertEquals("4111 1", number.getText().toString());
        // The month index is always 0, and c[3] is the year index: 1 is next year and 0 this year.
        // The last case differs from the third only in its year, so the expiry check comes before
        // the CVV check.
        String[][] cases = {
                {"", "4111111111111111", "123", "1", "Please enter all details."},
                {"Asha Rao", "4111 1111", "123", "1", "Invalid Card Number."},
                {"Asha Rao", "4111111111111111", "12", "1", "Please enter valid CVV"},
                // January of this year has passed unless it is January now
                {"Asha Rao", "4111111111111111", "12", "0", Calendar.getInstance().get(Calendar.MONTH) > 0
                        ? "Expiry month should be greater than current" : "Please enter valid CVV"}};
        for (String[] c : cases) {
            fill(form, c[0], c[1], c[2], 0, Integer.parseInt(c[3]));
            form.findViewById(R.id.card_pay).performClick();
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
        // No WebView and no finish means every case stopped at the form's own checks.
        assertNull(form.findViewById(R.id.wv_nb_screen));
        assertFalse(form.isFinishing());
    }

    @Test
    public void netBankingIsDeclinedToo() throws Exception {
        PaymentActivity pay = openPayment();
        // A bankId extra takes the net banking path, which loads the gateway page without any card
        // details.
        Intent request = tapPay(pay).putExtra("bankId", "1001").putExtra("password", PASS).putExtra("returnUrl", RU);
        PaymentActivity2 form = Robolectric.buildActivity(PaymentActivity2.class, request).setup().get();
        Intent result = browse(form);
        sent(result);
        shadowOf(pay).receiveResult(request, shadowOf(form).getResultCode(), result);
        assertEquals("Transaction Failed!\n", text(pay.findViewById(R.id.payment_status)));
    }

    @Test
    public void resultPagesOfAnyFormAreRead() throws Exception {
        PaymentActivity2 form = Robolectric.buildActivity(PaymentActivity2.class, tapPay(openPayment()).putExtra("bankId", "1001")).setup().get();
        waitFor(() -> form.findViewById(R.id.wv_nb_screen) != null);
        Object bridge = shadowOf((WebView) form.findViewById(R.id.wv_nb_screen)).getJavascriptInterface("HTMLOUT");
        Method processHtml = bridge.getClass().getMethod("processHTML", String.class);
        processHtml.setAccessible(true);
        // The first page has no |key=value pairs and leaves the form open. The second ends the
        // form with pairs split at their first =, so udf9 keeps its trailing = and desc keeps an
        // empty value.
        processHtml.invoke(bridge, "<head><h5>Payment</h5><p>Terms | Privacy</p></head>");
        processHtml.invoke(bridge, "<head><h5>|mmp_txn=T1|udf9=YWI=|desc=</h5></head>");
        // Idling the main looper runs whatever the bridge posted; only after that is the result
        // intent set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent result = shadowOf(form).getResultIntent();
        assertEquals("[mmp_txn, udf9, desc][T1, YWI=, ]",
                Arrays.toString(result.getStringArrayExtra("responseKeyArray")) + Arrays.toString(result.getStringArrayExtra("responseValueArray")));
    }

    @Test
    public void cancelOrBackLeavesItUnpaid() {
        PaymentActivity pay = openPayment();
        Intent request = tapPay(pay);
        PaymentActivity2 form = Robolectric.buildActivity(PaymentActivity2.class, request).setup().get();
        // Cancel finishes the form, and PaymentActivity reads its result as a failure. Back
        // instead gives RESULT_CANCELED, which is shown as "Payment cancelled".
        form.findViewById(R.id.card_cancel).performClick();
        assertTrue(form.isFinishing());
        shadowOf(pay).receiveResult(request, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertEquals("Transaction Failed!\n", text(pay.findViewById(R.id.payment_status)));

        request = tapPay(pay);
        form = Robolectric.buildActivity(PaymentActivity2.class, request).setup().get();
        form.onBackPressed();
        shadowOf(pay).receiveResult(request, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(form).getResultCode());
        assertEquals("Payment cancelled\n", text(pay.findViewById(R.id.payment_status)));
    }

    static final String PASS = "p&ss=+1", RU = "https://school-app.example/paid?fee=1&by=asha rao";

    /** The fields the gateway stand-in got for the result's transaction; the form's values arrive as given. */
    @SuppressWarnings("unchecked")
    static Map<String, String> sent(Intent result) throws Exception {
        // PAYMENTS is keyed by the gateway transaction id, the first response value. Its pass, ru,
        // udf1 and custacc fields must hold the password, the return URL, the card holder and the
        // student exactly as sent.
        Field payments = Backend.class.getDeclaredField("PAYMENTS");
        payments.setAccessible(true);
        Map<String, String> sent = ((Map<String, Map<String, String>>) payments.get(null)).get(result.getStringArrayExtra("responseValueArray")[0]);
        assertEquals(Arrays.asList(PASS, RU, "Asha Rao", STUDENT), Arrays.asList(sent.get("pass"), sent.get("ru"), sent.get("udf1"), sent.get("custacc")));
        return sent;
    }

    /** Signs the student in and starts the payment screen, as Android would (its button in FeeDetails is hidden). */
    static PaymentActivity openPayment() {
        signIn(STUDENT, STUDENT_PASSWORD, false, MainActivity.class);
        // The screen is built directly rather than through FeeDetails, and the wait lets the
        // balance load before Pay is used.
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        waitFor(() -> pay.findViewById(R.id.payment_pay).isEnabled());
        return pay;
    }

    /** Taps Pay and returns the gateway form's start request. */
    static Intent tapPay(PaymentActivity pay) {
        pay.findViewById(R.id.payment_pay).performClick();
        // The captured intent is returned for the test to start itself; nothing else starts it.
        return shadowOf(pay).getNextStartedActivityForResult().intent;
    }

    static void fill(PaymentActivity2 form, String holder, String number, String cvv, int month, int year) {
        ((EditText) form.findViewById(R.id.card_holder_name)).setText(holder);
        ((EditText) form.findViewById(R.id.card_number)).setText(number);
        ((EditText) form.findViewById(R.id.card_cvv)).setText(cvv);
        ((Spinner) form.findViewById(R.id.card_month)).setSelection(month);
        ((Spinner) form.findViewById(R.id.card_year)).setSelection(year);
        shadowOf(form).setCurrentFocus(form.findViewById(R.id.card_cvv)); // the field last typed in; Robolectric tracks none
    }

    /**
     * Plays the WebView, which runs no pages under Robolectric: loads the gateway page the form opened (following its
     * redirect), reports the page finished, and runs the script the form then loads against that page. Returns the
     * form's result once it has finished.
     */
    static Intent browse(PaymentActivity2 form) throws Exception {
        // Waits for the WebView to be created, or for the form to finish if it never is.
        waitFor(() -> form.findViewById(R.id.wv_nb_screen) != null || form.isFinishing());
        WebView web = form.findViewById(R.id.wv_nb_screen);
        // HttpURLConnection follows redirects within the same protocol by default. Once the body
        // is read, getURL gives the final address, which is what onPageFinished receives.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        String html;
        try (InputStream in = page.getInputStream()) {
            html = new String(in.readAllBytes(), UTF_8);
        }
        shadowOf(web).getWebViewClient().onPageFinished(web, page.getURL().toString());
        // When the page finishes, the form loads a javascript: URL that calls HTMLOUT.processHTML,
        // and the test then makes that call itself.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.HTMLOUT.processHTML("));
        Object bridge = shadowOf(web).getJavascriptInterface("HTMLOUT");
        Method processHtml = bridge.getClass().getMethod("processHTML", String.class);
        processHtml.setAccessible(true);
        // (?s) lets . cross newlines, so everything up to <html> and from </html> on is removed;
        // the rest is wrapped in head tags before the call.
        processHtml.invoke(bridge, "<head>" + html.replaceAll("(?s).*<html>|</html>.*", "") + "</head>");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The form must have finished on the result page, so its result intent is set.
        assertTrue(form.isFinishing());
        return shadowOf(form).getResultIntent();
    }
}

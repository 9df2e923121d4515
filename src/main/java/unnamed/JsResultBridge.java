/*
 * Receives the result page's markup from JavaScript and turns it into a status message plus
 * matching key and value arrays on the activity. It then closes the activity, either after a
 * five-second delay through FinishActivityTask or at once when the page calls finishActivity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.webkit.JavascriptInterface;

final class JsResultBridge {

    final PaymentActivity2 activity;

    JsResultBridge(PaymentActivity2 paymentActivity2, Context context) {
        this.activity = paymentActivity2;
    }

    @JavascriptInterface
    public final void processHTML(String html) {
        System.out.println("processHTML");
        System.out.println("------------HTML RECEIVED--------" + html);
        // Newlines are removed so that a result split across lines still falls between the pipe
        // and the closing tag.
        String content = html.replace("\n", "");
        // The answer is the "|key=value|..." text that ends at the next closing h5 tag
        if (content.contains("|") && content.indexOf("</h5>", content.indexOf("|")) != -1) {
            // This flag is only set when a pipe-delimited result was found.
            TlsSocketFactory.progressShown = true;
            int startIndex = content.indexOf("|");
            int endIndex = content.indexOf("</h5>", startIndex);
            String formatted = content.substring(startIndex + 1, endIndex);
            System.out.println("----Formatted STR---- start index " + startIndex + " : end :" + endIndex + " :Str :  " + formatted);
            // For example, "<h5>|a=1|b=x=y</h5>" gives the substring "a=1|b=x=y", the pairs "a=1"
            // and "b=x=y", and then the keys a and b with the values 1 and x=y.
            String[] pairs = formatted.split("\\|");
            String[] keys = new String[pairs.length];
            String[] values = new String[pairs.length];

            // Each entry is "key=value" or just "key"; a value may itself hold "="
            for (int i = 0; i < pairs.length; ++i) {
                System.out.println("Response1 : " + pairs[i]);
                String[] parts = pairs[i].split("\\=", 2);
                // A pair without "=", such as "a", gets an empty value so that both arrays stay
                // the same length.
                if (parts.length == 1) {
                    keys[i] = parts[0];
                    values[i] = "";
                } else if (parts.length == 2) {
                    keys[i] = parts[0];
                    values[i] = parts[1];
                }
            }

            activity.responseKeys = keys;
            activity.responseValues = values;
        }

        // The status depends only on whether "success_00" appears anywhere in the page, whether or
        // not any pairs were parsed.
        if (content.indexOf("success_00") != -1) {
            activity.transactionStatus = "Transaction Successful!";
        } else {
            activity.transactionStatus = "Transaction Failed!";
        }

        (new Handler()).postDelayed(new FinishActivityTask(this), 5000L);
    }


    /**
     * Page JavaScript can call this to close the screen at once, with the same result Intent that
     * the delayed task builds.
     */
    @JavascriptInterface
    public final void finishActivity() {
        Intent intent = new Intent();
        intent.putExtra("status", this.activity.transactionStatus);
        if (this.activity.responseKeys != null && this.activity.responseValues != null) {
            intent.putExtra("responseKeyArray", this.activity.responseKeys);
            intent.putExtra("responseValueArray", this.activity.responseValues);
        }
        this.activity.parentActivity.setResult(Activity.RESULT_FIRST_USER, intent);
        this.activity.parentActivity.finish();
        this.activity.parentActivity.finishActivity(0);
    }

}

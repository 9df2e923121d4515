/*
 * Drives the payment WebView. It shows the shared progress dialog while a page loads and hides it
 * when loading ends. When a URL containing "/param" finishes, it injects script that passes the
 * page markup to processHTML on the interface registered as HTMLOUT. A load error ends the
 * activity at once, with the error text as its status.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class PaymentWebViewClient extends WebViewClient {

    private PaymentActivity2 activity;

    PaymentWebViewClient(PaymentActivity2 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Each link is loaded in this same WebView, so the flow never leaves for an outside
        // browser.
        view.loadUrl(url);
        return true;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        System.out.println("NB MyBrowser : onPageStarted");
        // The dialog is created on first use through showProgress; after that the existing dialog
        // is shown again only if it is hidden.
        if (TlsSocketFactory.progressDialog == null) {
            System.out.println("In null");
            TlsSocketFactory.showProgress(this.activity.parentActivity);
        } else {
            if (!TlsSocketFactory.progressDialog.isShowing()) {
                System.out.println("In show");
                TlsSocketFactory.progressDialog.show();
            }

            System.out.println("in.......");
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        if (TlsSocketFactory.progressDialog != null && TlsSocketFactory.progressDialog.isShowing()) {
            TlsSocketFactory.progressDialog.dismiss();
        }

        // This passes the activity's own WebView, not the view argument.
        super.onPageFinished(this.activity.webView, url);
        // Hand the result page's markup to the JavaScript bridge
        if (url.indexOf("/param") != -1) {
            // The inner HTML is wrapped in head tags before it is sent, and processHTML then
            // searches that text for the result.
            this.activity.webView.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
        }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (TlsSocketFactory.progressDialog != null && TlsSocketFactory.progressDialog.isShowing()) {
            TlsSocketFactory.progressDialog.dismiss();
        }

        Intent intent = new Intent();
        // The error description becomes the status, and no key or value arrays are attached.
        intent.putExtra("status", description);
        this.activity.parentActivity.setResult(Activity.RESULT_FIRST_USER, intent);
        this.activity.parentActivity.finish();
        this.activity.parentActivity.finishActivity(0);
    }
}

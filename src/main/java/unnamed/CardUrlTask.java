/*
 * Sends a card fund-transfer request off the UI thread, or a net-banking one when nbFlag is "YES",
 * then opens the returned payment page in a WebView. onPreExecute shows the shared progress
 * dialog. doInBackground calls fetchCardUrl, which posts the form, parses the XML reply and stores
 * four param key/value pairs on the host. onPostExecute dismisses the dialog and then either loads
 * those pairs as a query string or finishes the activity with the error message. Fields of the
 * PaymentActivity2 host are the only channel between the steps, and AsyncTask makes the background
 * writes visible to onPostExecute.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.net.URLEncoder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class CardUrlTask extends AsyncTask<Object, Object, Object> {

	private PaymentActivity2 host;

	public CardUrlTask(PaymentActivity2 host) {
		this.host = host;
	}

	protected final void onPreExecute() {
		System.out.println("GetCardUrlRequest onPreExecute");
		TlsSocketFactory.showProgress(host.activity);
		super.onPreExecute();
	}

	protected final Object doInBackground(Object[] params) {
		return fetchCardUrl();
	}

	protected final void onPostExecute(Object fetchResult) {
		Integer result = (Integer) fetchResult;
		System.out.println("GetCardUrlRequest onPostExecute");
		TlsSocketFactory.progressDialog.dismiss();
		if (result == 0) {
			host.activity.setContentView(host.activity.getResources().getIdentifier("nb_webview_screen", "layout", host.activity.getPackageName()));
			host.webView = (WebView) host.activity.findViewById(host.activity.getResources().getIdentifier("wv_nb_screen", "id", host.activity.getPackageName()));
			host.webView.setWebViewClient(new PaymentWebViewClient(host));
			host.webView.setWebChromeClient(new WebChromeClient());
			host.webView.getSettings().setLoadsImagesAutomatically(true);
			host.webView.requestFocusFromTouch();
			host.webView.getSettings().setJavaScriptEnabled(true);
			host.webView.getSettings().setDomStorageEnabled(true);
			host.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			// JsResultBridge is exposed to page scripts as the global HTMLOUT, which works only
			// because JavaScript was enabled above.
			host.webView.addJavascriptInterface(new JsResultBridge(host, host.activity), "HTMLOUT");			
			host.webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
			// Values are appended as trimmed from the response with no further encoding. A param
			// missing from the reply leaves its key and value fields at whatever they held before.
			host.webView.loadUrl(TlsSocketFactory.baseUrl + "paynetz/epi/fts?" + host.ttypeKey + "=" + host.ttypeValue + "&" + host.txnStageKey + "=" + host.txnStageValue + "&"
					+ host.tempTxnIdKey + "=" + host.tempTxnIdValue + "&" + host.tokenKey + "=" + host.tokenValue);

			System.out.println("Load::" + TlsSocketFactory.baseUrl + "paynetz/epi/fts?" + host.ttypeKey + "=" + host.ttypeValue + "&" + host.txnStageKey + "="
					+ host.txnStageValue + "&" + host.tempTxnIdKey + "=" + host.tempTxnIdValue + "&" + host.tokenKey + "=" + host.tokenValue);

		} else {
			Intent returnIntent = new Intent();
			// errorMessage holds either the raw reply starting with "Error" or an exception
			// message, and the exception message can be null.
			returnIntent.putExtra("status", host.errorMessage);
			host.activity.setResult(Activity.RESULT_FIRST_USER, returnIntent);
			host.activity.finish();
			host.activity.finishActivity(0);
		}
	}

	private Integer fetchCardUrl() {
		Integer result = 0;
		System.out.println("GetCardUrlRequest doInBackground");
		try {
			String url = TlsSocketFactory.baseUrl + "paynetz/epi/fts?";
			String ttype;
			// With nbFlag "YES", mdd is just cardType. Otherwise it pipe-joins prefix with
			// labelled parts, e.g. P|carddata=X|cardhname=Y|cardtype=CC|card=B, before encoding.
			if (host.nbFlag.equalsIgnoreCase("YES")) {
				ttype = "NBFundTransfer";
				host.mdd = host.cardType;
			} else {
				ttype = "CCFundTransfer";
				host.mdd = host.prefix + "|" + "carddata=" + host.encryptedCardData + "|" + "cardhname=" + host.cardHolderName + "|" + "cardtype=" + host.cardType + "|" + "card="
						+ host.cardBrand;
			}
			// mdd is URL-encoded here, the other form values as they are appended.
			host.mdd = URLEncoder.encode(host.mdd, "UTF-8");
			String data = "login=" + PaynetzHttp.encode(host.login) + "&pass=" + PaynetzHttp.encode(host.password) + "&ttype=" + ttype + "&prodid=" + PaynetzHttp.encode(host.productId)
					+ "&amt=" + PaynetzHttp.encode(host.amount) + "&txncurr=" + PaynetzHttp.encode(host.currency) + "&txnscamt=" + PaynetzHttp.encode(host.txnScAmount) + "&clientcode="
					+ PaynetzHttp.encode(host.clientCode) + "&txnid=" + PaynetzHttp.encode(host.txnId) + "&date=" + PaynetzHttp.encode(host.date) + "&custacc=" + PaynetzHttp.encode(host.custAcc)
					+ "&ru=" + PaynetzHttp.encode(host.returnUrl) + "&mdd=" + host.mdd;

			// Each optional field is sent only when non-null and non-empty, always after mdd, in
			// the order udf1 to udf4, udf9, mprod.
			if ((host.udf1 != null) && (!host.udf1.equalsIgnoreCase(""))) {
				data += "&udf1=" + PaynetzHttp.encode(host.udf1);
			}
			if ((host.udf2 != null) && (!host.udf2.equalsIgnoreCase(""))) {
				data += "&udf2=" + PaynetzHttp.encode(host.udf2);
			}
			if ((host.udf3 != null) && (!host.udf3.equalsIgnoreCase(""))) {
				data += "&udf3=" + PaynetzHttp.encode(host.udf3);
			}
			if ((host.udf4 != null) && (!host.udf4.equalsIgnoreCase(""))) {
				data += "&udf4=" + PaynetzHttp.encode(host.udf4);
			}
			if ((host.udf9 != null) && (!host.udf9.equalsIgnoreCase(""))) {
				data += "&udf9=" + PaynetzHttp.encode(host.udf9);
			}
			if ((host.mprod != null) && (!host.mprod.equalsIgnoreCase(""))) {
				data += "&mprod=" + PaynetzHttp.encode(host.mprod);
			}
			// Only the logged copy has the encoded password replaced by ****; the posted data
			// still carries it.
			System.out.println("URL :: " + data.replace("&pass=" + PaynetzHttp.encode(host.password), "&pass=****"));
			String response = PaynetzHttp.postForm(url, data);
			System.out.println("XML" + response);
			// A reply starting with "Error" counts as a failure without any XML parsing, and its
			// text becomes the status returned to the caller.
			if (response.startsWith("Error")) {
				host.errorMessage = response;
				result = 1;
				return result;
			}

			Document doc = PaynetzHttp.parseXml(response);

			// throws when the response has no url element
			doc.getElementsByTagName("url").item(0).getTextContent();

			NodeList nodeList = doc.getElementsByTagName("param");

			for (int i = 0; i < nodeList.getLength(); i++) {
				Element element = (Element) nodeList.item(i);
				String name = element.getAttribute("name");
				name = name.trim();
				// Names match case-insensitively but are stored as the trimmed name the server
				// sent, so the later query string keeps the server's spelling. Unknown params are
				// skipped, and a repeated name keeps its last value.
				if (name.equalsIgnoreCase("ttype")) {
					host.ttypeKey = name;
					host.ttypeValue = element.getTextContent().trim();
					continue;
				} else if (name.equalsIgnoreCase("tempTxnId")) {
					host.tempTxnIdKey = name;
					host.tempTxnIdValue = element.getTextContent().trim();
					continue;
				} else if (name.equalsIgnoreCase("token")) {
					host.tokenKey = name;
					host.tokenValue = element.getTextContent().trim();
					continue;
				} else if (name.equalsIgnoreCase("txnStage")) {
					host.txnStageKey = name;
					host.txnStageValue = element.getTextContent().trim();
				}
			}

		} catch (Exception ex) {
			// Any failure, whether network, parsing or a missing url element, becomes result 1
			// with its message in errorMessage.
			ex.printStackTrace();
			host.errorMessage = ex.getMessage();
			result = 1;
		}
		return result;
	}
}

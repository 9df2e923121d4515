/*
 * Validates the card form on click, encrypts the card details and starts CardUrlTask. The checks
 * run in this order: all fields present, at least 13 digits, isValidCardNumber, an expiry not in
 * the past for DC or CC cards that are not MAESTRO, and a CVV of at least 3 characters. The first
 * check that fails shows a Toast and stops.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.atom.ipg.data.security.SecureCardData;

import java.util.Calendar;

public final class PayClickListener implements View.OnClickListener {

	private PaymentActivity2 activity;

	public PayClickListener(PaymentActivity2 activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		int yearPosition = activity.yearSpinner.getSelectedItemPosition();
		int monthPosition = activity.monthSpinner.getSelectedItemPosition();
		activity.cardHolderName = activity.cardHolderNameField.getText().toString();
		activity.cardNumber = activity.cardNumberField.getText().toString();
		activity.cardNumber = activity.cardNumber.replaceAll(" ", "");

		// When the CVV field is hidden, as in the 19-digit MAESTRO case in CardNumberWatcher, the
		// fixed value 123 is used, which passes the empty and length checks below.
		if (activity.cvvField.getVisibility() == View.VISIBLE) {
			activity.cvv = activity.cvvField.getText().toString();
		} else {
			activity.cvv = "123";
		}

		// Both arrays are indexed by spinner position and must hold numeric strings, because the
		// expiry check parses them with Integer.parseInt.
		activity.expiryYear = activity.years[yearPosition];
		activity.expiryMonth = activity.months[monthPosition];

		if ((activity.cardHolderName.equalsIgnoreCase("")) || (activity.cardNumber.equalsIgnoreCase("")) || (activity.cvv.equalsIgnoreCase(""))) {
			Toast.makeText(activity.activity, "Please enter all details.", Toast.LENGTH_LONG).show();
		} else if (activity.cardNumber.length() < 13) {
			Toast.makeText(activity.activity, "Invalid Card Number.", Toast.LENGTH_LONG).show();
		} else if (!PaymentActivity2.isValidCardNumber(activity.cardNumber)) {
			Toast.makeText(activity.activity, "Please enter valid Card Number.", Toast.LENGTH_LONG).show();
		} else {
			Calendar c = Calendar.getInstance();

			int yr = c.get(Calendar.YEAR);
			// Calendar.MONTH counts from 0, hence the +1 to match the 1-based expiry month.
			int mnt = c.get(Calendar.MONTH) + 1;
			System.out.println("DATE : " + yr + " : " + mnt);
			// cardType and cardBrand must be non-null here. A year before the current one is
			// rejected. Within the current year, an earlier month is rejected: if the current
			// month is 6, month 5 fails and 6 passes.
			if ((activity.cardType.equalsIgnoreCase("DC") || activity.cardType.equalsIgnoreCase("CC")) && (!activity.cardBrand.equalsIgnoreCase("MAESTRO"))) {
				if (yr > Integer.parseInt(activity.expiryYear)) {
					Toast.makeText(activity.activity, "Expiry year should be greater than current", Toast.LENGTH_LONG).show();
					return;
				} else if (yr == Integer.parseInt(activity.expiryYear) && mnt > Integer.parseInt(activity.expiryMonth)) {
					if (mnt != Integer.parseInt(activity.expiryMonth)) {
						Toast.makeText(activity.activity, "Expiry month should be greater than current", Toast.LENGTH_LONG).show();
						return;
					}
				}
			}
			if (activity.cvv.length() < 3) {
				Toast.makeText(activity.activity, "Please enter valid CVV", Toast.LENGTH_LONG).show();
				return;
			}
			// An encryption failure stops here, so the task never runs without this card's data.
			try {
				InputMethodManager imm = (InputMethodManager) activity.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(activity.activity.getWindow().getDecorView().getWindowToken(), 0);
				// The plaintext is joined as number|cvv|year|month. Its encrypted form in
				// encryptedCardData becomes the carddata part of mdd in CardUrlTask.
				String data = activity.cardNumber + "|" + activity.cvv + "|" + activity.expiryYear + "|" + activity.expiryMonth;
				SecureCardData scard = new SecureCardData();
				activity.encryptedCardData = scard.encryptData(data);
			} catch (Exception e1) {
				e1.printStackTrace();
				Toast.makeText(activity.activity, "Card details could not be secured, please try again.", Toast.LENGTH_LONG).show();
				return;
			}
			new CardUrlTask(activity).execute();
		}
	}
}

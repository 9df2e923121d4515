/*
 * Formats card-number input into space-separated groups of four digits as the user types. For a DC
 * card of brand MAESTRO, it hides the CVV field, the month and year spinners and their labels once
 * the number without spaces reaches 19 digits, and shows them again otherwise.
 */
package unnamed;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

public final class CardNumberWatcher implements TextWatcher {

	private PaymentActivity2 activity;

	public CardNumberWatcher(PaymentActivity2 activity) {
		this.activity = activity;
	}

	public final void onTextChanged(CharSequence text, int start, int before, int count) {}

	public final void beforeTextChanged(CharSequence text, int start, int count, int after) {}


	public final void afterTextChanged(Editable editable) {
		// A length that is a multiple of 5 and ends in a space means the user deleted back over a
		// separator, so the space goes too: "1234 5" backspaced to "1234 " becomes "1234".
		if ((editable.length() > 0) && (editable.length() % 5 == 0) && (' ' == editable.charAt(editable.length() - 1))) {
			editable.delete(editable.length() - 1, editable.length());
		}
		if ((editable.length() > 0) && (editable.length() % 5 == 0)) {
			char last = editable.charAt(editable.length() - 1);
			// Typing the fifth character of a group, e.g. "12345", inserts a space before it to
			// give "1234 5"; the re-entered call sees length 6 and changes nothing. Once the text
			// already splits into five groups, no further spaces are added.
			if (Character.isDigit(last) && (TextUtils.split(editable.toString(), " ").length <= 4)) {
				editable.insert(editable.length() - 1, " ");
			}
		}
		
		
		if((activity.cardType != null) && activity.cardType.equalsIgnoreCase("DC") && (activity.cardBrand != null) && activity.cardBrand.equalsIgnoreCase("MAESTRO")){

			activity.cardNumber = activity.cardNumberField.getText().toString();
			activity.cardNumber = activity.cardNumber.replaceAll(" ", "");
			
			TextView tvMonth = (TextView) activity.activity.findViewById(activity.activity.getResources().getIdentifier("tt_spMonth", "id", activity.activity.getPackageName()));
			TextView tvYear = (TextView) activity.activity.findViewById(activity.activity.getResources().getIdentifier("tt_spYear", "id", activity.activity.getPackageName()));
			if(activity.cardNumber.length() == 19){
				activity.cvvField.setVisibility(View.GONE);
				activity.monthSpinner.setVisibility(View.GONE);
				activity.yearSpinner.setVisibility(View.GONE);
				tvMonth.setVisibility(View.GONE);
				tvYear.setVisibility(View.GONE);
			} else {
				activity.cvvField.setVisibility(View.VISIBLE);
				activity.monthSpinner.setVisibility(View.VISIBLE);
				activity.yearSpinner.setVisibility(View.VISIBLE);
				tvMonth.setVisibility(View.VISIBLE);
				tvYear.setVisibility(View.VISIBLE);
			}
		}
	}
}

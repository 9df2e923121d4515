package unnamed;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

/**
 * Groups the card number in blocks of four digits separated by spaces while typing.
 */
public final class CardNumberWatcher implements TextWatcher {

	private PaymentActivity2 activity;

	public CardNumberWatcher(PaymentActivity2 activity) {
		this.activity = activity;
	}

	public final void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {}

	public final void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {}


	public final void afterTextChanged(Editable paramEditable) {
		// A space at every fifth position is removed when it is the last character, so deleting
		// back over a separator works.
		if ((paramEditable.length() > 0) && (paramEditable.length() % 5 == 0) && (' ' == paramEditable.charAt(-1 + paramEditable.length()))) {
			paramEditable.delete(-1 + paramEditable.length(), paramEditable.length());
		}
		if ((paramEditable.length() > 0) && (paramEditable.length() % 5 == 0)) {
			char s = paramEditable.charAt(-1 + paramEditable.length());
			// Inserts before the fifth character, so "12345" becomes "1234 5"; the split limit
			// stops grouping after four groups.
			if (Character.isDigit(s) && (TextUtils.split((paramEditable.toString()), " ").length <= 4)) {
				paramEditable.insert(-1 + paramEditable.length(), " ");
			}
		}
		
		
		// For DC MAESTRO cards, a 19-digit number hides CVV and expiry fields; any other length
		// shows them.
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

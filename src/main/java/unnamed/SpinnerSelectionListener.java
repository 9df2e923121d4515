/*
 * Logs the position and item of each spinner selection to standard output and does nothing when
 * the selection is cleared.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {

	private PaymentActivity2 activity;

	SpinnerSelectionListener(PaymentActivity2 activity) {
		this.activity = activity;
	}

	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		System.out.println("SELECTED : " + position + " - " + parent.getItemAtPosition(position));
	}

	public final void onNothingSelected(AdapterView<?> parent) {}

}

package unnamed;

import android.view.View;
import android.widget.AdapterView;

/**
 * Logs spinner selections for PaymentActivity2; nothing selected is a no-op.
 */
final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {

	private PaymentActivity2 activity;

	SpinnerSelectionListener(PaymentActivity2 activity) {
		this.activity = activity;
	}

	public final void onItemSelected(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {
		System.out.println("SELECTED : " + paramInt + " - " + paramAdapterView.getItemAtPosition(paramInt));
	}

	public final void onNothingSelected(AdapterView<?> paramAdapterView) {}

}

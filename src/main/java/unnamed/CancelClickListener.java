/*
 * As a click handler, returns RESULT_FIRST_USER with an Intent whose "status" extra is
 * "Transaction Failed!" and finishes the Activity held in PaymentActivity2's activity field.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

public final class CancelClickListener implements View.OnClickListener {

	private PaymentActivity2 activity;

	public CancelClickListener(PaymentActivity2 activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("status", "Transaction Failed!");
		// The result has to be set before finish for the caller to receive it.
		this.activity.activity.setResult(Activity.RESULT_FIRST_USER, returnIntent);
		this.activity.activity.finish();
		this.activity.activity.finishActivity(0);
	}
}

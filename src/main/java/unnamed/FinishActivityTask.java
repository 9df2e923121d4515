/*
 * Closes the payment screen once the delay set up by the bridge runs out. It builds a result
 * Intent from the status and response arrays the bridge stored on the activity, returns it with
 * RESULT_FIRST_USER, and finishes the parent activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

final class FinishActivityTask implements Runnable {

    private JsResultBridge bridge;

    FinishActivityTask(JsResultBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public final void run() {
        Intent intent = new Intent();
        intent.putExtra("status", this.bridge.activity.transactionStatus);
        // The arrays are added only when both are non-null, so the caller may get the status
        // alone.
        if (this.bridge.activity.responseKeys != null && this.bridge.activity.responseValues != null) {
            intent.putExtra("responseKeyArray", this.bridge.activity.responseKeys);
            intent.putExtra("responseValueArray", this.bridge.activity.responseValues);
        }
        this.bridge.activity.parentActivity.setResult(Activity.RESULT_FIRST_USER, intent);
        this.bridge.activity.parentActivity.finish();
        this.bridge.activity.parentActivity.finishActivity(0);
    }
}

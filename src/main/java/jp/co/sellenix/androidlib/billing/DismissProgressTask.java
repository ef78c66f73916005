/*
 * Runnable that dismisses the poller's activity progress dialog, if one is set, and clears the
 * field afterwards.
 */
package jp.co.sellenix.androidlib.billing;

final class DismissProgressTask implements Runnable {
    final BillingPoller poller;

    DismissProgressTask(BillingPoller poller) {
        this.poller = poller;
    }

    public final void run() {
        if (poller.activity.progressDialog != null) {
            poller.activity.progressDialog.dismiss();
            poller.activity.progressDialog = null;
        }
    }
}

/*
 * Shows a non-cancelable spinner progress dialog on the poller's host, with text from a license
 * resource id. Any existing dialog is dismissed first, so the activity's single progressDialog
 * field never loses track of an open one. ProgressDismissListener clears the field when the dialog
 * closes.
 */
package jp.co.sellenix.androidlib.billing;

import android.app.ProgressDialog;

final class ShowProgressTask implements Runnable {
    final BillingPoller poller;

    ShowProgressTask(BillingPoller poller) {
        this.poller = poller;
    }

    public final void run() {
        String defaultMessage = (String)poller.host.getResources().getText(
                jp.co.sellenix.androidlib.license.ResourceIds.defaultMessageId);
        if (poller.activity.progressDialog != null) {
            poller.activity.progressDialog.dismiss();
            poller.activity.progressDialog = null;
        }
        poller.activity.progressDialog = new ProgressDialog(poller.host);
        // Missing resource text falls back to an empty message.
        poller.activity.progressDialog.setMessage(defaultMessage != null ? defaultMessage : "");
        poller.activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        poller.activity.progressDialog.setCancelable(false);
        poller.activity.progressDialog.setOnDismissListener(new ProgressDismissListener(this));
        poller.activity.progressDialog.show();
    }
}

/*
 * Clears waitingForUi whenever the download-result dialog is dismissed, by any route, so
 * runStartupCheck can continue past its result wait.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

final class RetryDismissListener implements DialogInterface.OnDismissListener {
    final ShowDownloadResultTask owner;

    RetryDismissListener(ShowDownloadResultTask owner) {
        this.owner = owner;
    }

    public final void onDismiss(DialogInterface iface) {
        owner.task.waitingForUi = false;
    }
}

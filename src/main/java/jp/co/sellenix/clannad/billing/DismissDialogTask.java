/*
 * Posted from BillingFlow.canLoad: dismisses and forgets the shared confirmation dialog if one is
 * held, then hides the activity's menu view, even when no dialog existed.
 */
package jp.co.sellenix.clannad.billing;

import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.androidlib.AppState;

final class DismissDialogTask implements Runnable {
    final BillingFlow owner;

    DismissDialogTask(BillingFlow owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (BillingFlow.dialog != null) {
            BillingFlow.dialog.dismiss();
        }
        BillingFlow.dialog = null;
        AdvActivity activity = (AdvActivity)AppState.activity;
        activity.hideMenu();
    }
}

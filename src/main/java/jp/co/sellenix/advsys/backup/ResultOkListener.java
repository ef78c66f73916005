/*
 * OK button of the success dialog: it only dismisses, and ResultDismissListener then ends the
 * worker's wait.
 */
package jp.co.sellenix.advsys.backup;

import android.content.DialogInterface;

final class ResultOkListener implements DialogInterface.OnClickListener {
    final ShowResultRunnable owner;
    ResultOkListener(final ShowResultRunnable parent) {
        owner = parent;
    }
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}

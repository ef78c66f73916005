/*
 * OK button of the space warning: it only dismisses, leaving SizeWarningDismissListener to end the
 * worker's wait.
 */
package jp.co.sellenix.advsys.backup;

import android.content.DialogInterface;

final class SizeWarningOkListener implements DialogInterface.OnClickListener {
    final ShowSizeWarningRunnable owner;
    SizeWarningOkListener(final ShowSizeWarningRunnable parent) {
        owner = parent;
    }
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}

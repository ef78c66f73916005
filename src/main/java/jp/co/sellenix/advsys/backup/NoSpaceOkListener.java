/*
 * OK button of the no-save-data warning: it only dismisses, leaving the release of the wait to
 * NoSpaceDismissListener.
 */
package jp.co.sellenix.advsys.backup;

import android.content.DialogInterface;

final class NoSpaceOkListener implements DialogInterface.OnClickListener {
    final ShowNoSpaceRunnable owner;
    NoSpaceOkListener(final ShowNoSpaceRunnable parent) {
        owner = parent;
    }
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}

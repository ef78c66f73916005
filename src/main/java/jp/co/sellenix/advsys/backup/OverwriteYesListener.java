/*
 * Yes button of the overwrite prompt: stores true in userConfirmed before dismissing, so the
 * worker goes on to write the zip at that path.
 */
package jp.co.sellenix.advsys.backup;

import android.content.DialogInterface;

final class OverwriteYesListener implements DialogInterface.OnClickListener {
    final ShowOverwriteRunnable owner;
    OverwriteYesListener(final ShowOverwriteRunnable parent) {
        owner = parent;
    }
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        owner.owner.userConfirmed = true;
        dialog.dismiss();
    }
}

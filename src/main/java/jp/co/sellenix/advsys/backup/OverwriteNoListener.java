/*
 * No button of the overwrite prompt: stores false in userConfirmed before dismissing, so the
 * worker ends the pass without writing the zip.
 */
package jp.co.sellenix.advsys.backup;

import android.content.DialogInterface;

final class OverwriteNoListener implements DialogInterface.OnClickListener {
    final ShowOverwriteRunnable owner;
    OverwriteNoListener(final ShowOverwriteRunnable parent) {
        owner = parent;
    }
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        owner.owner.userConfirmed = false;
        dialog.dismiss();
    }
}

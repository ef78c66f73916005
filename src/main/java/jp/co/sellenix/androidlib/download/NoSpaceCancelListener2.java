/*
 * Cancel handler for the dialog shown when free space is under 1 MiB: it releases the downloader
 * thread, then finishes the activity.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

final class NoSpaceCancelListener2 implements DialogInterface.OnCancelListener {
    final NoSpaceDialog2 owner;

    NoSpaceCancelListener2(NoSpaceDialog2 noSpaceDialog2) {
        this.owner = noSpaceDialog2;
    }

    public final void onCancel(DialogInterface dialog) {
        this.owner.owner.stopWaiting();
        this.owner.owner.activity.finish();
    }
}

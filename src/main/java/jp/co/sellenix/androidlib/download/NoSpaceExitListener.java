/*
 * Exit button handler for the no-space dialog: it releases the downloader thread through
 * stopWaiting, then finishes the owner's activity.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

final class NoSpaceExitListener implements DialogInterface.OnClickListener {
    final NoSpaceDialog2 owner;

    NoSpaceExitListener(NoSpaceDialog2 noSpaceDialog2) {
        this.owner = noSpaceDialog2;
    }

    public final void onClick(DialogInterface dialog, int whichButton) {
        this.owner.owner.stopWaiting();
        this.owner.owner.activity.finish();
    }
}

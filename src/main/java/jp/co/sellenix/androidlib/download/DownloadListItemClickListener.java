/*
 * Handles a pick in the download list dialog. It records the chosen index on the owner and its
 * manager, and takes the picked label as currentName. It then sets step 7, dismisses the dialog
 * and calls stopWaiting.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

import jp.co.sellenix.androidlib.util.Logger;

final class DownloadListItemClickListener implements DialogInterface.OnClickListener {
    private final CharSequence[] items;
    final DownloadListRunnable owner;

    DownloadListItemClickListener(DownloadListRunnable owner, CharSequence[] items) {
        this.owner = owner;
        this.items = items;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.owner.owner.selectedIndex = which;
        this.owner.owner.manager.setListIndex(this.owner.owner.selectedIndex);
        // The labels come from the caller, and each must be a String instance or this cast throws
        // ClassCastException.
        this.owner.owner.currentName = (String) this.items[which];
        Logger.error("mListFile " + this.owner.owner.manager.listFileName);
        this.owner.owner.step = 7;
        this.owner.owner.dialog.dismiss();
        this.owner.owner.stopWaiting();
    }
}

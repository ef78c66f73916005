/*
 * OK handler of the download-result dialog that does nothing itself; the button's automatic
 * dismiss runs RetryDismissListener.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

final class OkClickListener implements DialogInterface.OnClickListener {
    final ShowDownloadResultTask owner;

    OkClickListener(ShowDownloadResultTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}

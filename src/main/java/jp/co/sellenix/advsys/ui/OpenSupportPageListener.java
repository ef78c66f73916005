/*
 * Opens the checker's support URL in an external viewer when the support button is pressed.
 * ShowDialogTask adds this button only when that URL is non-empty.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import jp.co.sellenix.androidlib.AppState;

final class OpenSupportPageListener implements DialogInterface.OnClickListener {
    final ShowDialogTask owner;

    OpenSupportPageListener(ShowDialogTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // サポートページをブラウザで開く
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppState.activity.checker.getSupportUrl()));
        // Pressing the button also dismisses the dialog, and its dismiss listener then finishes
        // this activity.
        AppState.activity.startActivity(intent);
    }
}

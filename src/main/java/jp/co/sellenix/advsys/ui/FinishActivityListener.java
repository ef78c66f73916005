package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

final class FinishActivityListener implements DialogInterface.OnClickListener {
    final AdvActivity activity;

    FinishActivityListener(AdvActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int id) {
        // The dialog reference is cleared first, and only after that is activeActivity finished.
        dialog.dismiss();
        AdvActivity.onDialogClosed(activity);
        // アクティビティを終了させる
        activity.activeActivity.finish();
    }
}

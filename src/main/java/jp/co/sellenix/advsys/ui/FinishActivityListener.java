package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

final class FinishActivityListener implements DialogInterface.OnClickListener {
    final AdvActivity activity;

    FinishActivityListener(AdvActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int id) {
        // finishGame runs first, and only after it does parentActivity get finished.
        dialog.dismiss();
        activity.finishGame();
        // アクティビティを終了させる
        activity.parentActivity.finish();
    }
}

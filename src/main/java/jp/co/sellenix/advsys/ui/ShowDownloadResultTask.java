/*
 * Shows the result of the game data check in a cancelable dialog. The message is picked from
 * task.downloadResult and, for a cancel, also from allowRetry. RetryDismissListener clears
 * waitingForUi whether the user presses OK or cancels, and that release is what lets
 * runStartupCheck continue. The OK and cancel listeners add nothing.
 */
package jp.co.sellenix.advsys.ui;

import android.app.AlertDialog;
import android.content.res.Resources;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.ResourceIds;

final class ShowDownloadResultTask implements Runnable {

    final AdvSysTask task;

    ShowDownloadResultTask(AdvSysTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        // ダウンロード処理の処理結果をダイアログに表示させる
        Resources resc = AppState.appContext.getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(
                AppState.activity);
        builder.setTitle(resc.getText(ResourceIds.data_check_title));
        switch (task.downloadResult) {
            case OK:
                builder.setMessage(resc.getText(ResourceIds.data_check_ok));
                break;
            case NG:
                builder.setMessage(resc.getText(ResourceIds.data_check_ng));
                break;
            case Cancel:
                // Without retry a different cancel message is shown, because runStartupCheck then
                // stops start-up after this dialog.
                if (task.allowRetry) {
                    builder.setMessage(resc.getText(ResourceIds.data_check_cancel));
                } else {
                    builder.setMessage(resc.getText(ResourceIds.data_check_cancel_no_retry));
                }
                break;
            // Any other state, such as None, uses the same text as a retryable cancel.
            default:
                builder.setMessage(resc.getText(ResourceIds.data_check_cancel));
                break;
        }
        builder.setCancelable(true).setPositiveButton("OK", new OkClickListener(this))
                .setOnCancelListener(new CancelListener(this));
        AlertDialog alertDialog = builder.create();
        alertDialog.setOnDismissListener(new RetryDismissListener(this));
        alertDialog.show();
    }
}

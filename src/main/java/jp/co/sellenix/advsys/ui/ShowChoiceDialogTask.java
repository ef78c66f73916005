/*
 * Builds and shows, on the UI thread, a non-cancelable yes/no confirmation dialog whose title and
 * message come from resources. The buttons go to DismissAndResumeListener and ExitAppClickListener
 * with this task as their owner. The back key does not close the dialog, so the user must pick a
 * button. Unlike the error dialogs, this one is not stored in task.alertDialog.
 */
package jp.co.sellenix.advsys.ui;

import android.app.AlertDialog;
import android.content.res.Resources;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.ResourceIds;

final class ShowChoiceDialogTask implements Runnable {
    final AdvSysTask task;

    ShowChoiceDialogTask(AdvSysTask task) {
        this.task = task;
    }

    public final void run() {
        // UIスレッド上でダイアログの組み立て
        Resources resc = AppState.appContext.getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(
                AppState.activity);
        builder.setTitle(resc.getText(ResourceIds.confirm_dialog_title).toString());
        builder.setMessage(resc.getText(ResourceIds.confirm_dialog_message).toString());
        builder.setPositiveButton("はい", new DismissAndResumeListener(this));
        builder.setNegativeButton("いいえ", new ExitAppClickListener(this));
        builder.setCancelable(false);
        builder.show();
    }
}

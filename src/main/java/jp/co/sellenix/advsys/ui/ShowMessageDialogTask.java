/*
 * Shows the checker's message in a non-cancelable error dialog with a single end button. Like
 * ShowDialogTask, it first dismisses any dialog held in task.alertDialog and then stores the new
 * one there, so MessageOkListener can dismiss it. MessageDismissListener then clears the reference
 * and finishes the activity.
 */
package jp.co.sellenix.advsys.ui;

import android.app.AlertDialog;
import android.content.res.Resources;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.ResourceIds;

final class ShowMessageDialogTask implements Runnable {
    final AdvSysTask task;

    ShowMessageDialogTask(AdvSysTask task) {
        this.task = task;
    }

    public void run() {
        if (task.alertDialog != null) {
            task.alertDialog.dismiss();
            task.alertDialog = null;
            task.dialogShowing = true;
        }

        // UIスレッド上でダイアログの組み立て
        Resources resc = AppState.appContext.getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(
                AppState.activity);
        builder.setTitle(resc.getText(ResourceIds.error_dialog_title).toString());
        builder.setMessage(AppState.activity.checker.getMessage());
        builder.setPositiveButton("終了", new MessageOkListener(this));
        builder.setCancelable(false);
        task.alertDialog = builder.create();
        task.alertDialog.setOnDismissListener(new MessageDismissListener(this));
        task.alertDialog.show();
    }
}

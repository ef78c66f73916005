/*
 * Builds and shows, on the UI thread, the non-cancelable error dialog that ends the app. Any
 * dialog already held in task.alertDialog is dismissed first. The new one is stored there so
 * DismissDialogListener can dismiss it from the end button. Its dismiss listener finishes the
 * activity, so closing this dialog by any route ends it.
 */
package jp.co.sellenix.advsys.ui;

import android.app.AlertDialog;
import android.content.res.Resources;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.ResourceIds;

final class ShowDialogTask implements Runnable {

    final AdvSysTask task;
    private final int requestCode;

    ShowDialogTask(AdvSysTask task, int requestCode) {
        this.task = task;
        this.requestCode = requestCode;
    }

    public final void run() {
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
        builder.setPositiveButton("終了", new DismissDialogListener(this));

        // コード20592の場合はサポートページへのボタンも表示する
        if (requestCode == 20592) {
            builder.setMessage(AppState.activity.checker.getMessage());
            // The support button is added only when the checker's URL is non-empty.
            if (!"".equals(AppState.activity.checker.getSupportUrl())) {
                builder.setNegativeButton("サポートページ", new OpenSupportPageListener(this));
            }
        } else {
            builder.setMessage(resc.getText(ResourceIds.error_dialog_message).toString());
        }
        builder.setCancelable(false);
        task.alertDialog = builder.create();
        task.alertDialog.setOnDismissListener(new DialogDismissListener(this));
        task.alertDialog.show();
    }
}

/*
 * Main-thread task that replaces any open dialog with a result notice. For checker state 40 or 30,
 * it finishes the activity at once if the message is empty. Otherwise it shows the message with OK
 * and an optional support button, and finishes the activity on dismiss. For billing state 20592,
 * it does the same with the provider's message and URL. Any other state leaves no dialog.
 */
package jp.co.sellenix.androidlib.license;

import android.app.AlertDialog;

final class ShowResultDialogTask implements Runnable {
	final CheckerThread thread;

	ShowResultDialogTask(CheckerThread thread) {
		this.thread = thread;
	}

	public final void run() {
		// 表示しているダイアログを消す
		if (thread.activity.dialog != null) {
			thread.activity.dialog.dismiss();
			thread.activity.dialog = null;
		}
		if (thread.activity.checker.getState() == 40
				|| thread.activity.checker.getState() == 30) {
			// メッセージが無い場合はそのまま終了
			if ("".equals(thread.activity.checker.getMessage())) {
				thread.activity.activity.finish();
			} else {
				// 接続失敗メッセージが入っている場合は通知となる
				AlertDialog.Builder builder = new AlertDialog.Builder(thread.activity.activity);
				builder.setMessage(thread.activity.checker.getMessage());
				// Not cancelable, so only a button closes it, and every close finishes the
				// activity through the dismiss listener.
				builder.setCancelable(false);
				builder.setPositiveButton("OK", new OkDoNothingListener(this));
				// サポートページのリンク先が指定されている場合
				if (!"".equals(thread.activity.checker.getSupportUrl())) {
					builder
							.setNegativeButton(
									"サポートページ",
									new OpenSupportUrlListener(this));
				}
				// Stored on the activity so that onDestroy or the next run can dismiss it.
				thread.activity.dialog = builder.create();
				// 表示後の処理(アクティビティ終了)を行う
				thread.activity.dialog.setOnDismissListener(new FinishOnDismissListener(this));
				thread.activity.dialog.show();
			}
		} else if (thread.activity.billingProvider != null
				&& thread.activity.billingProvider.getState() == 20592) {
			AlertDialog.Builder builder = new AlertDialog.Builder(thread.activity.activity);
			builder.setMessage(thread.activity.billingProvider.getMessage());
			builder.setCancelable(false);
			builder.setPositiveButton("OK", new OkDismissListener(this));
			// サポートページのリンク先が指定されている場合
			if (!"".equals(thread.activity.billingProvider.getUrl())) {
				builder
						.setNegativeButton(
								"サポートページ",
								new OpenRetryUrlListener(this));
			}
			thread.activity.dialog = builder.create();
			// 表示後の処理(アクティビティ終了)を行う
			thread.activity.dialog
					.setOnDismissListener(new ExitOnDismissListener(this));
			thread.activity.dialog.show();
		}
	}
}

/*
 * Runs an MD5 check of a file list on an AsyncTask, shows a horizontal progress dialog and reports
 * a CheckState to a ResultListener. onPreExecute builds an Md5Checker from the supplied "path:md5"
 * entries, or from string resources, and shows the dialog. doInBackground starts the checker and
 * polls its progress every 100 ms. onPostExecute or onCancelled then run cleanup, which closes the
 * dialog, stops the checker and notifies the listener. Cancelling the dialog, or dismissing it
 * while the state is InProcess, cancels the task. setCallback must be called before the task
 * finishes, or no result is delivered.
 */
package jp.co.sellenix.androidlib.util.checksum;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.ResourceIds;
import jp.co.sellenix.androidlib.c.PathSanitizer;
import jp.co.sellenix.androidlib.util.Logger;

/**
 * MD5チェックをプログレスダイアログ付きで実行するAsyncTask<br>
 * 結果はResultListenerに通知する
 *
 */
public final class Md5CheckTask extends AsyncTask
		implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {

	/**
	 * isABEND becomes the checker's abendCheck flag. md5Entries may be null, and then the entries
	 * come from the check_md5_01..11 string resources.
	 */
	public Md5CheckTask(Context activity, boolean isABEND, String[] md5Entries) {
		super();
		this.context = activity;
		this.abendCheck = isABEND;
		this.md5Entries = md5Entries;
	} // Md5CheckTask()

	/*
	 * MD5チェック用
	 */
	private CheckState state = CheckState.None;
	private ProgressDialog progressDialog = null;
	private Md5Checker checker = null;
	private Context context = null;
	private boolean abendCheck = true;
	private ResultListener callback = null;
	private String[] md5Entries = null;

	/**
	 * MD5チェックタスク完了処理<br>
	 * ダイアログを閉じ、チェッカーを停止し、結果を通知する
	 */
	private void cleanup() {
		// Each resource is nulled after use, so the listener is notified at most once per
		// setCallback.
		if (null != this.progressDialog && this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
			this.progressDialog = null;
		}
		if (null != this.checker) {
			this.checker.stop();
			this.checker = null;
		}
		if (null != this.callback) {
			// State is already OK, NG or Cancel here, so the onDismiss fired by the dismiss above
			// does not cancel the task.
			this.callback.onResult(this.state);
			this.callback = null;
		}
		if (null != this.md5Entries) {
			this.md5Entries = null;
		}
	} // cleanup()

	private Boolean runCheck() {
		// A null checker means nothing to verify (no context or no entries), and that counts as OK
		// without starting any thread.
		if (null == this.checker) {
			Logger.debug("TaskCheckMD5::doInBackground() : MD5チェック処理を行う必要が無いようなので即刻抜ける");
			this.state = CheckState.OK;
			return Boolean.TRUE;
		} else {
			this.checker.start();

			try {
				// Each 100 ms tick pushes the checker's percent to onProgressUpdate. An interrupt
				// ends polling early and falls through to the checks below.
				while (!this.isCancelled() && this.checker.isRunning()) {
					Thread.sleep(100);
					this.publishProgress(new Integer[] { Integer.valueOf(this.checker
							.getProgressPercent()) });
				} // while
			} catch (InterruptedException ex) {
				if (AppState.debugMode)
					ex.printStackTrace();
			}

			// A checker still running here means polling ended by cancellation or interrupt, so it
			// is stopped. Otherwise it finished, and the bar is forced to 100.
			if (this.checker.isRunning()) {
				// 中断要求でループぬけたケース
				Logger.debug("TaskCheckMD5::doInBackground() : MD5チェック処理は中断されました");
				this.checker.stop();
			} else {
				// チェッカーが自力で停止した ケース
				// totalSizeがゼロのケースも考えられる
				Logger.debug("TaskCheckMD5::doInBackground() : MD5チェック処理は完了しました(結果が正しいとはこの時点では分かりません)");
				this.publishProgress(new Integer[] { Integer.valueOf(100) });
			} // if

			// Cancellation takes precedence over the entry results. Otherwise a single failed
			// entry makes the state NG.
			if (this.isCancelled()) {
				this.state = CheckState.Cancel;
			} else {
				if (this.checker.allEntriesOk()) {
					this.state = CheckState.OK;
				} else {
					// 自然終了 かつ 破損ありの通知
					this.state = CheckState.NG;

					// デバッグ時; 破損したファイルを出力
					if (AppState.debugMode) {
						final Md5Checker tmpChecker = this.checker;
						final int count = tmpChecker.getEntryCount();
						for (int i = 0; i < count; i++) {
							if (!tmpChecker.isEntryOk(i)) {
								// Positions are logged one-based, so entry 0 is reported as the
								// first.
								Logger.error("[" + (i + 1) + "番目]"
										+ "ファイル破損[" + tmpChecker.getEntry(i).path
										+ "]");
							}
						} // for
					} // if
				} // if
			} // if

			return Boolean.TRUE;
		} // if
	} // runCheck()

	/**
	 * チェック結果の通知先を設定する
	 *
	 * @param receiver
	 *
	 */
	public final void setCallback(final ResultListener receiver) {
		this.callback = receiver;
	}

	/************************************************************
	 * タスク処理 開始 ほか override メソッド
	 *
	 ************************************************************/
	/**
	 * タスク実行<br>
	 *
	 */
	@Override
	protected final Object doInBackground(final Object... params) {
		return this.runCheck();
	} // doInBackground()

	/**
	 * プログレスダイアログキャンセル<br>
	 * タスクをキャンセルする
	 *
	 * @param dialog
	 *
	 */
	@Override
	public final void onCancel(final DialogInterface dialog) {
		Logger.debug("TaskCheckMD5::onCancel()　：　MD5チェックのプログレスバーダイアログのキャンセル");
		// cancel(true) also interrupts the background thread, which ends the sleep in runCheck's
		// polling loop.
		this.cancel(true);
	}

	/**
	 * タスクキャンセル<br>
	 *
	 */
	@Override
	protected final void onCancelled() {
		Logger.debug("TaskCheckMD5::onCancelled()");
		// Android calls this instead of onPostExecute after cancel, so the Cancel result is
		// delivered from here.
		this.state = CheckState.Cancel;
		this.cleanup();
	} // onCancelled()

	/**
	 * プログレスダイアログが閉じられたとき<br>
	 *
	 */
	@Override
	public final void onDismiss(final DialogInterface dialog) {
		Logger.debug("TaskCheckMD5::onDismiss()　：　MD5チェックの"
				+ "プログレスバーダイアログが閉じた");

		// Only a dismissal while still InProcess is treated as a user cancel. Dismissals from
		// cleanup arrive after the state is final and are ignored.
		if (CheckState.InProcess == this.state) {
			if (!this.isCancelled()) {
				// 処理中にダイアログが閉じたならキャンセル扱いにする
				this.onCancel(dialog);
			}
		}
	} // onDismiss()

	/**
	 * タスク完了処理<br>
	 * 最終的にタスク終了時に実行<br>
	 *
	 * @param result
	 *
	 */
	@Override
	protected final void onPostExecute(final Object result) {
		Logger.debug("TaskCheckMD5::onPostExecute()");
		this.cleanup();
	} // onPostExecute(Object)

	@Override
	protected final void onPreExecute() {
		/*
		 * 前回のチェッカーとダイアログを片付ける
		 */
		if (null != this.checker) {
			this.checker.stop();
		}
		this.checker = null;
		if (null != this.progressDialog) {
			this.progressDialog.dismiss();
		}
		this.progressDialog = null;

		// Set before the dialog is shown, so its dismiss listener sees InProcess from the start.
		this.state = CheckState.InProcess;

		//
		// MD5チェッカーのセットアップから準備
		//
		this.checker = getCheckThread();
		// With a null checker no dialog is created, so runCheck reports OK and any progress
		// updates are dropped.
		if (null == this.checker) {
			// MD5 チェック対象なし
			this.progressDialog = null;
			Logger.debug("TaskCheckMD5::onPreExecute() : MD5チェック"
					+ "処理を行うファイルリストがstring.xmlに記述されていませんでした");
		} else {
			this.progressDialog = new ProgressDialog(this.context);
			this.progressDialog.setTitle("ゲームデータをチェック中です");
			this.progressDialog.setMessage("");
			this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// The back key can cancel the dialog, but a touch outside it cannot. Cancel routes to
			// onCancel and dismiss routes to onDismiss.
			this.progressDialog.setCancelable(true);
			this.progressDialog.setOnCancelListener(this);
			this.progressDialog.setOnDismissListener(this);

			// A max of 100 matches the percent values that runCheck publishes.
			this.progressDialog.setMax(100);
			this.progressDialog.setProgress(0);

			this.progressDialog.setCanceledOnTouchOutside(false);
			this.progressDialog.show();
			Logger.debug("TaskCheckMD5::onPreExecute() : MD5チェック処理を開始します");
		} // if
	} // onPreExecute()

	/**
	 * チェックの進捗状況をプログレスダイアログに伝達
	 *
	 */
	@Override
	protected final void onProgressUpdate(final Object... values) {
		// The cast holds because runCheck always passes an Integer[] to publishProgress, and that
		// array becomes the varargs array.
		final Integer[] integers = (Integer[]) values;
		if (null != this.progressDialog) {
			// %で進捗表示させる
			this.progressDialog.setProgress(integers[0].intValue());
		}
	} // onProgressUpdate(Object...)

	/************************************************************
	 * タスク処理 終了
	 *
	 ************************************************************/

	/**
	 * MD5チェック対象を設定したチェッカーを作成する<br>
	 * 対象が無いときはnull
	 */
	private Md5Checker getCheckThread() {
		// Both sources are read only up to the first null or blank entry, and later entries are
		// ignored.
		String[] checkMd5s = this.md5Entries;
		if (null == this.context) {
			Logger.error("TaskCheckMD5::getCheckThread() : "
					+ "コンテキストが取得できないので、MD5チェック"
					+ "情報が取得できませんでした。");
			return null;
		}

		int mdNum = 0;
		if (null != checkMd5s) {
			// 新機能 list.txt の MD5をセットアップ;
			int len = checkMd5s.length;
			// Counts leading non-blank entries. For example, {"a:1", "", "b:2"} gives mdNum 1.
			while (mdNum < len && (null != checkMd5s[mdNum])
					&& checkMd5s[mdNum].trim().length() > 0) {
				mdNum++;
			} // while
			if (mdNum <= 0) {
				Logger.debug("TaskCheckMD5::getCheckThread() : "
						+ "新機能list.txt の　check_md5_??のキーに設定値が"
						+ "無かったので、MD5チェック処理は行いません。");
				return null;
			}

		} else {
			int[] checkMd5IdsNew = {
					ResourceIds.check_md5_01, ResourceIds.check_md5_02, ResourceIds.check_md5_03, ResourceIds.check_md5_04,
					ResourceIds.check_md5_05, ResourceIds.check_md5_06, ResourceIds.check_md5_07, ResourceIds.check_md5_08,
					ResourceIds.check_md5_09, ResourceIds.check_md5_10,
					ResourceIds.check_md5_11
			};
			int len = checkMd5IdsNew.length;
			if (len > 0) {
				checkMd5s = new String[len];
				// The resource values are stored into md5Entries, which cleanup later clears.
				this.md5Entries = checkMd5s;
				while (mdNum < len) {
					// Each resource string is trimmed, and the first empty one ends the list.
					checkMd5s[mdNum] = //
							((String) context.getResources().getText(checkMd5IdsNew[mdNum])) //
									.trim();
					if ((null != checkMd5s[mdNum])
							&& checkMd5s[mdNum].trim().length() > 0) {
						mdNum++;
					} else {
						break;
					}
				} // while
			} // if
			if (mdNum <= 0) {
				Logger.debug("TaskCheckMD5::getCheckThread() : "
						+ "string.xmlのcheck_md5_??のキーに設定値が"
						+ "無かったので、MD5チェック処理は行いません。");
				return null;
			}
		} // if

		final Md5Checker checker = new Md5Checker(this.context, this.abendCheck);

		// * MD5監視をセット
		for (int i = 0; i < mdNum; i++) {
			// Splits at the last colon, so the path itself may contain colons. For example,
			// "data/a.bin : 0a1b" gives path "data/a.bin", joined under AppState.sdDataPath, and
			// MD5 "0a1b".
			int betIndex = checkMd5s[i].lastIndexOf(":");
			if (betIndex < 0) {
				Logger.error("string.xmlのcheck_md5_??の設定に誤りがあります["
						+ checkMd5s[i] + "]");
				// Entries without a colon are skipped. If every entry is skipped, the checker has
				// no entries, reports 100% and passes allEntriesOk.
				continue;
			}
			String pathStr = PathSanitizer.join(AppState.sdDataPath,
					checkMd5s[i].substring(0, betIndex).trim());
			String md5Str = checkMd5s[i].substring(betIndex + 1,
					checkMd5s[i].length()).trim();
			checker.addFile2(pathStr, md5Str);
			Logger.debug("MD5値チェック[" + pathStr + "]=[" + md5Str
					+ "]");
		} // for
		return checker;
	} // getCheckThread()

} // class

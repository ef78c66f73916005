/*
 * Worker that waits for the spinner, then repeatedly posts RetryCheckTask and polls every 33 ms
 * until busy clears, while the state is below 30 and not -1 and no stop is requested. It then
 * posts the toast and result-dialog tasks and, if license and billing both pass, replays each
 * callback whose denied flag is set. All UI work goes through the activity's handler.
 */
package jp.co.sellenix.androidlib.license;

final class CheckerThread extends Thread {
	final CheckerActivity activity;
	CheckerThread(CheckerActivity a) {
		super();
		activity = a;
	}

	@Override
	public final void run() {
		// Reset at start so that a stop requested for an earlier thread does not end this one.
		activity.stopRequested = false;
		// 簡単なプログレスダイアログの表示
		if (activity.context != null	&& activity.checker.progressDialog == null) {
			// メインスレッドに設定させる
			activity.handler.post(new ShowProgressTask(this));
			while (!activity.checker.isProgressShowing()		// 設定された＋
					&& !activity.stopRequested) {				// スレッド停止要求無し
				yield();
				try {
					sleep(33);
				}
				catch (InterruptedException e) {
				}
			}
		}
		// 再チェックのループ
		while (activity.checker.getState() < 30 && !activity.stopRequested && activity.checker.getState() != -1) {
			// 再チェック中の排他フラグ
			activity.checker.busy = true;
			// チェック実行をメインスレッドに通知
			activity.handler.post(new RetryCheckTask(this));
			// 排他処理開始（メインスレッドでの処理完了を待つ）
			while (activity.checker.busy) {
				// check() or RetryCheckTask clears busy on the main thread; until then this polls
				// every 33 ms.
				yield();
				try {
					sleep(33);
				}
				catch (InterruptedException e) {
				}
			}
		}
		
		// デバッグログの表示(トースト通知)を行う
		activity.handler.post(new ShowToastTask(this));
		// 結果通知ダイアログを表示
		activity.handler.post(new ShowResultDialogTask(this));
		// スレッド停止要求がきた場合はそのまま中断する
		if (activity.stopRequested || activity.checker.getState() <= 30) {
			// ライセンスエラーの場合は当然ながら以降の全てのコールバッグを行わない
			activity.savedState = null;
			// A state of 30 or below, for example 30 from ServerCallback.c or an unfinished 1,
			// counts as failure here, so all deferred state is dropped and nothing is replayed.
			// State 40 passes this test.
			activity.pendingIntent = null;
			activity.deniedOnCreate = false;
			activity.deniedOnStart = false;
			activity.deniedOnNewIntent = false;
			activity.deniedOnResume = false;
			return;
		}
		if (activity.billingProvider != null
				&& activity.billingProvider.getState() == 20592) {
			// ライセンスエラーの場合は当然ながら以降の全てのコールバッグを行わない
			activity.savedState = null;
			// Billing state 20592 also drops every deferred callback; ShowResultDialogTask shows
			// the billing dialog for it.
			activity.pendingIntent = null;
			activity.deniedOnCreate = false;
			activity.deniedOnStart = false;
			activity.deniedOnNewIntent = false;
			activity.deniedOnResume = false;
			return;

		}
		// ライセンスOKの場合---------------------------------------------------------------------
		// 直後の呼び出し通知
		if (activity.deniedOnCreate) {
			// LicensedCallbackTask runs onLicensed on the main thread and then clears savedState.
			activity.handler.post(new LicensedCallbackTask(this));
		}
		if (activity.checker.getState() == 50) {
			activity.checker.getSignature();
			LicenseChecker.getDefaultState();
			// 直前の呼び出し通知
			activity.handler.post(new NotLicensedTask(this));
		}
		// 再度呼び出されている場合------------------------------------------------------------------------
		if (activity.deniedOnNewIntent) {
			// 割り込み直後通知を呼ぶ
			activity.handler.post(new IntentCallbackTask(this));
		}
		// フォーカスを受けた直後----------------------------------------------------------------
		if (activity.deniedOnStart) {
			// The main queue receives, in order, onLicensed, onNotLicensed, the intent hook,
			// onStartAllowed, then onResumeAllowed.
			activity.handler.post(new ShowTask(this));
		}
		// フォーカス復帰/凍結後の認証が済みの場合----------------------------------------------
		if (activity.deniedOnResume) {
			// フォーカス復帰/凍結通知を呼び出し
			activity.handler.post(new ResumeCallbackTask(this));
		}
	}
}

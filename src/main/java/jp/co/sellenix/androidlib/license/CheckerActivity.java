/*
 * Base activity whose lifecycle callbacks wait on a LicenseChecker that a subclass must assign
 * before onCreate. onCreate, onNewIntent, onStart and onResume ask the checker whether to proceed.
 * When the checker says no, they set a denied flag and keep the Bundle or Intent, and a
 * CheckerThread posts retries through handler and later replays the deferred callbacks. An
 * optional BillingProvider runs on its own BillingThread, and onDestroy stops both threads before
 * releasing the checker and provider.
 */
package jp.co.sellenix.androidlib.license;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import jp.co.sellenix.androidlib.billing.BillingProvider;
import jp.co.sellenix.androidlib.billing.BillingThread;

public abstract class CheckerActivity extends Activity {
	private Thread checkerThread;
	Context context;
	public Activity activity;
	public LicenseChecker checker;
	public BillingProvider billingProvider;
	public BillingThread billingThread;
	Handler handler;
	/**
	 * CheckerThread polls this from its own thread to leave its wait loops; onDestroy and onStop
	 * set it.
	 */
	volatile boolean stopRequested;

	Bundle savedState;         //!< onCreateでライセンス未確認時に受けたBundleの保存用
	Intent pendingIntent;      //!< onNewIntentでライセンス未確認時に受けたIntentの保存用

	boolean deniedOnCreate;    //!< onCreate時にライセンス未確認だった場合true
	boolean deniedOnNewIntent; //!< onNewIntent時にライセンス未確認だった場合true
	boolean deniedOnStart;     //!< onStart時にライセンス未確認だった場合true
	boolean deniedOnResume;    //!< onResume時にライセンス未確認だった場合true

	public AlertDialog dialog;
	public Object lock;

	public CheckerActivity() {
		super();
		// Handler() binds to the looper of the thread that constructs the activity; CheckerThread
		// posts every UI task through it.
		handler = new Handler();
		checker= null;
		billingProvider = null;
		billingThread=null;
		checkerThread = null;
		stopRequested = false;
		savedState = null;
		pendingIntent = null;
		deniedOnCreate = false;
		deniedOnNewIntent = false;
		deniedOnStart = false;
		deniedOnResume = false;
		activity = null;
		context = null;
		dialog = null;
		lock = new Object();
	}

	private void startChecker() {
		// Status 240 only logs a warning; the thread is started regardless.
		if (checker.getStatus() == 240) {
			Log.e("PROT","================================================================");
			Log.e("PROT","LicenseCheckerでイベント用のタイプが使用されています イベント以外)");
			Log.e("PROT","では使用できないチェッカーです　通過を許可[ "+LicenseChecker.eventMode+" ])");
			Log.e("PROT","================================================================");
		}
		// チェックスレッド起動
		if (checkerThread == null) {
			// Only one thread runs at a time, because this field is cleared only in onDestroy and
			// onStop. A stopped state of -1 is reset to 0 so the retry loop can run again.
			checker.resetState();
			checkerThread = new CheckerThread(this);
			checkerThread.start();
		}
	}

	/**
	 * @brief Activity処理直後の呼び出し通知.
	 * @note オーバーライドして使用する.
	 */
	protected void onLicensed() {
	}

	/**
	 * @brief Activity処理直前の呼び出し通知.
	 * @note オーバーライドして使用する.
	 */
	protected abstract void onNotLicensed();

	/**
	 * @brief onStart時にライセンス未確認だった場合、確認後に呼ばれる.
	 * @note オーバーライドして使用する.
	 */
	protected void onStartAllowed() {
	}

	/**
	 * @brief Activity処理割り込みの直後に呼ばれる.
	 * @note オーバーライドして使用する.
	 */
	protected static void onPendingIntent() {
	}

	/**
	 * @brief Activity可能状態通知.
	 * @note オーバーライドして使用する.
	 */
	protected void onResumeAllowed() {
	}

	/**
	 * @brief 破棄時の呼び出し通知.
	 * @note オーバーライドして使用する.
	 */
	protected void onDestroyCleanup() {
	}

	/**
	 * @brief フォーカスが外れる直前の呼び出し通知.
	 * @note オーバーライドして使用する.
	 */
	protected void onPauseChecker() {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context = this;
		activity = this;



		// A subclass must assign checker before calling super.onCreate; otherwise this throws
		// before the framework's onCreate runs.
		if (checker == null) {
			throw new RuntimeException("Activity::checker=null(onCreate)");
		}
		super.onCreate(savedInstanceState);
		checker.setContext(context);
		if (checker.checkActivity(this)) {
			onLicensed();
			savedState = null;	//!< ライセンスOKの場合は破棄
		}
		else {
			deniedOnCreate = true;
			// Kept until LicensedCallbackTask replays onLicensed and clears it.
			savedState = savedInstanceState;
		}
		// Started on both branches, so a check also runs when the activity is already licensed.
		startChecker();



		if(billingProvider != null){
			// The billing thread starts only when startBilling succeeds; otherwise only an error
			// is logged.
			if(!billingProvider.startBilling()){
				Log.e("Checker","むアプリ内課金がサポートされていないぞ");
			}else{
				billingThread = new BillingThread(activity,billingProvider);
				billingThread.start();

			}
		}

	}

	@Override
	protected void onDestroy() {
		// The order is: stop and join the checker thread, hide the spinner, dismiss the dialog,
		// stop the billing thread, run onDestroyCleanup, and only then release the provider and
		// checker, so the hook still sees them.
		if (checkerThread != null) {
			stopRequested = true;
			try {
				checkerThread.join();
			}
			catch (InterruptedException e) {
			}
			checkerThread = null;
		}
		if (checker != null) {
			checker.hideProgress();
		}
		if (dialog!=null){
			dialog.dismiss();
			dialog=null;
		}

		if(billingThread!= null){
			// running acts as BillingThread's stop flag; the join then waits for the thread to
			// end.
			billingThread.running=false;
			try {
				billingThread.join();
			}
			catch (InterruptedException e) {
			}
			billingThread=null;
		}
		onDestroyCleanup();
		if(billingProvider!= null){
			billingProvider.release();
			billingProvider=null;
		}
		if (checker != null) {
			checker.releaseResources();
			checker = null;
		}
		super.onDestroy();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		context = this;
		if (checker == null) {
			throw new RuntimeException("Activity::checker=null(onNewIntent)");
		}
		// 保留中の開始/復帰通知をリセット
		deniedOnStart = false;
		// Cleared so that a start or resume denied before this intent is not replayed.
		deniedOnResume = false;
		super.onNewIntent(intent);
		// Only an accepted intent reaches the provider; a rejected one waits in pendingIntent
		// until IntentCallbackTask clears it.
		if (checker.checkIntent(intent)) {
			deniedOnNewIntent = false;
			if(billingProvider != null){
				billingProvider.handleIntent(intent);
			}
		}
		else {
			deniedOnNewIntent = true;
			pendingIntent = intent;	//!< ライセンスNGの場合のみ保存
		}
		startChecker();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onPause() {
		super.onPause();
		//!< onPauseフォーカスが外れる前に呼びだし
		checker.canStartChecking();
		onPauseChecker();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 再開チェック済の場合
		if (checker.isOnlineReady()) {
			deniedOnResume = false;
			// フォーカス復帰/凍結通知を呼び出し
			onResumeAllowed();
		}
		else {
			// CheckerThread posts ResumeCallbackTask for this once the check passes.
			deniedOnResume = true;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// フォーカス取得開始後の認証が済みの場合-----------------------------------------------
		if (checker.canUseNormally()) {
			deniedOnStart = false;
			if(billingProvider != null){
				billingProvider.pause();
			}
		}
		else {
			// CheckerThread posts ShowTask, which calls onStartAllowed, once the check passes.
			deniedOnStart = true;
		}
	}

	/**
	 * フォーカスが外れた後の呼び出し通知.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		checker.canResumeChecking();
		if(billingProvider != null){
			billingProvider.resume();
		}
		// -1 marks a stopped check. The thread is joined and the spinner hidden, and the next
		// startChecker resets the state to 0.
		if (checker.state == -1) {
			// チェックを終了させる
			if (checkerThread != null) {
				stopRequested = true;
				try {
					checkerThread.join();
				}
				catch (InterruptedException e) {
				}
				checkerThread = null;
			}
			checker.hideProgress();
		}
	}
}

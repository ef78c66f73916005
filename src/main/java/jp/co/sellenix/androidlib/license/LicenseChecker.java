/*
 * Base for the license checks used by CheckerActivity. It holds an int state that subclasses
 * advance, a busy flag that CheckerThread waits on, a message and support URL for the result
 * dialog, and a cancellable spinner. The constructor runs init, which by default reads the package
 * signature and appends notes to debugLog, and then sets state to 0. The checker is its own
 * dismiss listener, so progressDialog is cleared when the user cancels the spinner.
 */
package jp.co.sellenix.androidlib.license;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class LicenseChecker implements DialogInterface.OnDismissListener {
	/**
	 * 設定値-------------------------------------------------------------------------.
	 */
	protected static boolean eventMode = false; //!< イベントモードのフラグ

	/**
	 * メンバー変数------------------------------------------------------------------.
	 */
	protected Context context = null;

	/**
	 * Below 30 means still checking; 30 or more passes the subclass gates; -1 means stopped.
	 */
	protected int state = 0;

	/**
	 * CheckerThread sets this before each posted retry and spins until check() or RetryCheckTask
	 * clears it.
	 */
	public boolean busy = false;// 排他フラグ

	/**
	 * ShowToastTask shows this as a long toast when it is not empty.
	 */
	public String debugLog = new String();
	public String message = new String();
	protected String supportUrl = new String("");

	/**
	 * Filled by checkPackage; stays null if the package lookup fails.
	 */
	protected String signature = null;

	protected ProgressDialog progressDialog = null;

	/**
	 * Constructor.
	 * 
	 * @param context
	 * @param key
	 */
	public LicenseChecker(Context context,String key) {
		// context is set before init because checkPackage reads it. A subclass override of init
		// runs before the subclass's own field initializers and constructor body.
		this.context = context;
		init(key);
		// Set after init, so any state written during init is discarded.
		state=0;
	}

	public final void resetState() {
		// Only a stopped state of -1 is reset; any other value, including a finished result, is
		// kept.
		if (this.state == -1) {
			this.state = 0;
		}
	}
	public final void setContext(Context context){
		this.context = context;
	}

	/**
	 * オブジェクト初期化処理.
	 * 
	 * 直接または親クラスを通して呼ばれる.
	 * 
	 * @param key
	 */
	public void init(String key) {

		checkPackage();
	}

	/**
	 * アクティビティ動作前チェック.
	 * 
	 * プロテクトする部品の有効無効を判定する
	 * 
	 * @param activity
	 * @return 有効であればtrue
	 */
	protected abstract boolean checkActivity(Activity activity);

	/**
	 * インテント受信前チェック.
	 * 
	 * プロテクトする部品の有効無効を判定する(受信許可の場合はtrue)
	 * 
	 * @param intent
	 * @return 受信許可であればtrue
	 */
	protected abstract boolean checkIntent(Intent intent);

	/**
	 * マーケットライセンスチェッカーに対する応答番号を得る.
	 * 
	 * @return チェッカーに対する応答番号
	 */
	public abstract int getStatus();

	/**
	 * Checkを行う実装.
	 */
	public abstract void check();

	public final int getState(){
		return state;
	}

	public final String getMessage(){
		return message;
	}

	public final String getSupportUrl(){
		return supportUrl;
	}

	public final String getSignature(){
		return signature;
	}

	/**
	 * 初期状態の値を返す.
	 * 
	 * @return 初期状態の値
	 */
	public static int getDefaultState(){
		return 0;
	}

	/**
	 * 通常処理可能（起動直後通知をおくる）.
	 * 
	 * @return 使用可能であればtrue
	 */
	protected abstract boolean canUseNormally();

	/**
	 * アクティビティ復帰前チェック.
	 * 
	 * @return true=復帰OK false=復帰できない
	 */
	protected abstract boolean isOnlineReady();

	/**
	 * onPause時に呼ばれる.
	 * 
	 * @return true=動作してよい false=動作してはならない
	 */
	protected abstract boolean canStartChecking();

	/**
	 * onStop時に呼ばれる.
	 * 
	 * @return true=動作してよい false=動作してはならない
	 */
	protected abstract boolean canResumeChecking();

	/**
	 * クラスの全てのリソースを開放する処理.
	 * 
	 * @return true=正常に開放された/未初期化のまま false=正常に開放できなかった
	 */
	protected abstract boolean releaseResources();

	/**
	 * プログレスダイアログを作成する.
	 */
	public final void showProgress() {
		// Any earlier spinner is dismissed first so only one is tracked; ShowProgressTask calls
		// this on the main thread.
		hideProgress();
		final ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(context.getResources().getString(ResourceIds.progressMessageId));
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(true);
		dialog.setOnDismissListener(this);// キャンセルで閉じたときに、progressDialogをnullにするため
		dialog.show();
		// Assigned after show, which lets isProgressShowing end CheckerThread's first wait.
		progressDialog = dialog;
	}

	/**
	 * プログレスダイアログを消す.
	 */
	public final void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * プログレスダイアログが表示されているかどうかを返す.
	 * 
	 * @return true 表示されている false 表示されていない
	 */
	public final boolean isProgressShowing() {
		// Returns false when no dialog exists, for example after a cancel cleared it through
		// onDismiss.
		return progressDialog == null ? false : progressDialog.isShowing();
	}

	/**
	 * 設定するIDと内部判定の取得.
	 */
	public void checkPackage() {
		final PackageManager pm = context.getPackageManager();
		// Only the first signer's certificate is kept, as a hex character string; a failed lookup
		// leaves signature null.
		try {
			// 設定する証明書
			this.signature = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].toCharsString();
			MessageDigest md;
			md = MessageDigest.getInstance("MD5");
			md.update(this.signature.getBytes("iso-8859-1"), 0, this.signature.getBytes("iso-8859-1").length);
		}
		catch (final PackageManager.NameNotFoundException e) {
			// 取得できない場合は無視
		}
		catch (final NoSuchAlgorithmException e) {
			// 取得できない場合は無視
		}
		catch (final UnsupportedEncodingException e) {
			// 取得できない場合は無視
		}
		try {
			// デバッグフラグの確認
			final ApplicationInfo la = pm.getApplicationInfo(context.getPackageName(), 0);

			// A debuggable manifest adds a note to debugLog.
			if ((la.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				this.debugLog = this.debugLog + "Manifest:Debugflag on\n";
			}
		}
		catch (final PackageManager.NameNotFoundException e) {
			// 取得できない場合は無視
		}
		final StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		// The frame at index 2 of this thread's trace is matched against a fragment of this
		// method's name; a match appends a note to debugLog.
		if (stack[2].getMethodName().indexOf("heckPac") != -1) {
			this.debugLog = this.debugLog + "Proguard: not obfascated\n";
		}
	}

	/**
	 * @param arg0
	 * @see android.content.DialogInterface.OnDismissListener#onDismiss(android.content.DialogInterface)
	 */
	public void onDismiss(DialogInterface arg0) {
		// Clears the field only for the tracked dialog, so dismissing a stale dialog does not drop
		// the current one.
		if (this.progressDialog == arg0) {
			this.progressDialog = null;
		}
	}

}

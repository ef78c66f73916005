package jp.co.sellenix.androidlib.license;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * Checker whose check() builds the license client from the key once. State reaches 30 or above
 * only through ServerCallback.
 */
public final class ServerLicenseChecker extends LicenseChecker {
	// マーケットの暗号キー
	private static final byte[] salt = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * Assigned after the super constructor, so it is still null while init runs.
	 */
	private String key = null;
	// 判定クラス
	private a.b.a.a.a.i licenseChecker = null;



	/**
	 * Constructor.
	 * 
	 * @param context
	 * @param key
	 *            公開キー
	 */
	public ServerLicenseChecker(Context context, String key) {
		super(context,key);
		this.key=key;
		this.message = "";
	}

	/**
	 * オブジェクト初期化処理.
	 * 
	 * 直接または親クラスを通して呼ばれる.
	 * 
	 * @param key 公開キー
	 */
	@Override
	public void init(String key){
		super.init(key);
		// A null or empty key is only noted here. check() skips creating the client only when the
		// key is null.
		if(key == null || "".equals(key)){
			this.debugLog = this.debugLog + "Key is NULL\n";
		}
	}

	/**
	 * アクティビティ動作前チェック.
	 * 
	 * プロテクトする部品の有効無効を判定する
	 * 
	 * @param activity アクティビティ
	 * @return 有効であればtrue
	 */
	@Override
	protected boolean checkActivity(Activity activity) {
		// チェック結果が返っていない場合は許可しない
		return (this.state >= 30);
	}

	/**
	 * インテント受信前チェック.
	 * 
	 * プロテクトする部品の有効無効を判定する
	 * 
	 * @param intent 受信しようとするインテント
	 * @return 受信許可であればtrue
	 */
	@Override
	protected boolean checkIntent(Intent intent) {
		return true;
	}

	/**
	 * マーケットライセンスチェッカーに対する応答番号を得る.
	 * 
	 * 親クラスで定義されているメソッドの再実装.
	 * 
	 * @return チェッカーに対する応答番号
	 */
	@Override
	public int getStatus() {
		return 1;
	}

	/**
	 * Checkを行う実装.
	 * 
	 */
	@Override
	public synchronized void check() {
		// Runs only from state 0 or -1. Once state is 1 or a result, repeated calls only clear
		// busy.
		if (this.state <= 0) {
			// With a null key no client is made and state stays 0, so CheckerThread keeps
			// retrying.
			if (this.key != null) {
				// 端末IDの取得
				final String deviceId = Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);

				// マーケットチェッカー生成
				this.licenseChecker = new a.b.a.a.a.i(this.context, new a.b.a.a.a.t(this.context, new a.b.a.a.a.a_2(ServerLicenseChecker.salt, this.context.getPackageName(), deviceId)), this.key);
				// チェック状態に変化
				this.state = 1;
				// 結果の通知先を指定
				this.licenseChecker.a(new ServerCallback(this));
			}
			if (eventMode){
				this.debugLog = this.debugLog + "Checker: EventMode Flag ON！！\n";
			}
		}
		// Always cleared, so CheckerThread's wait loop can move on.
		this.busy = false;
	}

	/**
	 * 通常処理可能（起動直後通知をおくる）.
	 * 
	 * @return 使用可能であればtrue
	 */
	@Override
	public boolean canUseNormally(){
		return (this.state >= 30);
	}

	/**
	 * アクティビティ復帰前チェック.
	 * 
	 * @return true=復帰OK false=復帰できない
	 */
	@Override
	protected boolean isOnlineReady() {
		return (this.state >= 30);
	}

	/**
	 * onPause時に呼ばれる.
	 * 
	 * @return 常にtrue
	 */
	@Override
	protected boolean canStartChecking() {
		return true;
	}

	/**
	 * onStop時に呼ばれる.
	 * 
	 * @return 常にtrue
	 */
	@Override
	protected boolean canResumeChecking() {
		return true;
	}

	/**
	 * クラスの全てのリソースを開放する処理.
	 * 
	 * @return true=正常に開放された/未初期化のまま false=正常に開放できなかった
	 */
	@Override
	protected boolean releaseResources() {
		// プログレスダイアログは非表示
		hideProgress();
		// ライセンスチェッカー開放
		if (this.licenseChecker != null) {
			// Returns true even when no client was ever created.
			this.licenseChecker.a();
			this.licenseChecker = null;
		}
		return true;
	}
}

package jp.co.sellenix.androidlib.util.checksum;

/**
 * MD5チェック結果の通知先
 * 
 */
public interface ResultListener {
	/**
	 * @param state
	 * @description チェック終了時の状態を受け取る
	 * 
	 */
	public void onResult(CheckState state);
} // class

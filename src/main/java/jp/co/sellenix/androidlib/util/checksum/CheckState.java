/*
 * States an MD5 check run goes through, reported to ResultListener.
 */
package jp.co.sellenix.androidlib.util.checksum;

/**
 * チェック状態を表す
 * 
 */
public enum CheckState {
	None, //
	 InProcess, //
	 OK, //
	 NG, //
	 Cancel
}

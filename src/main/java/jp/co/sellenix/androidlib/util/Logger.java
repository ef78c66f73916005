/*
 * Sends messages through one TaggedLog with a fixed tag, turning null into an empty string. info
 * and debug are dropped unless AppState.debugMode is set, and TaggedLog applies the same check to
 * error.
 */
package jp.co.sellenix.androidlib.util;

import jp.co.sellenix.androidlib.AppState;

// ログ出力
public final class Logger {

	private static TaggedLog log = new TaggedLog("PROT");
	
	public static void info(String hint) {
		if (AppState.debugMode) {
			log.info(hint == null ? "" : hint);
		}
	}
	
	public static void error(String hint) {
		log.error(hint == null ? "" : hint);
	}
	
	public static void debug(String hint) {
		if (AppState.debugMode) {
			log.debug(hint == null ? "" : hint);
		}
	}

}

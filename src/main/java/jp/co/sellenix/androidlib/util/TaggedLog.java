/*
 * Writes to Android's Log under the tag given at construction, at info, error or debug level.
 * Nothing is written unless AppState.debugMode is true. Null messages are replaced with empty
 * strings.
 */
package jp.co.sellenix.androidlib.util;

import android.util.Log;

import jp.co.sellenix.androidlib.AppState;

public final class TaggedLog {
	
	private String tag = "";
	
	public TaggedLog(String tag) {
		this.tag = tag;
	}
	
	public final void info(String hint) {
		if (AppState.debugMode) {
			Log.i(tag, hint == null ? "" : hint);
		}
	}
	
	public final void error(String hint) {
		if (AppState.debugMode) {
			Log.e(tag, hint == null ? "" : hint);
		}
	}
	
	public final void debug(String hint) {
		if (AppState.debugMode) {
			Log.d(tag, hint == null ? "" : hint);
		}
	}
}

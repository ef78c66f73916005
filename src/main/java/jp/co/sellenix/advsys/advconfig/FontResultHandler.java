/*
 * Handles the activity result of a font download, acting only on requestCode 4 with RESULT_OK. It
 * finds the downloaded name in ConfigView.fontFiles and reports that index to the callback under
 * the font label.
 */
package jp.co.sellenix.advsys.advconfig;

import android.app.Activity;
import android.content.Intent;

/**
 * ダウンロード結果ハンドラクラス。
 * ダウンロードの結果を管理する。
 *
 */
public final class FontResultHandler {

	public ConfigView callback;

	/**
	 * ダウンロード結果の処理を行う。
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public final void onDownloadResult(int requestCode, int resultCode, Intent data) {
		if(requestCode != 4) {
			return;
		}

		if(resultCode == Activity.RESULT_OK){
			final String trueName = data.getCharSequenceExtra("DOWNLOAD_FILE").toString();
			
			int i;
			// When no entry matches, i ends at fontFiles.length and that value is what gets
			// reported.
			for(i = 0; ConfigView.fontFiles.length > i; i++) {
				if(ConfigView.fontFiles[i].compareTo(trueName) == 0) {
					break;
				}
			}
			callback.onItemSelected(ConfigView.getFontLabel(), i);
		}
	}
}

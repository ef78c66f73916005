/*
 * Answers yes to the font prompt: returns RESULT_OK to the caller with the extracted font's file
 * name under DOWNLOAD_FILE and its absolute path under FILEPATH, then finishes the activity.
 */
package jp.co.sellenix.androidlib.download;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import java.io.File;

final class UseFontListener implements DialogInterface.OnClickListener {
	final FontUnzipTask task;
	private final File file;

	UseFontListener(FontUnzipTask task, File file) {
		this.task = task;
		this.file = file;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		final Intent intent = new Intent();
		intent.putExtra("DOWNLOAD_FILE", (CharSequence) file.getName());
		intent.putExtra("FILEPATH", file.getAbsolutePath());
		// 結果（フォントファイル名、ファイルパス）をIntentに設定し、親へ返す
		task.activity.setResult(Activity.RESULT_OK, intent);
		task.activity.finish();
	}
}

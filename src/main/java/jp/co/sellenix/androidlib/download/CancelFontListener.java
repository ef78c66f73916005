/*
 * Answers no to the font prompt: the activity that started the unzip task gets a cancelled result
 * and is then finished.
 */
package jp.co.sellenix.androidlib.download;

import android.app.Activity;
import android.content.DialogInterface;

final class CancelFontListener implements DialogInterface.OnClickListener {
	final FontUnzipTask task;
	
	CancelFontListener(FontUnzipTask task) {
		this.task = task;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		task.activity.setResult(Activity.RESULT_CANCELED);
		task.activity.finish();
	}
}

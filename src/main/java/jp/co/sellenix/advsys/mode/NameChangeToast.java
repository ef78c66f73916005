/*
 * Runnable, posted only in debug mode, that shows a long toast on the UI thread with the names
 * being saved, whether they are the defaults, and the saved names they replace.
 */
package jp.co.sellenix.advsys.mode;

import android.widget.Toast;

import jp.co.sellenix.androidlib.AppState;

final class NameChangeToast
implements Runnable
{
	final NameChangeTask task;

	NameChangeToast(NameChangeTask t)
	{
		task = t;
	}
	
	public final void run()
	{
		Toast.makeText(AppState.activity,
				new StringBuilder().append("名前変更 [")
					.append(task.dialog.getName()).append(" / ").append(task.dialog.getReading()).append("]")
					.append(" 状態 ")
					.append((task.dialog.isNameDefault() ? "デフォルト " : "名前変更済み "))
					.append("変更前[")
					.append(task.originalName)
					.append(task.originalReading)
					.append("]").toString(),
				1).show();
	}
}

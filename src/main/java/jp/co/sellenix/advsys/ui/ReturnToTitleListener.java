/*
 * Button handler for returning to the title: it raises AdvActivity.pendingFlag, sets the scene
 * state to ReturnTtile, and deletes the suspend data; it neither dismisses explicitly nor resumes
 * a task.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

import jp.co.sellenix.advsys.backup.SaveDataManager;

final class ReturnToTitleListener implements DialogInterface.OnClickListener {
	ReturnToTitleListener(final AdvActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// タイトルに戻ることを通知
		AdvActivity.pendingFlag = true;

		// シーンの状態をSceneState.ReturnTtileにする。
		AdvActivity.setSceneState(SceneState.ReturnTtile);

		// セーブデータを削除
		SaveDataManager.deleteSuspendData();
	}
	
	final AdvActivity activity;
}

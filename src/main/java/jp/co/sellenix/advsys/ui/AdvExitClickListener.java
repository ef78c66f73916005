/*
 * Dialog click listener that, for any button, writes suspend data through SaveDataManager before
 * finishing the activity held in activeActivity.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

import jp.co.sellenix.advsys.backup.SaveDataManager;

final class AdvExitClickListener implements DialogInterface.OnClickListener {
    final AdvActivity activity;
    /**
     * コンストラクタ。
     */
    AdvExitClickListener(final AdvActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
        // ゲーム終了
    	SaveDataManager.saveSuspendData();
		this.activity.activeActivity.finish();
	}

}

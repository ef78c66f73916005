package jp.co.sellenix.advsys.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

/**
 * セーブ/ロード一覧の項目クリック処理.
 * The clicked row becomes the pending slot, and a yes/no dialog asks before the save (mode 2) or
 * the load (mode 1) runs through the activity's saveSlot/loadSlot hooks.
 */
final class DirectoryDialogs implements AdapterView.OnItemClickListener {

	final LoadSaveActivity activity;

	DirectoryDialogs(final LoadSaveActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 確認ダイアログの表示中は受け付けない
		if (activity.dialog != null) {
			return;
		}
		activity.pendingSlot = position;

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setNegativeButton("いいえ", null);
		AlertDialog dialog;
		if (activity.mode == 2) {
			builder.setMessage("このスロットにセーブしますか？");
			builder.setPositiveButton("はい", new SaveCompleteListener(this));
			dialog = builder.create();
			dialog.setOnDismissListener(new SaveDialogDismissListener(this));
		} else if (activity.mode == 1) {
			builder.setMessage("このスロットをロードしますか？");
			builder.setPositiveButton("はい", new SaveConfirmListener(this));
			dialog = builder.create();
			dialog.setOnDismissListener(new LoadDialogDismissListener(this));
		} else {
			return;
		}
		activity.dialog = dialog;
		activity.listenersAttached = true;
		dialog.show();
	}
}

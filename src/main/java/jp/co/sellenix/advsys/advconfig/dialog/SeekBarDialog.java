/*
 * Shows a slider dialog as soon as it is constructed. A seekbar from the seekbar_dialog layout
 * gets the given maximum and position, and OK hands the title and progress to the owner via
 * SeekBarOkListener. The title sits in a static field, so the newest dialog's title is the one
 * reported. The change callbacks here do nothing.
 */
package jp.co.sellenix.advsys.advconfig.dialog;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import jp.co.sellenix.advsys.advconfig.ConfigListView;
import jp.co.sellenix.androidlib.R;

/**
 * シークバー（スライダー）による設定値変更ダイアログ
 *
 */
public final class SeekBarDialog implements SeekBar.OnSeekBarChangeListener {

	/** ビルダー */
	private AlertDialog.Builder dialog;
	
	/** オーナークラス */
	ConfigListView owner = null;
	
	/** シークバー */
	protected SeekBar seekBar = null;

	/** タイトル（複製用） */
	static String title = "";

	/**
	 * コンストラクタ
	 *
	 * @param list_view_function
	 * @param dialog_title
	 * @param max_position
	 * @param set_position
	 */
	public SeekBarDialog(ConfigListView list_view_function,
			String dialog_title, int max_position, int set_position) {
		// フィールド保存
		owner = list_view_function;
		// Overwrites the title of any earlier dialog; SeekBarOkListener reads this shared value.
		title = dialog_title;

		// ビルダー生成
		dialog = new AlertDialog.Builder(owner.getContext());
		dialog.setTitle(dialog_title);

		// レイアウト
		LayoutInflater factory = LayoutInflater.from(owner.getContext());
		View view = factory.inflate(R.layout.seekbar_dialog, null);

		seekBar = (SeekBar) view.findViewById(R.id.seekbar);
		// The maximum is set before the progress because SeekBar clamps progress to the current
		// max; position 150 with max 200 would otherwise be clamped to the default 100.
		seekBar.setMax(max_position);
		seekBar.setProgress(set_position);

		dialog.setView(view);
		// ボタンを追加
		dialog.setPositiveButton("OK", new SeekBarOkListener(this));

		// ダイアログ表示
		dialog.show();
	}

	/**
	 * 変更時、何もしない。
	 */
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean touch) {
		// なにもしない
	}

	/**
	 * タッチ時、何もしない。
	 */
	public final void onStartTrackingTouch(SeekBar seekBar) {
		// なにもしない
	}

	/**
	 * タッチ終了時、何もしない。
	 */
	public final void onStopTrackingTouch(SeekBar seekBar) {
		// なにもしない
	}
}

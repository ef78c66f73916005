package jp.co.sellenix.advsys.advconfig.dialog;

import android.app.AlertDialog;

import jp.co.sellenix.advsys.advconfig.ConfigListView;

/**
 * フォントリストダイアログ
 * 選択されたフォントをDL後に登録する。
 *
 */
public final class FontListDialog {

	/** ダイアログ */
	private AlertDialog dialog;

	/** オーナークラス */
	ConfigListView owner = null;

	/** 選択フォントインデックス */
	static int selectedIndex = -1;

	/** 選択フォント仮インデックス */
	private static int pendingIndex = -1;

	/** コードリクエスト（ダウンロード完了時に使用） */
	int requestCode = -1;

	/** ダイアログタイトル */
	static String selectedName;

	/** 表示名（複製用） */
	String[] items;

	/** ファイル名（複製用） */
	static String[] fileNames;

	/** フォントディレクトリ名（複製用） */
	static String fontDir = "";

	/**
	 * コンストラクタ
	 *
	 * @param list_view_function
	 *            リスト表示クラス
	 */
	public FontListDialog(ConfigListView list_view_function) {
		owner = list_view_function;
	}

	/**
	 * フォント表示処理
	 * 選択されたフォントをダウンロードして登録する
	 *
	 * @param requestCode
	 *            コードリクエスト
	 * @param dialog_title
	 *            表示名
	 * @param selected_name
	 *            選択された表示名
	 * @param labels
	 *            表示名配列
	 * @param font_names
	 *            ファイル名配列
	 * @param path
	 *            フォントディレクトリ名
	 */
	public final boolean show(int requestCode, String dialog_title,
			String selected_name, String[] labels, String[] font_names,
			String path) {
		// ビルダー生成
		AlertDialog.Builder dialog = new AlertDialog.Builder(owner.getContext());
		dialog.setTitle(dialog_title);

		// selectedName gets the dialog title, not selected_name; the listeners report it as the
		// setting name.
		selectedName = dialog_title;
		// These statics are shared with the click listeners, so the most recent show call wins.
		fileNames = font_names;
		fontDir = path;
		items = labels;
		this.requestCode = requestCode;

		// 選択項目チェック
		pendingIndex = -1;
		for (int i = 0; i < items.length; i++) {
			// 表示名が一致した場合
			if (items[i].equals(selected_name)) {
				// If no label equals selected_name, pendingIndex stays -1 as set before the loop.
				pendingIndex = i;
				selectedIndex = i;
				break;
			}
		}

		// A checked item of -1 shows the list with nothing selected.
		dialog.setSingleChoiceItems(labels, pendingIndex,
				new FontItemClickListener(this));

		dialog.setPositiveButton("キャンセル", new CancelFontListener(this));

		dialog.show();
		this.dialog = dialog.create();

		return true;
	}
}

/*
 * Handles a tap on a row of the font list. A './' file name only builds a Directory intent. A
 * non-empty file name shows a toast when external storage is not mounted; otherwise it looks for a
 * stored file whose base name occurs in that name, then either asks whether to use or re-download
 * it, or starts FontLoader right away. A null or empty file name reports the dialog title and
 * index to the owner. The list dialog is cancelled in every case.
 */
package jp.co.sellenix.advsys.advconfig.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

import jp.co.sellenix.advsys.ui.Directory;
import jp.co.sellenix.advsys.ui.FontLoader;

/**
 *アイテムクリック時の処理
 */
final class FontItemClickListener implements DialogInterface.OnClickListener {

	final FontListDialog parent;

	FontItemClickListener(FontListDialog parent) {
		this.parent = parent;
	}

	/**
	 * ダイアログ表示
	 * 選択されたフォントを必要な場合はダウンロード
	 */
	public final void onClick(DialogInterface dialog, int which) {
		// Stored statically so the follow-up listeners and the download intent read the same
		// index.
		FontListDialog.selectedIndex = which;

		// ディレクトリ移動の指定ならば/
		if ((FontListDialog.fileNames != null)
				&& (FontListDialog.fileNames[FontListDialog.selectedIndex] != null)
				&& (FontListDialog.fileNames[FontListDialog.selectedIndex]
						.compareTo("./") == 0)) {
			// ディレクトリ指定画面用のIntent生成（起動はしない）
			Intent intent = new Intent(parent.owner.getContext(),
					Directory.class);
		} else if ((FontListDialog.fileNames != null)
				&& (FontListDialog.fileNames[FontListDialog.selectedIndex] != null)
				&& (FontListDialog.fileNames[FontListDialog.selectedIndex]
						.length() > 0)) {
			// SDカード状態確認
			String exStorage = Environment.getExternalStorageState();

			// マウントされている場合
			if (exStorage.compareTo(Environment.MEDIA_MOUNTED) == 0) {
				boolean font_exist = false;

				// ファイルリスト取得
				File f = new File(
						Environment.getExternalStorageDirectory() + FontListDialog.fontDir);
				// listFiles gives null when the directory is missing or unreadable, which leaves
				// font_exist false and leads to a download.
				File[] list = f.listFiles();

				// 存在確認
				if (list != null) {
					String name = FontListDialog.fileNames[FontListDialog.selectedIndex];

					for (File file : list) {
						Log.e("FILE", file.getPath());

						// 表示ファイル名取得
						String baseName = file.getName();

						// 拡張子を除外
						int lastPos = baseName.indexOf(".");
						// The base name is cut at the first dot, so 'mincho.v2.ttf' becomes
						// 'mincho'; names with no dot or a leading dot are skipped.
						if (lastPos > 0) {
							baseName = baseName.substring(0, lastPos);
						} else {
							// 取得できない場合
							continue;
						}

						// 一致判定
						if (name.indexOf(baseName) >= 0) {
							// The match is a substring test: file 'gothic.otf' matches the wanted
							// name 'gothic.ttf' because 'gothic' occurs in it.
							font_exist = true;
							break;
						}
					}
				}
				// 存在Fontがある場合
				if (font_exist) {
					// YES/NO問い合わせ表示
					AlertDialog.Builder dlg = new AlertDialog.Builder(
							parent.owner.getContext());
					dlg.setTitle("フォント設定");
					dlg.setMessage(parent.items[FontListDialog.selectedIndex] + "を使用しますか？");
					dlg.setPositiveButton("はい", new UseFontListener(this));
					dlg.setNeutralButton("再ダウンロード",
							new DownloadFontListener(this));
					dlg.show();
				} else {
					Intent intent = new Intent(parent.owner.getContext(),
							FontLoader.class);

					intent.putExtra("DOWNLOAD_FILE",
							(CharSequence) parent.items[FontListDialog.selectedIndex]);
					intent.putExtra("DOWNLOAD_FILENAME",
							FontListDialog.fileNames[FontListDialog.selectedIndex]);
					intent.putExtra(FontLoader.downloadDirectoryKey, FontListDialog.fontDir);

					parent.owner.getActivity().startActivityForResult(
							intent, parent.requestCode);
				}
			} else {
				// Toast表示
				Toast.makeText(parent.owner.getContext(),
						"SDカードを認識することができませんでした。",
						Toast.LENGTH_LONG).show();
			}
		} else {
			// タイトル及び位置をオーナーへ通知
			parent.owner.onItemSelected(FontListDialog.selectedName,
					FontListDialog.selectedIndex);
		}

		// Closes the list whichever branch ran; the prompt and the download keep working through
		// their own objects.
		dialog.cancel();
	}
}

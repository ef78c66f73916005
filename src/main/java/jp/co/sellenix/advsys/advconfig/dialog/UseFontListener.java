/*
 * Yes listener of the use-this-font prompt: reports FontListDialog's static title and selected
 * index to the owner list view without downloading.
 */
package jp.co.sellenix.advsys.advconfig.dialog;

import android.content.DialogInterface;

/**
 *現在のフォントを使用する場合の処理
 */
final class UseFontListener implements DialogInterface.OnClickListener {
	/* 呼び出し元のアイテムクリック処理 */
	final FontItemClickListener parent;

	UseFontListener(FontItemClickListener parent) {
		this.parent = parent;
	}

	/* クリック時、タイトル及び位置をオーナーへ通知 */
	public final void onClick(DialogInterface dialog, int which) {

		parent.parent.owner.onItemSelected(FontListDialog.selectedName,
				FontListDialog.selectedIndex);

	}
}

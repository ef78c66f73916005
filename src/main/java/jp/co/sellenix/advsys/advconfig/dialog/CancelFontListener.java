/*
 * Cancel button listener for the font list; the click itself does nothing, and the AlertDialog
 * closes as it does after any button click.
 */
package jp.co.sellenix.advsys.advconfig.dialog;

import android.content.DialogInterface;

/**
 * キャンセル時の処理
 */
public final class CancelFontListener implements DialogInterface.OnClickListener {

	final FontListDialog owner;

	/**
	 * コンストラクタ
	 *
	 * @param owner オーナークラス
	 */
	public CancelFontListener(FontListDialog owner){
		this.owner = owner;
	}

	/**
	 * クリック時の処理。処理なし。
	 */
	public final void onClick(DialogInterface dialog, int which) {
		// なにもしない
	}
}

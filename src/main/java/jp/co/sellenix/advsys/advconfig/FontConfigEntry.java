package jp.co.sellenix.advsys.advconfig;

import java.io.Serializable;

/**
* フォント設定時のダウンロードリスト
*
*/
public final class FontConfigEntry implements Serializable {

	/** フォント名 */
	public String fileName;

	/** フォントパス */
	public String filePath;

	/** フォントサイズ */
	public int size;

	/** ステータス */
	public int status = 0;
}

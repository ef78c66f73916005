/*
 * A text slot: a string with start and end positions, linked to its VirtualMachine. Construction
 * and clear both leave text null and both positions 0, so a cleared entry looks the same as a new
 * one.
 */
package jp.co.sellenix.advsys;

/**
 * テキストデータを格納するスロットです。
 *
 */
final class TextEntry {
	//----------------------------------------------------------------
	// フィールド
	//----------------------------------------------------------------

	/** テキストデータ */
	String text;

	/** 開始位置 */
	int start;

	/** 終了位置 */
	int end;
	
	final VirtualMachine owner;

	//----------------------------------------------------------------
	// コンストラクタ
	//----------------------------------------------------------------

	/**
	 * コンストラクタです。
	 */
	TextEntry(VirtualMachine m) {
		this.owner = m;
		this.text = null;
		this.start = 0;
		this.end = 0;
	}
	
	//----------------------------------------------------------------
	// メソッド
	//----------------------------------------------------------------

	/**
	 * スロットの内容をクリアします。
	 */
	public final void clear() {
		this.text = null;
		this.start = 0;
		this.end = 0;
	}
}

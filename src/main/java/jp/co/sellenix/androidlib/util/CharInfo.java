package jp.co.sellenix.androidlib.util;

/**
 * TextLayout がレイアウトした一文字分の情報です。
 * 位置とサイズはテキストビュー内の座標です。
 */
public final class CharInfo {
	/** 文字 */
	public char ch;
	/** フラグ (bit 2 = ルビ文字) */
	public int flags;
	/** 左端 */
	public int x;
	/** 上端 */
	public int y;
	/** 幅 */
	public int width;
	/** 高さ */
	public int height;
	/** 文字サイズ変更時に上側に空けるスペース */
	public int topMargin;
	/** 下余白 */
	public int bottomMargin;
	/** ARGB文字色 */
	public int color;
	/** 文字のオリジナル改行位置 */
	public int depth;

	/** 空の文字情報を作る (owner はレイアウト元) */
	public CharInfo(TextLayout owner) {
		clear();
	}

	/** src の内容を写した文字情報を作る */
	public CharInfo(TextLayout owner, CharInfo src) {
		ch = src.ch;
		flags = src.flags;
		x = src.x;
		y = src.y;
		width = src.width;
		height = src.height;
		topMargin = src.topMargin;
		bottomMargin = src.bottomMargin;
		color = src.color;
		depth = src.depth;
	}

	/** 全ての値を0に戻す */
	public void clear() {
		ch = 0;
		flags = 0;
		x = y = width = height = 0;
		topMargin = bottomMargin = 0;
		color = 0;
		depth = 0;
	}
}

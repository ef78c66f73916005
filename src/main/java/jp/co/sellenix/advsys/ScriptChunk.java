package jp.co.sellenix.advsys;

import jp.co.sellenix.androidlib.util.ByteUtils;

/**
 * スクリプト有効データ範囲格納.
 */
final class ScriptChunk
{
	/** ラベル名 */
	String label;
	/** 有効範囲リミット */
	int limit;
	/** 有効範囲スタート */
	short start;
	/** ヘッダ値(オフセット2) */
	short type;
	/** ヘッダ値(オフセット4) */
	int count;
	/** ヘッダ値(オフセット8) */
	int position;
	/** スクリプトデータ本体 */
	byte [] data;
	/** 有効フラグ */
	boolean valid;

	/**
	 * メイン処理に渡す読み取り位置オフセットを取得
	 *
	 * @param offset 基準オフセット
	 * @return 積算された位置
	 */
	public final int offsetFrom(int offset)
	{
		if (data == null) {
			return 0;
		}
		return (offset + start);
	}

	/**
	 * 読み取り位置とスクリプトデータをクリア
	 */
	final void reset()
	{
		label = null;
		limit = 0;
		start = 0;
		type = 0;
		count = 0;
		position = 0;
		data = null;
		valid = true;
	}

	/**
	 * 指定された有効範囲で読み取り位置とスクリプトデータを保存
	 *
	 * @param label ラベル名
	 * @param lim リミット
	 * @param datasrc スクリプトデータ
	 * @return true 成功
	 */
	final boolean load(String label, int lim, byte [] datasrc)
	{
		reset();
		this.label = label;
		this.limit = lim;
		this.data = datasrc;
		valid = (data != null);
		if (this.data == null) {
			reset();
			valid = false;
		} else {
			// Header layout: start short at 0, type short at 2, count int at 4 and position int at
			// 8, so data needs at least 12 bytes.
			start = ByteUtils.readShort(data, 0);
			type = ByteUtils.readShort(data, 2);
			count = ByteUtils.readInt(data, 4);
			position = ByteUtils.readInt(data, 8);
		}
		return valid;
	}

	/**
	 * 指定された位置の値を取得
	 *
	 * @param p 参照位置
	 * @return 参照値
	 */
	final byte byteAt(int p)
	{
		if (!isInRange(p)) {
			// Out-of-range reads return 0, the same as a real zero byte.
			return (byte)0;
		} else {
			return data[p];	// TODO: unsignedが欲しい
		}
	}

	/**
	 * 次の解析位置を取得
	 *
	 * @param p 現在の解析位置
	 * @return 次の解析位置
	 */
	final int nextIndex(int p)
	{
		if (!isInRange(p)) {
			return -1;
		} else {
			// Bytes 0xF0 to 0xFF are followed by a 2-byte length. For example, length 5 at p=10
			// gives next index 18.
			if ((data[p] & (~0x0F)) == -16) {
				return ByteUtils.readShort(data, p+1) + 3 + p;	// note: Stringのみこの形
			} else {
				return p + 1;
			}
		}
	}

	/**
	 * 指定されたテキストIDのメッセージ位置を検索
	 *
	 * @param textId テキストID
	 * @return 見つかったオフセット、見つからない場合は-1
	 */
	final int findMarker(int textId)
	{
		for (int p = start; isInRange(p); p = nextIndex(p)) {
			// メッセージトークン
			if (byteAt(p) == -15) {
				// Token 0xF1 (-15) is length-prefixed, so its 4-byte text ID sits after the
				// length, at p+3.
				if (ByteUtils.readInt(data, p+3) == textId) {
					return p;
				}
			}
		}
		return -1;
	}

	/**
	 * スクリプト範囲内に収まるかを確認
	 *
	 * @param p パラメータ
	 * @return true 有効
	 */
	final boolean isInRange(int p)
	{
		if (data == null) return false;
		// Valid positions run from start up to, but not including, limit.
		return (p >= 0 && p >= start && p < limit);
	}
}

/*
 * Wraps an array of eight usage values for CG view buffers and reads them back by index. It
 * returns 0 when no array is held or the index is above 7.
 */
package jp.co.sellenix.advsys;

import jp.co.sellenix.androidlib.util.Logger;

/**
 * CGビューバッファ用途情報の受け渡し用ベースクラスです。
 *
 */
public class CgBuffUsage {
	
	//----------------------------------------------------------------
	// フィールド
	//----------------------------------------------------------------
	public int[] usage = null;
	
	//----------------------------------------------------------------
	// コンストラクタ
	//----------------------------------------------------------------
	/**
	 * コンストラクタです。
	 * @param buff 用途情報の配列
	 */
	public CgBuffUsage(int[] buff) {
		// A null array leaves usage null, and an array shorter than 8 is logged and also leaves
		// usage null. An array of 8 or more is kept itself, not copied, so later writes by the
		// caller show through valueAt.
		if(buff != null) {
			if(buff.length >= 8) {
				usage = new int[8];
				usage = buff;
			}
			else {
				Logger.error("CGバッファの用途設定情報が不足しています");
				usage = null;
			}
		}
	}
	
	//----------------------------------------------------------------
	// メソッド
	//----------------------------------------------------------------
	/**
	 * 指定インデックスの用途情報を返します。
	 * @param index インデックス
	 * @return 用途情報
	 */
	public final int valueAt(int index) {
		// An index of 8 or more logs an error and yields 0 rather than reaching the array.
		if(index > 7) {
			Logger.error("CGBuffUsageBase:: 配列オーバーですよ");
			return 0;
		}
		
		return (usage != null) ? this.usage[index] : 0;
	}
}

package jp.co.sellenix.advsys.records;

/**
 * RecordTableの1レコード(16byte)です。
 * 8個のリトルエンディアンのshortのうち、最後の1個を除いた7個を保持します。
 */
public final class Record {

	final RecordTable owner;	// 読み出し元テーブル

	/** レコードID(-1で終端) */
	public short id;
	/** 2番目の値 */
	public short valueB;
	/** 3番目の値 */
	public short valueC;
	/** 4番目の値 */
	public short valueD;
	/** 表示時間(findRecordがフレーム×33と比較する) */
	public short size;
	/** 6番目の値 */
	public short valueF;
	/** 7番目の値 */
	public short valueG;

	public Record(RecordTable table) {
		owner = table;
	}
}

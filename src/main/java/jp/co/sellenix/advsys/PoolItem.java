/*
 * One entry of an ObjectPool: a ScriptChunk made once per item plus an int state. reset clears
 * both so the item can be reused, while the owner link stays fixed from construction.
 */
package jp.co.sellenix.advsys;

/**
 * プールアイテムです。
 *
 */
final class PoolItem {
	/** アイテムのステートI/F */
	public int state;

	/** アイテムのデータI/F */
	public final ScriptChunk data;
	
	/** プールアイテムの所有元プール */
	final ObjectPool owner;

	//----------------------------------------------------------------
	// コンストラクタ
	//----------------------------------------------------------------

	/**
	 * コンストラクタです。
	 */
	PoolItem(ObjectPool p) {
		this.owner = p;
		this.data = new ScriptChunk();
		this.state = 0;
	}
	
	//----------------------------------------------------------------
	// メソッド
	//----------------------------------------------------------------

	/**
	 * アイテムをリセットします。
	 */
	public final void reset() {
		this.data.reset();
		this.state = 0;
	}
}

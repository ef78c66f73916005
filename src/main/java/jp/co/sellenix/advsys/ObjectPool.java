/*
 * A fixed stack of 16 PoolItem objects, each built up front with this pool as owner. top counts
 * the items available below it, and pop hands out pool[top-1] after lowering top.
 */
package jp.co.sellenix.advsys;

/**
 * アイテムを保持するプールです。
 *
 */
final class ObjectPool {
	/** アイテムのプールです */
	PoolItem[] pool;

	/** ヘッドのインデックスです */
	int top;

	//----------------------------------------------------------------
	// コンストラクタ
	//----------------------------------------------------------------

	/**
	 * コンストラクタです。
	 */
	public ObjectPool() {
		this.pool = null;
		this.top = 0;
		this.pool = new PoolItem[16];

		for(int i=0; i < this.pool.length; i++) {
			this.pool[i] = new PoolItem(this);
		}
	}

	//----------------------------------------------------------------
	// メソッド
	//----------------------------------------------------------------

	/**
	 * プールに保持されているアイテムを取得します。
	 * @return PoolItem
	 */
	public final PoolItem pop() {
		// With top at 0, as right after construction, pop returns null instead of an item.
		if(this.isEmpty()) 
			return null;

		this.top--;
		return this.pool[this.top];
	}

	/**
	 * プールが空かどうかを調べます。
	 * @return 空の場合はtrue, それ以外はfalse
	 */
	public final boolean isEmpty() {
		return this.top <= 0;
	}

	/**
	 * プールが満杯かを調べます。
	 * @return 満杯の場合はtrue, それ以外はfalse
	 */
	public final boolean isFull() {
		// A null pool counts as full, as does top reaching the array length of 16.
		return (this.pool == null) || (this.top >= this.pool.length);
	}
}

/*
 * Holds a working TextEntry named current, sixteen spare TextEntry slots and an index, all tied to
 * the same VirtualMachine. clear empties current and every slot and sets index back to 0, keeping
 * the objects themselves for reuse.
 */
package jp.co.sellenix.advsys;

/**
 * テキストスロット保持用のクラスです。
 *
 */
final class SlotPool {
	/** スロットのプールです */
	TextEntry[] slots;

	/** スロットです */
	TextEntry current;

	/** スロットのインデックスです */
	int index;
	
	final VirtualMachine owner;
	//----------------------------------------------------------------
	// コンストラクタ
	//----------------------------------------------------------------

	/**
	 * コンストラクタです。
	 */
	public SlotPool(VirtualMachine m) {
		this.owner = m;
		current = new TextEntry(m);
		index = 0;
		slots = new TextEntry[16];
		
		for(int i=0; i < 16; i++) {
			slots[i] = new TextEntry(m);
		}
	}
	
	//----------------------------------------------------------------
	// メソッド
	//----------------------------------------------------------------

	/**
	 * プールに保持されているスロットをクリアします。
	 */
	public final void clear() {
		this.current.clear();
		this.index = 0;

		for(int i=0; i < this.slots.length; i++) {
			this.slots[i].clear();
		}
	}
}

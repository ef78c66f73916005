/*
 * Keeps up to 22 byte arrays keyed by the CRC of their path, with slots ranked most recent first
 * by an IndexList. get, put and lock move a hit to the front of that ranking. lock and unlock
 * count users per slot, and put never replaces or evicts a slot whose count is above zero. init
 * allocates the order list and gives each slot its own index; before init runs, every slot has
 * index 0.
 */
package jp.co.sellenix.androidlib.util;

public class CrcCache {
	
	private static final int CACHE_SLOTS = 22;
	
	private CacheSlot[] slots = null;
	private int count = 0;
	private boolean ready = false;
	private IndexList order = new IndexList();
	
	public CrcCache() {
		slots = new CacheSlot[CACHE_SLOTS];
		for (int i = 0; i < CACHE_SLOTS; i++)
			slots[i] = new CacheSlot(this);
	}
	
	/** キャッシュを検索して見つかったCacheSlotを返す。見つからなければnull */
	private CacheSlot findSlot(String path) {
		
		// ファイルパスのcrc算出
		long crc = Crc32.checksum(path, 0xff);
		// try find in cached data.
		for (int i = 0; i < slots.length; i++) {
			
			// キャッシュ順位昇順(最新の物を先に)
			final int index = order.getAt(i);
			// order.getAt(i) yields slot numbers, so the loop checks slots from newest to oldest
			// and returns the first CRC match.
			final CacheSlot slot = slots[index];
			
			// キャッシュデータのファイルパスcrc一致により
			// 読込み済みであることを検出
			// found,
			if (slot.entry.crc == crc)
				return slot;
		}
		return null;
	}
	
	
	
	/** 見つかればCacheEntryを返す。見つからなければnull */
	public final CacheEntry get(String path) {
		final CacheSlot slot = findSlot(path);
		if (slot == null) return null;
		order.moveToFront(slot.index);
		return slot.entry;
	}
	
	/** 
	 * キャッシュを確保する。
	 */
	public final boolean init() {
		// clear resets the ranking and the ready flag. The slots are then renumbered 0 to 21 so
		// that slot.index matches its array position, which moveToFront relies on.
		clear();
		boolean ret = true;
		ret &= order.allocate(slots.length);
		for (int i = 0; i < slots.length; i++) {
			slots[i].reset(i);
		}
		return (ready = ret);
	}
	
	/** キャッシュに挿入する。既にキャッシュがあれば内容を変更する。キャッシュがロック中で変更できなければネガティブな結果を返す */
	public final boolean put(String path, byte[] newData, int size) {
		// has, reget cache.
		CacheSlot slot = findSlot(path);
		
		if (slot != null) {
			// Putting the same array again only refreshes its rank. A different array replaces the
			// data unless the slot is locked, in which case put returns false.
			if (slot.entry.data != newData) {
				if (slot.refs > 0)
					return false;
				slot.clear();
				slot.fill(path, newData, size);
			}
			// 最新値へ
			order.moveToFront(slot.index);
			return true;
		}
		
		// 空いているキャッシュスロットを古い順に検索する
		// find empty cache slot.
		CacheSlot cleanslot_1 = null,
				cleanslot_2 = null;
		// Walks from the oldest rank and stops once both candidates are found. cleanslot_1 takes
		// the oldest unlocked slot with CRC 0, and cleanslot_2 takes the oldest other unlocked
		// slot. If all 22 slots are locked, both stay null and put returns false.
		for (int i = 0; i < slots.length; i++) {
			if (cleanslot_1 != null && cleanslot_2 != null) break;
			final int index = order.getFromEnd(i);
			final CacheSlot target = slots[index];
			if (target.refs == 0) {
				if (target.entry.crc == 0 && cleanslot_1 == null) {
					// 未使用のスロット
					cleanslot_1 = target;
				} else if (cleanslot_2 == null) {
					// 参照されていない一番古いスロット
					cleanslot_2 = target;
				}
			}
		}
		
		// 未使用のスロットがない
		if (cleanslot_1 == null) {
			// 参照されていないスロットがある
			if (cleanslot_2 != null) {
				slot = cleanslot_2;
			// スロットがない
			} else {
				slot = null;
			}
		} else {
			// 未使用のスロット
			slot = cleanslot_1;
		}
		
		// スロットの整理
		if (slot != null) {
			slot.clear();
		}
		
		if (slot != null) {
			slot.clear();
			slot.fill(path, newData, size);
			// The new entry becomes the most recent, so the next eviction falls on the slot least
			// recently touched by get, put or lock.
			order.moveToFront(slot.index);
			return true;
		} else {
			return false;
		}
	}
	
	public final void clear() {
		for (int i = 0; i < slots.length; i++) {
			slots[i].clear();
		}
		order.reset();
		ready = false;
	}
	
	/** データの参照カウントを増やす */
	public final boolean lock(String path) {
		final CacheSlot slot = findSlot(path);
		if (slot == null) return false;
		// Each lock needs a matching unlock, or put can never replace or evict this slot.
		slot.refs++;
		order.moveToFront(slot.index);
		return true;
	}
	
	/** データの参照カウントを減らす */
	public final boolean unlock(String path) {
		final CacheSlot slot = findSlot(path);
		if (slot == null) return false;
		// refs never drops below zero, so an extra unlock changes nothing. An unknown path still
		// returns false.
		if (slot.refs > 0)
			slot.refs--;
		return true;
	}

}

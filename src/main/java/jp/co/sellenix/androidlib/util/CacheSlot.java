/*
 * Wraps one reused CacheEntry together with its position in the cache order and a lock count.
 * reset and clear empty that same entry object rather than replacing it.
 */
package jp.co.sellenix.androidlib.util;

final class CacheSlot {
	final CrcCache owner;
	int index;
	int refs;
	
	CacheEntry entry = null;
	
	CacheSlot(CrcCache owner) {
		this.owner = owner;
		entry = new CacheEntry(owner);
		reset(0);
	}
	
	final void clear() {
		reset(index);
	}
	
	final void reset(int index) {
		this.index = index;
		refs = 0;
		this.entry.crc = 0;
		this.entry.data = null;
		this.entry.length = 0;
	}
	
	final void fill(String path, byte[] newData, int size) {
		// This must be the same Crc32.checksum(path, 0xff) call that CrcCache.findSlot uses, or
		// lookups stop matching.
		entry.crc = Crc32.checksum(path, 0xff);
		entry.data = newData;
		entry.length = size;
	}

}

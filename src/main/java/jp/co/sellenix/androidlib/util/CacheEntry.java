/*
 * Holds one cached item: the CRC of its path, the data array with its used length, and the cache
 * that owns it. CrcCache treats a CRC of 0 as an unused entry.
 */
package jp.co.sellenix.androidlib.util;

public final class CacheEntry {
	public long crc = 0;
	public byte[] data = null;
	public int length = 0;
	final CrcCache owner;
	
	public CacheEntry(CrcCache owner) {
		this.owner = owner;
	}
	
}

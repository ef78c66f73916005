/*
 * Packs a fixed number of boolean flags into a byte array, with bit i stored in byte i/8 under
 * masks[i%8]. setBit and isSet quietly ignore any index outside 0..size-1. getBytes returns the
 * live backing array rather than a copy.
 */
package jp.co.sellenix.androidlib.util;

// ビット値の分解が必要な時に使う。
public final class BitArray {
	private static final int[] masks = {
		1, 2, 4, 8, 
		16, 32, 64, 128
	};
	
	private byte[] bytes = null;
	private int size = 0;
	
	public BitArray(int size) {
		if (size <= 0) {
			size = 8;
		}
		// One extra byte is always added: size 8 gives 2 bytes, and size 12 also gives 2. A size
		// of zero or less has already been raised to 8.
		bytes = new byte[(size >> 3) + 1];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = 0;
		this.size = size;
	}
	
	public final int getSize() {
		return size;
	}
	
	public final void setBit(int bit, boolean on) {
		if (bit < size && bit >= 0) {
			final int n = bit >> 3, b = bit % 8;
			int v = bytes[n];
			if (on) {
				v |= masks[b];
			} else {
				v &= ~(masks[b]);
			}
			bytes[n] = (byte)v;
		}
	}
	
	/** すべてのビットを同じ値に設定する */
	public final void fill(boolean on) {
		final byte v = (byte) (on ? 0xff : 0);
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = v;
		}
	}
	
	public final boolean isSet(int bit) {
		if (bit < size && bit >= 0) {
			final int n = bit >> 3, b = bit % 8;
			int v = bytes[n];
			return ((v & masks[b]) != 0);
		}
		return false;
	}
	
	public final void clear() {
		fill(false);
	}
	
	public final byte[] getBytes() {
		return bytes;
	}
	
}

/*
 * Keeps a small set of boolean flags in a 16-bit BitArray, with setters for bits 0 and 1 and
 * getters for bits 0 to 2. Every flag starts false because the constructor clears all bits.
 */
package jp.co.sellenix.advsys;

import jp.co.sellenix.androidlib.util.BitArray;

/**
 * ビットフラグを管理するクラスです。
 *
 */
public final class BitFlags {
	//----------------------------------------------------------------
	// フィールド(BitArray)
	//----------------------------------------------------------------
	private BitArray bits;
	//----------------------------------------------------------------
	// コンストラクタ
	//----------------------------------------------------------------
	public BitFlags() {
        // Holds 16 bits, all set to false after construction.
        bits = new BitArray(16);
        this.clearAll();
	}
	//----------------------------------------------------------------
	// メソッド
	//----------------------------------------------------------------
	private void setBit(int  pos, boolean data){
	    // Writes one bit by position; only the public setters call this, and each passes a fixed
	    // position.
	    bits.setBit(pos, data);
	}

	private boolean getBit(int pos){
	    return bits.isSet(pos);
	}

	public final void clearAll() {
        // Sets every bit to false, so every flag reads false afterwards.
        bits.fill(false);
    }

	/**
	 * Flag 0 maps to bit 0 and flag 1 to bit 1, and the isFlag getters read back the same
	 * positions.
	 */
	public final void setFlag0(boolean data) {
		this.setBit(0, data);
	}

	public final void setFlag1(boolean data) {
        this.setBit(1, data);
    }

	public final boolean isFlag0() {
		return this.getBit(0);
	}

	public final boolean isFlag1() {
        return this.getBit(1);
    }

	public final boolean isFlag2() {
        return this.getBit(2);
    }
}

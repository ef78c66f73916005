/*
 * Keeps a permutation of the values 0..n-1. allocate fills it in order, moveToFront lifts one
 * value to slot 0 and shifts the ones before it back, and readers take values from either end.
 * Out-of-range reads return 0.
 */
package jp.co.sellenix.androidlib.util;

public final class IndexList {
	
	private short[] order = null;
	private short[] marks = null;

	private int capacity()
	{
		return (order == null)? 0: order.length;
	}

	public final void reset()
	{
		order = null;
		marks = null;
	}

	public final boolean allocate(int n)
	{
		// Sizes below 2 are raised to 2, and asking for the current size keeps the existing order.
		n = (n < 2)? 2: n;

		if (capacity() == n) {
			return true;
		}

		reset();

		order = new short[n];
		marks = new short[n];

		if (order != null && marks != null) {
			for (int i = 0; i < n; ++i) {
				order[i] = (short)i;
			}
		} else {
			reset();
			return false;
		}

		return true;
	}

	//	値 v を先頭へ移し、それより前にあった要素を後ろへずらす
	public final void moveToFront(int v)
	{
		// Example: [0,1,2,3] with v = 2 becomes [2,0,1,3].
		int n = capacity();
		if (order == null || marks == null || v >= n) {
			return;
		}

		int i;
		for (i = 0; i < n; ++i) {
			if (order[i] == v) {
				break;
			}
		}

		for (; i > 0; --i) {
			order[i] = order[i - 1];
		}

		order[0] = (short)v;
	}

	public final int getAt(int slot)
	{
		int n = capacity();
		if (order == null || marks == null || slot >= n) {
			return 0;
		}

		return order[slot];
	}

	public final int getFromEnd(int v)
	{
		int n = capacity();
		if (order == null || marks == null || v >= n) {
			return 0;
		}

		return order[(n - v) - 1];
	}
}

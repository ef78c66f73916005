/*
 * Keeps an undo history for a fixed-size byte frame. frameBuffer holds the newest frame and
 * workBuffer receives each new one from AdvMachine.writeSaveSlot. A ring of 128 equal slots in
 * diffBuffer keeps one Diff record per save. save diffs workBuffer against frameBuffer into slot
 * head and then copies workBuffer over frameBuffer, and undo steps head back and patches
 * frameBuffer in place from that slot.
 */
package jp.co.sellenix.advsys;

import jp.co.sellenix.advsys.backup.SaveDataManager;
import jp.co.sellenix.androidlib.util.Diff;
import jp.co.sellenix.androidlib.util.Logger;

/**
 * 差分バッファセット.
 * フレームバッファとワークバッファの２枚に加え、履歴保持用のメモリを保有する
 * フレームバッファは常に最新バッファを保持
 * 前回フレームバッファとの差分を保存する
 */
final class DiffHistory
{
	/** 有効フラグ */
	private boolean initialized = false;
	/** 更新フラグ */
	private boolean dirty = false;
	/** 履歴最新フレームバッファ */
	private byte[] frameBuffer = null;
	/** ワークフレームバッファ */
	private byte[] workBuffer = null;
	/** 有効スロット個数 */
	private int count = 0;
	/** スロットサイズ */
	private int slotSize = 0;
	/** スロット数 */
	private int capacity = 0;
	/** 後退可能最大スロット番号 */
	private int oldest = 0;
	/** 現在位置 */
	private int head = 0;
	/** 差分履歴バッファ */
	private byte[] diffBuffer = null;

	public DiffHistory()
	{
		// A new instance has no buffers, so save and undo return false until allocate runs.
		clear();
	}

	/**
	 * フレームバッファにコピー.
	 *
	 * @param srcbuf コピー元
	 */
	public final void copyFrom(byte[] srcbuf)
	{
		if (srcbuf != null) {
			int srclen = 0 + srcbuf.length;	// オフセット0起点
			int destlen = frameBuffer.length;
			int lenlow = (destlen <= srclen)? destlen : srclen;
			if (jp.co.sellenix.androidlib.AppState.debugMode && (srclen != destlen)) {
				Logger.info("内部のバッファサイズと、渡されたバッファのサイズが違います");
			}
			// Only the shorter of the two lengths is copied, so a longer source is cut off and a
			// shorter one leaves the tail of frameBuffer as it was; frameBuffer must already be
			// allocated.
			System.arraycopy(srcbuf, 0, frameBuffer, 0, lenlow);
			dirty = true;
		}
	}

	/**
	 * メモリ確保
	 *
	 * @param bufSize フレームバッファサイズ(最小1024)
	 * @return true 成功
	 */
	public final boolean allocate(final int bufSize)
	{
		clear();

		int maxmem = bufSize;
		if (maxmem < 1024) maxmem = 1024;

		// スロットサイズは1024バイト単位に切り上げ
		slotSize = (((maxmem / 2047) * 17 + 7) >> 3) + maxmem * 2 / 100 + 1023 & ~0x3ff;

		// For bufSize 1024: (0*17+7)>>3 is 0, 2048/100 is 20, and 20+1023 masked down to a
		// multiple of 1024 gives a slotSize of 1024, so diffBuffer is 128 KiB.
		frameBuffer = new byte[maxmem];
		workBuffer = new byte[maxmem];
		capacity = 128;
		diffBuffer = new byte[slotSize * capacity];
		reset();
		initialized = true;
		return true;
	}

	/**
	 * 指定されたスロットにセーブ
	 *
	 * @param slot 保存スロット
	 * @param machine メインプロセスアクセス用
	 * @return true 成功 false 失敗
	 */
	public final boolean save(int slot, AdvMachine machine)
	{
		if (!initialized) {
			return false;
		}
		// フレーム書き出し
		int n = machine.writeSaveSlot(slot, workBuffer);
		// The size returned for the requested slot must match the one returned for slot 0 with a
		// null buffer; on a mismatch the history and frameBuffer stay as they were.
		int m = machine.writeSaveSlot(0, (byte[])null);
		if (n != m) {
			return false;
		}

		// 差分記録
		if (dirty) {
			int diffoffset = slotSize * head;
			// 差分を更新
			int result = Diff.DiffCreate(workBuffer, frameBuffer, workBuffer.length, diffBuffer, diffoffset, diffBuffer.length);
			if (result > 0) {
				if (count < capacity) {
					count++;
				}
				// When head wraps onto oldest, the oldest diff is dropped. On the 128th diff,
				// count reaches 128 and then falls back to 127, so undo can go back at most 127
				// steps.
				head = (head + 1) % capacity;
				if (oldest == head) {
					// 最古の履歴を破棄
					oldest = (oldest + 1) % capacity;
					if (count > 0) {
						--count;
					}
					SaveDataManager.clearSuspendSlot();
				}
			} else {
				return false;
			}
		}
		// 表示バッファ(最新フレーム)を更新
		System.arraycopy(workBuffer, 0, frameBuffer, 0, workBuffer.length);
		// 更新
		dirty = true;
		// After a save, frameBuffer equals workBuffer whether or not a diff was recorded. A save
		// made while dirty is false, such as the first one after reset, only fills frameBuffer.
		return true;
	}


	/**
	 * 表示バッファ取得
	 *
	 * @return 表示用フレームバッファ
	 */
	public final byte [] getBuffer()
	{
		return dirty ? frameBuffer : null;
	}


	/**
	 * リセット
	 */
	public final void reset() {
		dirty = false;
		count = 0;
		head = 0;
		oldest = 0;
	}

	/**
	 * メモリ解放
	 */
	public final void clear() {
		dirty = false;
		frameBuffer = null;
		workBuffer = null;
		count = 0;
		slotSize = 0;
		capacity = 0;
		head = 0;
		oldest = 0;
		diffBuffer = null;
		reset();
		initialized = false;
	}

	/**
	 * 保存バッファを一度前の状態に更新する
	 *
	 * @return true:成功 false:失敗
	 */
	public final boolean undo()
	{
		// 必要な差分データがあるか
		if (!initialized || !dirty || count <= 0 || (oldest == head)) {
			return false;
		}
		// ステップバック
		if (head == 0) {
			// 最後にワープさせる
			head = capacity - 1;
		} else {
			// Moves back to the slot the latest save wrote, wrapping from 0 to 127 with the
			// capacity set by allocate.
			--head;
		}
		// 有効個数更新
		if (count > 0) --count;
		// 差分を適用して復元
		int diffoffset = slotSize * head;
		Diff.DiffPatch(frameBuffer, frameBuffer.length, diffBuffer, diffoffset);
		return true;
	}
}

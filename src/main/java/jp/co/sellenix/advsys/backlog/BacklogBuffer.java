/*
 * Keeps recent backlog records as serialized bytes in a ring of 128 fixed 5120-byte slots cut from
 * one direct ByteBuffer. head is the slot the next add writes, and tail is a sentinel slot just
 * behind the oldest record. Readable records sit strictly between the two, so at most 127 are
 * kept, and when head catches up to tail the oldest is dropped. getHeadIndex followed later by
 * rewindTo discards every record added in between.
 */
package jp.co.sellenix.advsys.backlog;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import jp.co.sellenix.androidlib.util.Logger;

/**
 * バックログのリングバッファ
 * 
 */
public final class BacklogBuffer {
	/**
	 * バックログの最大件数
	 */
	static final int BACKLOG_MAX = 128;
	/**
	 * Each record must serialize to at most this many bytes or store rejects it.
	 */
	private static final int BYTES_PER_SLOT = 5 * 1024;
	private static final int BACKLOG_BUFFER_MAX = BACKLOG_MAX * BYTES_PER_SLOT;

	/**
	 * Starts at 1 so the empty state is head == tail + 1.
	 */
	private long head;
	private long tail;
	private ByteBuffer buffer;
	private byte[] scratch;
	private BufferSlot[] slots;
	private int slotSize;
	/**
	 * add reuses this one instance for every record it stores.
	 */
	private BacklogData pending;

	public BacklogBuffer() {
		this.head = 1L;
		this.tail = 0L;
		this.buffer = null;
		this.slotSize = 0;
		this.scratch = null;
		this.pending = null;
		this.slots = null;

		this.buffer = ByteBuffer.allocateDirect(BACKLOG_BUFFER_MAX);
		this.buffer.position(0);

		this.slots = new BufferSlot[BACKLOG_MAX];

		this.buffer.clear();

		this.head = 1L;
		this.tail = 0L;

		int offset = 0;

		for (int i = 0; i < BACKLOG_MAX; ++i) {
			if (this.slots[i] == null) {
				this.slots[i] = new BufferSlot(this);
			}

			// Slot i starts at i * 5120, e.g. slot 3 at byte 15360.
			this.slots[i].offset = offset;
			this.slots[i].length = BYTES_PER_SLOT;

			offset += BYTES_PER_SLOT;
		}

		this.slotSize = BYTES_PER_SLOT;
		this.scratch = new byte[this.slotSize];
		this.pending = new BacklogData();
	}

	/**
	 * Copies the whole slot window, not just the recorded length, into scratch and parses it; the
	 * reader stops after its nine strings. Returns false when indexBack finds no record.
	 */
	private boolean loadInto(int backlog_index, BacklogData data) {
		boolean result = false;
		int index = indexBack(backlog_index);

		if (index != -1) {
			// clear resets the limit to capacity, so the slot's position is accepted before the
			// window is narrowed to this slot.
			this.buffer.clear();
			this.buffer.limit(this.buffer.capacity());
			this.buffer.position(this.slots[index].offset);
			this.buffer.limit(this.buffer.position() + this.slotSize);

			try {
				this.buffer.get(this.scratch);
			} catch (BufferUnderflowException over) {
				Logger.error("バッファをオーバーした size[" + this.slotSize
						+ "]");

				return result;
			}

			data.read(this.scratch);
			result = true;
		}

		return result;
	}

	private boolean store(BacklogData data) {
		boolean result = false;
		if (data == null) {
			Logger.error("Invalid param!!");
		} else {
			// The ring is full, so the sentinel moves forward one slot; the oldest record becomes
			// the new sentinel and can no longer be read.
			if (this.tail == this.head) {
				this.slots[(int) this.tail].length = -1;
				++this.tail;

				if (this.tail > this.slots.length - 1) {
					this.tail = 0;
				}
			}

			int index = (int) this.head;
			// The limit must be at least the new position before position is set; the narrowed
			// limit then makes an oversized record throw BufferOverflowException instead of
			// spilling into the next slot.
			this.buffer.limit(this.buffer.capacity());
			this.buffer.position(this.slots[index].offset);
			this.buffer.limit(this.buffer.position() + this.slotSize);

			byte[] buf = data.serialize();
			int curpos = this.buffer.position();

			try {
				this.buffer.put(buf);
			} catch (BufferOverflowException over) {
				Logger.error("バッファをオーバーした size[" + this.slotSize
						+ "]");

				return result;
			}

			int position = this.buffer.position();
			// Records the actual byte count, e.g. 18 for nine empty strings.
			this.slots[index].length = position - curpos;
			this.head = (this.head + 1) % this.slots.length;
			result = true;
		}

		return result;
	}

	// 最新から数えた番号をスロット番号に変換する (該当なしは -1)
	private int indexBack(int backlog_index) {
		int ret = -1;

		if (backlog_index > this.slots.length - 1) {
			ret = -1;
		} else {
			// Index 0 is the newest record at head - 1; e.g. head 5, index 2 gives slot 2, and
			// head 0, index 0 wraps to slot 127.
			int head_index = (int) this.head - 1 - backlog_index;
			int buffer_len = this.slots.length;

			if (head_index < 0) {
				head_index += buffer_len;
			}

			ret = head_index;

			// Reaching the sentinel means the index is older than the oldest record; e.g. with
			// head 5 and tail 0, index 4 hits slot 0.
			if (ret == this.tail) {
				Logger.error("項目がない" + backlog_index + " " + this.head
						+ " old" + this.tail);
				ret = -1;
			}
		}

		return ret;
	}

	public final BacklogData getBacklog(int backlog_index) {
		BacklogData data = null;

		if (indexBack(backlog_index) >= 0) {
			BacklogData tmp = new BacklogData();

			if (loadInto(backlog_index, tmp)) {
				data = tmp;
			}
		}

		return data;
	}

	/**
	 * Slot bytes and lengths stay, but indexBack can no longer reach them.
	 */
	public final void clear2() {

		if (this.buffer != null) {
			this.buffer.clear();
		}

		this.head = 1L;
		this.tail = 0L;
	}

	public final boolean add(String text, String[] names, String[] values) {
		this.pending.set(text, names, values);
		boolean result = store(this.pending);

		return result;
	}

	public final int getHeadIndex() {
		return (int) this.head;
	}

	/**
	 * Steps head back toward index, marking each passed slot -1, and stops when the slot behind
	 * head is tail. E.g. head 10, tail 0, index 7 clears slots 10, 9 and 8 and sets head to 7,
	 * while head 3, tail 0, index 0 stops at head 1, the empty state.
	 */
	public final long rewindTo(int index) {
		if (index < 0) {

			return -1L;
		}

		int reverse = (int) (this.head - index);

		if (reverse < 0) {
			// After a wrap, e.g. head 2 and index 126 give 128 - 126 + 2 = 4 steps.
			reverse = (int) (this.slots.length - index + this.head);
		}

		int log_index = (int) this.head;
		int di = 0;

		while (di < reverse) {
			int log_index_before;

			if (log_index <= 0) {
				log_index_before = this.slots.length - 1;
			} else {
				log_index_before = log_index - 1;
			}

			if (log_index_before == this.tail) {
				break;
			}

			if (this.slots[log_index].length != -1) {
				this.slots[log_index].length = -1;
			}

			Logger.info("Delete Backlog idx[" + log_index + "]");
			log_index = log_index_before;
			++di;
		}

		this.head = log_index;
		this.buffer.limit(this.buffer.capacity());
		this.buffer.position(this.slots[log_index].offset);
		this.buffer.limit(this.buffer.position() + this.slotSize);

		Logger.info("Pos idx[" + this.head + "]old idx[" + this.tail
				+ "]");

		return this.head;
	}

	/**
	 * False only when the slot before head is tail, meaning no record is readable.
	 */
	public final boolean hasRoom() {
		long tmp = (this.head <= 0L ? this.slots.length - 1 : this.head - 1L);
		
		return (this.tail != tmp);
	}
}

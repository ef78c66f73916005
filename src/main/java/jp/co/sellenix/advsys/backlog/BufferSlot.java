/*
 * Byte offset and stored length of one BacklogBuffer slot; length -1 marks it empty.
 */
package jp.co.sellenix.advsys.backlog;

final class BufferSlot {
	final BacklogBuffer owner;
	public int offset;
	public int length;
	
	BufferSlot(BacklogBuffer parent) {
		this.owner = parent;
		this.offset = 0;
		this.length = -1;
	}
}

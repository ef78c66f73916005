/*
 * Keeps event slots, each an id, a shared int array and a scene from the current SceneFactory, and
 * runs their scenes on one coroutine manager. init must run before the slot calls; startScene
 * attaches and starts a scene, flush advances a frame and frees finished slots, and releaseAll and
 * dispose stop them. save writes a header, then each slot's id, a 64-byte scene blob and its ints;
 * restore2 reads that layout back.
 */
package jp.co.sellenix.advsys.event;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import jp.co.sellenix.advsys.AdvMachine;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.coroutine.CoRoutineManager;
import jp.co.sellenix.androidlib.io.BufferOutputStream;
import jp.co.sellenix.androidlib.util.Logger;

public final class EventManager {

	private AdvMachine		game		= null;
	private int				memoryLimit	= 0x7FFFFFF;
	private CoRoutineManager		pool		= new CoRoutineManager();
	private SceneFactory	factory		= DefaultSceneFactory.instance;
	private EventSlot[]		slots		= null;
	private byte[]			scratch		= null;
	private BufferOutputStream	byteBuffer	= new BufferOutputStream();
	private DataOutputStream	output		= new DataOutputStream(byteBuffer);
	private SlotHeader		header		= new SlotHeader(this);

	/**
	 * Uses 6 slots and 256 bytes when no slots exist. With 64-int arrays, entrySize is 516 and
	 * totalSize is ((256+516)*6 + 8 + 255) & 0xFFFFFF00 = 4864, the sum rounded up to a multiple
	 * of 256, since + binds tighter than &.
	 */
	private void updateHeader(SlotHeader header) {
		if (header != null) {
			header.slotCount = slots == null ? 6
					: slots.length;
			header.slotDataSize = slots == null ? 256
					: slots[0] == null ? 256
							: slots[0].data.length * 4;
			header.entrySize =
				header.slotDataSize + 4 + 256;
			header.totalSize =
				(header.slotDataSize + header.entrySize) * header.slotCount
						+ 8 + 255 & 0xFFFFFF00;
		}
	}

	/**
	 * Marks the slot empty, stops the scene and pumps up to 30 frames so it can finish; the scene
	 * is detached only if it stopped, but the slot drops it either way.
	 */
	private void releaseSlot(int index) {
		if (isValidSlot(index)) {
			EventSlot	slot = slots[index];
			CoRoutineManager	manager = pool;
			slot.eventId = Integer.MIN_VALUE;
			if (slot.scene != null) {
				slot.scene.stop();
				if (manager != null) {
					for (int i = 0; i < 30 && slot.scene.isStarted(); i++) {
						manager.updateFrame2();
					}
					if (!slot.scene.isStarted()) {
						slot.scene.waitForStop();
						slot.scene.detach();
					}
				}
				slot.scene = null;
			}
		}
	}

	private boolean isValidSlot(int num) {
		return slots != null && num < slots.length;
	}

	public EventManager(AdvMachine game, int value) {
		this.game = game;
		memoryLimit = value;
	}

	/**
	 * Returns the header's totalSize even when data or slots are null and nothing is written; an
	 * IOException is printed, not thrown.
	 */
	public final int save(byte[] data, int offset) {
		updateHeader(header);
		SlotHeader	header = this.header;
		int			N = header.slotCount;
		int			totalSize = header.totalSize;
		if (data != null && slots != null && slots.length >= N) {
			byteBuffer.setBuffer(data, offset);
			DataOutputStream	output = this.output;
			try {
				output.writeInt(totalSize);
				output.writeInt(N);
				for (int slot0 = 0; slot0 < N; slot0++) {
					EventSlot	slot = slots[slot0];
					output.writeInt(slot.eventId);
					// Zeroed so an empty slot writes zeros, not the previous slot's blob.
					int len = scratch.length;
					for (int i = 0; i < len; i++) {
						scratch[i] = 0;
					}
					if (slot.eventId >= 0 && slot.scene != null) {
						slot.scene.parseData(scratch);
					}
					output.write(scratch);
					int[] ptr = getSlotData(slot0);
					if (ptr != null) {
						for (int value : ptr) {
							output.writeInt(value);
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return totalSize;
	}

	public final AdvMachine getGame() {
		return game;
	}

	/**
	 * Releases the old scene only after the factory returns a new one, so a failed create leaves
	 * the slot intact; with DefaultSceneFactory this always returns false.
	 */
	public final boolean startScene(int slot0, int id) {
		boolean			result	= false;
		if (isValidSlot(slot0) && factory != null) {
			EventScene		scene = factory.createScene(id);
			if (scene != null) {
				releaseSlot(slot0);
				EventSlot		slot = slots[slot0];
				scene.waitForStop();
				scene.setFlags(memoryLimit);
				// Attach before start so the scene writes into this slot's own array.
				scene.attach(this, slot.data);
				scene.resetState();
				scene.start(pool);
				slot.eventId = id;
				slot.scene = scene;
				result = true;
			}
		}
		return result;
	}

	public final void setFactory(SceneFactory factory) {
		releaseAll();
		if (factory == null) factory = DefaultSceneFactory.instance;
		this.factory = factory;
	}

	public final int[] getSlotData(int slot) {
		return !isValidSlot(slot) ? null : slots[slot].data;
	}

	/**
	 * Six slots of 64 ints each and a 64-byte blob buffer.
	 */
	public final boolean init() {
		dispose();
		slots = new EventSlot[6];
		for (int N = 0; N < slots.length; N++) {
			slots[N] = new EventSlot(this);
		}
		scratch = new byte[64];
		return true;
	}

	/**
	 * Returns false at the first read error or at the first slot whose scene cannot start or
	 * restore; a totalSize mismatch is only logged, in debug mode.
	 */
	public final boolean restore2(byte[] data, int offset) {
		boolean			result = false;
		updateHeader(header);
		SlotHeader		header = this.header;
		ByteArrayInputStream	stream =
			new ByteArrayInputStream(data, offset, data.length - offset);
		DataInputStream	input = new DataInputStream(stream);
		try {
			if (input.readInt() != header.totalSize && AppState.debugMode) {
				Logger.error("");
			}
			int N = input.readInt();
			for (int N2 = 0; N2 < N; N2++) {
				EventSlot		slot = slots[N2];
				int				id = input.readInt();
				input.read(scratch);
				boolean			isActive = true;
				boolean			isOverwrite = false;
				// A different id replaces the scene, and a negative one leaves the slot empty; a
				// matching id keeps the running scene and only restores its blob.
				if (slot.eventId != id) {
					isOverwrite = slot.isActive();
					releaseSlot(N2);
					if (id >= 0) {
						isActive &= startScene(N2, id);
					}
				}
				if (isActive && slot.isActive()) {
					isActive &= slot.scene.restoreData(scratch);
				}
				int 	slotValue[] = slot.data;
				// Ints are always read to keep the stream aligned, but they are kept only if the
				// slot had a scene before or now runs an unfinished one.
				boolean 	isLoaded = (isOverwrite || slot.isActive() && !slot.isDone());
				for (int i = 0; i < slotValue.length; i++) {
					int value = input.readInt();
					if (isLoaded) {
						slotValue[i] = value;
					}
				}
				if (!isActive) {
					if (AppState.debugMode) {
						Logger.error("EventManager::restore() : restore event failed slot("
								+ N2 + ")");
					}
					return result;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return result;
		}
		result = true;
		return result;
	}

	public final void dispose() {
		if (slots != null) {
			releaseAll();
			slots = null;
		}
		scratch = null;
	}

	public final void releaseAll() {
		if (slots != null) {
			for (int slot = 0; slot < slots.length; slot++) {
				releaseSlot(slot);
			}
		}
	}

	public final boolean isReady2() {
		boolean			result	= true;
		int				index, index2;
		if (isValidSlot(0)) {
			for (index = 0, index2 = slots.length;
			index < index2 && result;
			index++) {
				EventSlot		slot = slots[index];
				if (slot.isActive() && !slot.isDone()) {
					result &= slot.scene.isValid();
					if (AppState.debugMode) {
						Logger.debug("EventManager::isReady() : check event slot("
								+ index + ") " + result);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Hands out the slot's own array, not a copy, for the fixed id 60.
	 */
	public final int[] findPrioritySlot() {
		if (isValidSlot(0)) {
			for (int slot = 0; slot < slots.length; slot++) {
				if (slots[slot].eventId == 60) return slots[slot].data;
			}
		}
		return null;
	}

	/**
	 * Advances scenes one frame before the sweep, so a finished scene stays in its slot until the
	 * next flush.
	 */
	public final boolean flush() {
		pool.updateFrame2();
		if (slots != null) {
			for (int slot = 0; slot < slots.length; slot++) {
				EventSlot		inst = slots[slot];
				if (inst != null && inst.isActive() && inst.isDone()) {
					releaseSlot(slot);
				}
			}
		}
		return true;
	}
}

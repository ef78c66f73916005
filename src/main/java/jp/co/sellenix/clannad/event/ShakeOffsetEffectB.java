/*
 * Shakes the mode in a repeating pattern of two steps at 74 and two at 86 until the slot handshake
 * fires or a stop is requested, then restores 80. resetState also builds a SpriteSet and a
 * one-entry table array; waitForStop clears and drops them, and waitForTurn never reads them.
 */
package jp.co.sellenix.clannad.event;

import jp.co.sellenix.advsys.event.EventScene;
import jp.co.sellenix.advsys.records.RecordTable;

public final class ShakeOffsetEffectB   extends EventScene {

	SpriteSet layers = null;

	RecordTable[] animations = null;
	boolean loaded;
	boolean drawn;
	int elapsed;

	@Override
	public boolean restoreData(final byte[] data) {
		return false;
	}

	@Override
	public int parseData(final byte[] data) {
		return 0;
	}

	@Override
	public boolean resetState() {
		// The previous SpriteSet is cleared before it is replaced, so repeated resets do not leave
		// an old one populated.
		waitForStop();

		layers = new SpriteSet(1, 1);
		layers.createObjects();

		animations = new RecordTable[1];

		loaded = false;
		drawn = false;
		elapsed = 0;

		return true;
	}

	@Override
	public void waitForStop() {
		if (layers != null) {
			layers.clear();
		}
		layers = null;

		if (animations != null) {
			for (int i = 0, n = animations.length; i < n; i++) {
				animations[i] = null;
			}
			animations = null;
		}
	}

	@Override
	public void waitForTurn() {
		final int[] offsets = new int[]{-6, -6, 6, 6};
		final int ofsLen = offsets.length;

		setReady(true);

		if (!loaded) {
			final int[] slots = getSlotData();
			if (slots != null) {
				slots[0] = 1;
			}
			loaded = true;
		}

		if (isStopRequested()) {
			return;
		}

		setReady(false);

		int t = 0;
		for (boolean finished = false; canRun() && !finished;) {
			final int[] slots = getSlotData();
			// A 1 in element 1 is acknowledged by copying it to element 2 and clearing it. This
			// pass then sets mode 80.
			if (slots != null && slots[1] == 1) {
				slots[2] = slots[1];
				slots[1] = 0;
				finished = true;
			}

			if (isStopRequested()) {
				finished = true;
			}

			// t advances by whatever update(3) returns, so when that is more than 1 the pattern
			// skips entries.
			final int mode = finished ? 0 : offsets[t % ofsLen];
			setMode(80 + mode);

			t += update(3);
			if (t > Integer.MAX_VALUE - 3) {
				t = 0;
			}

			yieldNow();
		}
		setMode(80);
	}
}

/*
 * Swings attribute 3 through a fixed table of offsets until the slot handshake fires or a stop is
 * requested, then resets it to 0. On its first call waitForTurn writes 1 into element 0 of the
 * slot data.
 */
package jp.co.sellenix.clannad.event;

import jp.co.sellenix.advsys.event.EventScene;

public final class WaveOffsetEffect extends EventScene {

	boolean started2;
	int offset;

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
		started2 = false;
		offset = 0;
		return true;
	}

	@Override
	public void waitForStop() {
	}

	@Override
	public void waitForTurn() {
		// one swing followed by a stretch at rest
		final int[] offsets = new int[]{0, -6, -12, -18, -24, -30, -36, -42, -48, -40, -36, -30, -24, -18, -12, -6,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0};

		// The table has 45 entries: 16 for the swing from 0 down to -48 and back to -6, then 29
		// zeros.
		final int ofsLen = offsets.length;

		setReady(true);

		if (!started2) {
			final int[] slots = getSlotData();
			if (slots != null) {
				slots[0] = 1;
			}
			started2 = true;
		}

		if (isStopRequested()) {
			return;
		}

		setReady(false);

		int t = 0;
		for (boolean finished = false; canRun() && !finished;) {
			final int[] slots = getSlotData();
			if (slots != null && slots[1] == 1) {
				slots[2] = slots[1];
				slots[1] = 0;
				finished = true;
			}

			if (isStopRequested()) {
				finished = true;
			}

			// The entry is picked by t modulo 45: t = 8 gives -48, and t = 53 gives -48 again.
			final int mode = finished ? 0 : offsets[t % ofsLen];
			setAttribute(3, mode);
			// Wraps t by Integer.MAX_VALUE instead of resetting it near the limit as the other
			// effects do.
			t = (t + update(3)) % Integer.MAX_VALUE;

			yieldNow();
		}
		// This runs after every loop exit, including when canRun fails mid-swing, but not after
		// the early return.
		setAttribute(3, 0);
	}
}

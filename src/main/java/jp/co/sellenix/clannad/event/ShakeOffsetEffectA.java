/*
 * Shakes by cycling the mode between 74 and 86 until the slot handshake fires or a stop is
 * requested, then restores 80. No files are loaded.
 */
package jp.co.sellenix.clannad.event;

import jp.co.sellenix.advsys.event.EventScene;

public final class ShakeOffsetEffectA  extends EventScene {

	boolean loaded;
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
		loaded = false;
		elapsed = 0;
		return true;
	}

	@Override
	public void waitForStop() {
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
			if (slots != null && slots[1] == 1) {
				slots[2] = slots[1];
				slots[1] = 0;
				finished = true;
			}

			if (isStopRequested()) {
				finished = true;
			}

			// t picks one of the four offsets modulo 4: t = 5 gives offsets[1] = -6 and t = 6
			// gives 6. A finishing pass uses 0, so it sets mode 80.
			final int mode = finished ? 0 : offsets[t % ofsLen];

			setMode(80 + mode);

			t += update(3);
			if (t > Integer.MAX_VALUE - 3) {
				t = 0;
			}

			yieldNow();
		}
		// This covers the exit where canRun fails before a zero offset has been set.
		setMode(80);
	}
}

/*
 * Spins element 3 in a loop. A counter wraps every fpsToFrameCount(500) frames and maps to 0–360,
 * which goes to setAlpha with the vertex at (320, 183). The loop runs until slot 1 becomes 1 or a
 * stop is requested.
 */
package jp.co.sellenix.clannad.event;

import jp.co.sellenix.advsys.event.EventScene;
import jp.co.sellenix.androidlib.AppState;

public final class SpinEvent extends EventScene {
	int phase;

	public SpinEvent() {
	}

	@Override
	public final int parseData(byte[] pParams) {
		return 1;
	}

	@Override
	public final boolean resetState() {
		this.phase = 0;
		return true;
	}

	@Override
	public final void waitForStop() {
	}

	@Override
	public final boolean restoreData(byte[] pData) {
		return true;
	}

	@Override
	public final void waitForTurn() {
		boolean stopReq;
		int frameCount;
		int counter;

		setReady(true);
		int[] params = getSlotData();
		if (params != null) {
			params[0] = 1;
			params[1] = 0;
		}
		this.phase = 0;
		yieldNow();
		setReady(false);
		frameCount = AppState.fpsToFrameCount(500);
		counter = 0;
		stopReq = false;
		while (canRun() && !stopReq) {
			params = getSlotData();
			if (params != null && params[1] == 1) {
				break;
			}
			switch (this.phase) {
				case 0:
					counter++;
					// The counter runs 1 to frameCount and then wraps to 0. With frameCount 30, a
					// counter of 15 gives 180.
					if (counter > frameCount) {
						counter = 0;
					}
					break;
				case 1:
					setToggle(3, false);
					break;
			}
			int rot = (int) ( (counter * 360.0f) / frameCount);
			setVertex(3, 320, 183);
			setAlpha(3, rot);
			yieldNow();
			if (isStopRequested()) {
				stopReq = true;
			}
		}
	}
}

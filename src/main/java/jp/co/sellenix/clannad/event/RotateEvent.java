/*
 * Runs a fixed-length effect on element 3. After one yield it counts frames up to
 * fpsToFrameCount(1400). It sends setAlpha a 0 until fpsToFrameCount(500), then a value that falls
 * steadily below zero, and sets the vertex to (800, 480) each frame.
 */
package jp.co.sellenix.clannad.event;

import jp.co.sellenix.advsys.event.EventScene;
import jp.co.sellenix.androidlib.AppState;

public final class RotateEvent extends EventScene {
	boolean done;
	int frame;
	int counter;

	public RotateEvent() {
	}

	@Override
	public final int parseData(byte[] pParams) {
		return 0;
	}

	@Override
	public final boolean resetState() {
		this.done = false;
		this.frame = 0;
		return true;
	}

	@Override
	public final void waitForStop() {
	}

	@Override
	public final boolean restoreData(byte[] pData) {
		return false;
	}

	@Override
	public final void waitForTurn() {
		boolean stopReq;
		int frameCount;
		int mid;

		setReady(true);
		int[] params = getSlotData();
		if (params != null) {
			params[0] = 3;
		}
		this.counter = 0;
		yieldNow();
		setReady(false);
		frameCount = AppState.fpsToFrameCount(1400);
		mid = AppState.fpsToFrameCount(500);
		stopReq = false;
		while (canRun() && !stopReq) {
			// The loop body runs frameCount + 1 times before the counter exceeds the limit.
			if (this.counter > frameCount) {
				break;
			}
			this.counter++;
			int yVal = 0;
			if (this.counter > mid) {
				// For example, 10 frames past mid gives -6500, which becomes -6500 / 2 × 180 /
				// 32768 = -17.85, cast to -17.
				int fr = -(this.counter - mid) * 650;
				yVal = fr;
			}
			setAlpha(3, (int) (yVal / 2.0f * 180.0f / 32768.0f));
			setVertex(3, 800, 480);
			yieldNow();
			if (isStopRequested()) {
				stopReq = true;
			}
		}
	}
}

/*
 * Animates a sprite for fpsToFrameCount(500) frames, enlarging it, moving it and advancing its
 * angle each frame, then switches toggle 2 off. The slot handshake can end it early: a 1 in
 * slot[1] is cleared, and a 2 stops the loop.
 */
package jp.co.sellenix.clannad.event;

import jp.co.sellenix.advsys.event.EventScene;
import jp.co.sellenix.androidlib.AppState;

public final class SlideEffect extends EventScene {
	boolean initialized;// :Z
	int step;// :I
	int angle;// :I
	float scale;// :F
	float posY;// :F

	@Override
	public final int parseData(byte[] data) {
		return 0;
	}

	@Override
	public final boolean resetState() {
		this.initialized = false;
		this.step = 0;
		this.angle = 156558;
		this.scale = 3.0F;
		this.posY = -350.0F;
		return true;
	}

	@Override
	public final void waitForStop() {
	}

	@Override
	public final boolean restoreData(byte[] data) {
		return true;
	}

	@Override
	public final void waitForTurn() {
		this.setReady(true);
		int[] slot;
		if (!this.initialized) {
			slot = this.getSlotData();
			if (slot != null) {
				slot[0] = 3;
			}

			this.initialized = true;
		}

		if (!this.isStopRequested()) {
			float t;
			this.setReady(false);
			int duration = AppState.fpsToFrameCount(500);
			int elapsed = 0;
			boolean done = false;

			while (this.canRun() && !done) {
				slot = this.getSlotData();
				if (slot != null) {
					if (slot[1] == 1) {
						slot[1] = 0;
					} else if (slot[1] == 2) {
						done = true;
					}
				}

				if (elapsed <= duration) {
					// As t goes from 0 to 1, scale goes from 3 to 4 (300 to 400 sent), posY from
					// -350 to -250, and the angle passed to setSprite from 0 to 207530.
					t = (float) elapsed / (float) duration;
					this.angle = (int) (207530.0F * t);
					this.scale = 1.0F * t + 3.0F;
					this.posY = t * 100.0F + 50.0F - 400.0F;
				} else {
					// Once elapsed passes duration, the last values are drawn once more and then
					// the loop ends.
					done = true;
				}

				this.setValue(2, 255);
				this.setToggle(2, true);
				this.setVertex(2, 280, 300);
				this.setSprite(80, (int) this.posY,
						this.angle,
						(int) (this.scale * 100.0F));
				elapsed += this.update(3);
				if (elapsed > 2147483644) {
					elapsed = 0;
				}

				this.yieldNow();
				if (this.isStopRequested()) {
					done = true;
				}
			}

			this.setToggle(2, false);
		}

	}
}

/*
 * Spins a sprite while shrinking it and moving it over fpsToFrameCount(500) frames, after first
 * posting event 21 to the game. Toggle 2 is switched off when the loop ends. slot[1] follows the
 * same handshake as the other effects: a 1 is cleared and a 2 ends the loop.
 */
package jp.co.sellenix.clannad.event;

import jp.co.sellenix.advsys.AdvMachine;
import jp.co.sellenix.advsys.event.EventScene;
import jp.co.sellenix.androidlib.AppState;

public final class SpiralEffect extends EventScene {
	boolean initialized;// :Z
	boolean finished;// :Z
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
		this.finished = false;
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
		return false;
	}

	@Override
	public final void waitForTurn() {
		this.setReady(true);
		if (!this.initialized) {
			int[] slot = this.getSlotData();
			if (slot != null) {
				slot[0] = 3;
			}

			this.initialized = true;
		}

		if (!this.isStopRequested()) {
			this.setReady(false);
			AdvMachine game = this.getGame();
			if (game != null) {
				game.postEvent(21, 0, 0);
			}

			int duration = AppState.fpsToFrameCount(500);
			int elapsed = 0;
			boolean done = false;

			while (this.canRun() && !done) {
				this.flushAudio();
				int[] slot = this.getSlotData();
				if (slot != null) {
					if (slot[1] == 1) {
						slot[1] = 0;
					} else if (slot[1] == 2) {
						done = true;
					}
				}

				if (elapsed <= duration) {
					// As t goes from 0 to 1, scale goes from 3 to 1.5, posY from -350 to -800, and
					// angle from 0 to 207530 units.
					float t = (float) elapsed / (float) duration;
					this.angle = (int) (207530.0F * t);
					this.scale = -1.5F * t + 3.0F;
					this.posY = t * -450.0F + 50.0F - 400.0F;
				} else {
					done = true;
				}

				// A full turn is 65536 units, so 207530 units come to about 1140 degrees, just
				// over three turns.
				float degrees = 360.0F * (float) this.angle / 65536.0F;
				this.setVertex(2, 280, 300);
				this.setSprite(80, (int) this.posY,
						(int) degrees,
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

/*
 * Spins, enlarges and moves a sprite over fpsToFrameCount(500) frames, then sets it to its final
 * pose and resets. Progress lives in the elapsed field rather than a local. This lets restoreData
 * jump straight to the end.
 */
package jp.co.sellenix.clannad.event;

import jp.co.sellenix.advsys.event.EventScene;
import jp.co.sellenix.androidlib.AppState;

public final class RotateEffect extends EventScene {
	boolean initialized;// :Z
	double angle;// :D
	float scale;// :F
	float posY;// :F
	int elapsed;// :I

	public RotateEffect() {
		this.elapsed = 0;
	}

	@Override
	public final int parseData(byte[] data) {
		return 4;
	}

	@Override
	public final boolean resetState() {
		this.initialized = false;
		this.elapsed = 0;
		this.angle = 0.0D;
		this.scale = 1.0F;
		this.posY = -350.0F;
		return true;
	}

	@Override
	public final void waitForStop() {
	}

	@Override
	public final boolean restoreData(byte[] data) {
		// Setting elapsed to the full duration makes the loop's first pass compute t = 1 and
		// finish.
		this.elapsed = AppState.fpsToFrameCount(500);
		return true;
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

		this.setReady(false);
		if (!this.isStopRequested()) {
			int duration = AppState.fpsToFrameCount(500);
			boolean done = false;

			while (this.canRun() && !done) {
				int[] slot = this.getSlotData();
				// A 2 in slot[1] is copied to slot[2] and cleared, toggle 2 is switched off, and
				// the loop breaks. The final pose below is still applied.
				if (slot[1] == 1) {
					slot[1] = 0;
				} else if (slot[1] == 2) {
					slot[2] = slot[1];
					slot[1] = 0;
					this.setToggle(2, false);
					break;
				}

				if (this.elapsed <= duration) {
					if (this.elapsed > duration) {
						this.elapsed = duration;
					}

					// As t goes from 0 to 1, scale goes from 1 to 3 and posY from -750 to -350.
					// angle uses units where 65536 is a full turn, so t = 1 gives 156558 units,
					// which the conversion below turns into about 859.99 degrees; the cast makes
					// it 859.
					float t = (float) this.elapsed / (float) duration;
					this.angle = (double) (156558.0F * t);
					this.scale = 2.0F * t + 1.0F;
					this.posY = t * 400.0F - 350.0F
							- 400.0F;
				}

				if (this.elapsed >= duration) {
					done = true;
				}

				double degrees = 360.0D * this.angle / 65536.0D;
				this.setVertex(2, 280, 300);
				this.setSprite(80,
						(int) this.posY,
						(int) degrees,
						(int) (this.scale * 100.0F));
				this.setValue(2, 255);
				this.setToggle(2, true);

				this.elapsed += this.update(3);
				if (this.elapsed > 2147483644) {
					this.elapsed = 0;
				}

				this.yieldNow();
				if (this.isStopRequested()) {
					done = true;
				}
			}

			// The closing call repeats the end pose: y of -350, 859 degrees and a scale of 300,
			// which is 3.0 times 100.
			this.setVertex(2, 280, 300);
			this.flushRender();
			this.setSprite(80, -350,
					859, 300);
			this.reset();
		}

	}
}

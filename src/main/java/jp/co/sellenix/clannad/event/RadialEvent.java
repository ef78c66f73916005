/*
 * Animates sprite 2's element. It waits until slot 1 becomes 1, then over fpsToFrameCount(1500)
 * frames spins it, shrinks its scale from 300 to 0 and slides it right and down. After that the
 * loop ends. Each frame sends position, rotation and scale through setSprite.
 */
package jp.co.sellenix.clannad.event;

import jp.co.sellenix.advsys.event.EventScene;
import jp.co.sellenix.androidlib.AppState;

public final class RadialEvent extends EventScene {
	int phase;
	int frame;
	int angle;
	double radius;
	double offsetX;
	double offsetY;

	public RadialEvent() {
	}

	@Override
	public final int parseData(byte[] pParams) {
		if (pParams != null) {
			pParams[0] = 0;
		}
		return 1;
	}

	@Override
	public final boolean resetState() {
		this.phase = 0;
		this.frame = 0;
		this.angle = 0;
		// A radius of 3 is sent to setSprite as a scale of 300.
		this.radius = 3.0;
		this.offsetX = 0.0;
		this.offsetY = 0.0;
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
		int rot;

		setReady(true);
		int[] params = getSlotData();
		if (params != null) {
			params[0] = 1;
			params[1] = 0;
		}
		setReady(false);
		frameCount = AppState.fpsToFrameCount(1500);
		stopReq = false;
		while (canRun() && !stopReq) {
			params = getSlotData();
			// The trigger is recorded in slot 2 and cleared, and the animation starts in the same
			// frame.
			if (params != null && params[1] == 1) {
				this.phase = 1;
				params[2] = params[1];
				params[1] = 0;
			}
			switch (this.phase) {
				case 0:
					setToggle(2, true);
					setVertex(2, 320, 176);
					// Holds frame at 0 while waiting, so the spin timeline starts near zero.
					this.frame = 0;
					break;
				case 1:
					// 32768 units equal 180 degrees (see the rot line), so 1048512 units over the
					// timeline come to about 5760 degrees, or 16 turns.
					this.angle = 1048512 * this.frame / frameCount;
					this.radius = (3.0 * this.frame / frameCount);
					this.radius = 3.0 - this.radius;
					// The radius goes negative only once frame exceeds frameCount; phase 2 then
					// ends the loop on the next iteration.
					if (this.radius < 0) {
						this.radius = 0.0;
						this.phase = 2;
					}
					this.offsetX = (170.0 * this.frame / frameCount);
					if (this.offsetX > 170.0) {
						this.offsetX = 170.0;
					}
					this.offsetY = (20.0 * this.frame / frameCount);
					if (this.offsetY > 20.0) {
						this.offsetY = 20.0;
					}
					break;
				case 2:
					stopReq = true;
					break;
			}

			rot = this.angle * 180 / 32768;
			setSprite(
					(int) (120.0 + (offsetX * 1.0)),
					(int) (offsetY),
					rot,
					(int) (100.0 * radius));
			this.frame++;
			yieldNow();
			if (isStopRequested()) {
				stopReq = true;
			}
		}
	}
}

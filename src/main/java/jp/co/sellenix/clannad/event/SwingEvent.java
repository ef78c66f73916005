/*
 * Drives a swing animation through numbered states. State 0 scales elements 2 and 3 up over 27
 * frames; state 2 resets the scale and advances; state 4 cycles a 97-step swing with sounds; state
 * 5 runs until the sprite is hidden and the loop ends. Commands arrive in slot 1 of the slot data:
 * 1 forces state 2, 2 advances from state 1 or restarts the swing from state 3 or later, and 3
 * writes 32768 to slot 0 and exits. parseData and restoreData save progress as one byte: 0 before
 * state 2 and 1 from there on.
 */
package jp.co.sellenix.clannad.event;

import jp.co.sellenix.advsys.event.EventScene;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;

public final class SwingEvent extends EventScene {
	/**
	 * Limits setting slot 0 to 1 to the first turn after a reset.
	 */
	boolean started11;
	boolean finished;
	int state;
	SpriteSet sprites = null;
	int timer = 0;

	public SwingEvent() {
	}

	@Override
	public final int parseData(byte[] pParams) {
		if (pParams != null) {
			if (state >= 2) {
				pParams[0] = 1;
			} else {
				pParams[0] = 0;
			}
		}

		return 1;
	}

	@Override
	public final boolean resetState() {
		this.waitForStop();
		this.sprites = new SpriteSet(1, 1);
		this.sprites.createObjects();
		this.started11 = false;
		this.finished = false;
		this.state = 0;
		this.timer = 0;
		return true;
	}

	@Override
	public final void waitForStop() {
		if (this.sprites != null) {
			this.sprites.clear();
		}
		this.sprites = null;
	}

	@Override
	public final boolean restoreData(byte[] pData) {
		// Any byte other than 0 or 1 leaves state as it was.
		switch (pData[0]) {
			case 0:
				this.state = 0;
				this.timer = 27;
				break;
			case 1:
				this.state = 2;
				this.timer = 27;
				break;
		}

		return true;
	}

	@Override
	public final void waitForTurn() {
		this.timer = 0;
		Texture[] textures = this.sprites.textures;
		Sprite[] sprites = this.sprites.sprites;
		Sprite sprite = sprites[0];
		boolean bStopRequested;
		int[] iArgSlot;
		setReady(true);
		if (!started11) {
			iArgSlot = this.getSlotData();
			if (iArgSlot != null) {
				iArgSlot[0] = 1;
			}

			started11 = true;
		}

		if (!this.finished) {
			this.finished = true;
		}

		setReady(false);
		bStopRequested = false;
		int iScale = 0;

		while (canRun() && !bStopRequested) {
			iArgSlot = this.getSlotData();
			if (iArgSlot[1] == 1) {
				this.state = 2;
				iArgSlot[2] = iArgSlot[1];
				iArgSlot[1] = 0;
			} else if (iArgSlot[1] == 2 && this.state == 1) {
				this.state = 2;
				iArgSlot[2] = iArgSlot[1];
				iArgSlot[1] = 0;
			} else if (iArgSlot[1] == 2 && this.state >= 3) {
				this.state = 4;
				this.timer = 0;
				iArgSlot[2] = iArgSlot[1];
				iArgSlot[1] = 0;
			} else if (iArgSlot[1] == 3) {
				iArgSlot[0] = 32768;
				iArgSlot[2] = iArgSlot[1];
				break;
			}

			switch (this.state) {
				case 0:
					iArgSlot = this.getSlotData();
					if (iArgSlot != null) {
						// The scale reaches 180 at timer 27; for example, timer 9 gives 60, sent
						// as 72. At 180 the state moves to 1 and slot 0 is set to 1.
						iScale = (this.timer * 180) / 27;
						if (iScale >= 180) {
							iScale = 180;
							this.state++;
							iArgSlot[0] = 1;
						}

						this.setAttribute(3, (int) (iScale * 1.2f));
						this.setToggle(3, true);
						this.setAttribute(2, (int) (iScale * 1.2f));
						this.setToggle(2, false);
					}
					break;
				case 2:
					iArgSlot = this.getSlotData();
					iArgSlot[0] = 1;
					++this.state;
					iScale = 0;
					break;
				case 4:
					// Plays the swing sound at steps 45 and 90 of each cycle unless the scene is
					// busy.
					if ((iScale == 45 || iScale == 90) && !this.isBusy()) {
						AppState.soundManager.playSe("pcm/s/swing.ogg");
					}
					++iScale;
					// The counter cycles 0–96, giving 97 steps per swing.
					if (iScale > 96) {
						iScale = 0;
					}
					if (this.isAnimating()) {
						this.state = 5;
					}
					break;
				case 5:
					++iScale;
					if (iScale == 68 && !this.isBusy()) {
						AppState.soundManager.playSe("pcm/s/swing.ogg");
					}
					if (iScale > 96) {
						iScale = 0;
					}
					// State 5 ends once the counter is between 25 and 71; it hides the sprite and
					// stops the loop.
					if (iScale > 24 && iScale < 72) {
						sprite.setEnabled(false);
						bStopRequested = true;
					}
					break;
			}

			++this.timer;
			// States 0 and 1 make no shared changes here; state 0 sets its own attributes above.
			if (this.state >= 0 && this.state <= 1) {
				;
			} else if (this.state >= 2 && this.state <= 3) {
				this.setColor(3, 80, 216);
				this.setToggle(3, true);
				this.setColor(2, 80, 216);
				this.setVertex(2, 400, 696);
				this.setAlpha(2, 0);
				this.setToggle(2, false);
			} else if (this.state >= 4 && this.state <= 5) {
				// For example, a counter of 24 gives an alpha of 180, and 96 gives 720.
				int alpha = (iScale * 360) / 48;
				this.setToggle(3, false);
				this.setToggle(2, true);
				this.setAlpha(2, alpha);
			}
			yieldNow();
			if (this.isStopRequested() || !canRun()) {
				bStopRequested = true;
			}
		}
	}
}

/*
 * Moves one sprite along fixed straight segments while it spins and fades, advancing when slot
 * data signals. waitForTurn marks the slot, loads a one-shot sound, shows the sprite and waits 300
 * ms. Its loop then runs phases: phase 0 waits for slot word 1 to become 1, phases 1 to 5 each
 * move x and y to a waypoint and on arrival post a game event and play the sound, phase 6 drifts
 * to the last point until alpha runs out, and phase 7 turns the toggle off. resetState must run
 * first, since it sets alpha to 3 and the position to 0.
 */
package jp.co.sellenix.clannad.event;

import jp.co.sellenix.advsys.event.EventScene;
import jp.co.sellenix.androidlib.AppState;

public final class ProgressScene extends EventScene {
	boolean stopped;
	boolean skipped;
	int phase;
	/**
	 * Frames since phase 1 began; drives the spin and the fade across all later phases, unlike the
	 * per-segment counter j2.
	 */
	int elapsed;
	/**
	 * Spin in units where 0x8000 is half a turn.
	 */
	int angle;
	/**
	 * Fade factor, 3 at the start and 0 at the end; the sprite receives it times 100.
	 */
	double alpha;
	double x;
	double y;

	@Override
	public final int parseData(byte bytes[]) {
		return 0;
	}

	@Override
	public final void waitForStop() {
	}

	@Override
	public final boolean restoreData(byte bytes[]) {
		return false;
	}

	@Override
	public final void waitForTurn() {
		setReady(true);
		int ai[] = getSlotData();
		if(ai != null) {
			// Sets slot word 0 to 1 and clears word 1, so phase 0 waits for a fresh signal.
			ai[0] = 1;
			ai[1] = 0;
		}
		AppState.soundManager.loadOneShot(DON_OGG);
		setReady(false);
		setToggle(2, true);
		setVertex(2, 320, 176);
		// The first draw uses alpha from resetState, so 3 * 100 = 300.
		setSprite(ID_SAKURA, 0, 0, (int)(100D * alpha));
		boolean flag = false;
		int i = 0;
		// This opening wait counts one per yield, for 300 ms of frames.
		int j = AppState.fpsToFrameCount(300);
		while(canRun() && i < j && !flag) {
			i++;
			yieldNow();
			if(isStopRequested())
				flag = true;
		}

		// k times the whole spin and fade; l, i1, j1, k1, l1 and i2 time the segments of phases 1
		// to 6 in that order.
		int k = AppState.fpsToFrameCount(3000);
		int l = AppState.fpsToFrameCount(700);
		int i1 = AppState.fpsToFrameCount(600);
		int j1 = AppState.fpsToFrameCount(500);
		int k1 = AppState.fpsToFrameCount(400);
		int l1 = AppState.fpsToFrameCount(300);
		int i2 = AppState.fpsToFrameCount(200);
		int j2 = 0;
		while(canRun() && !flag) {
			int ai1[] = getSlotData();
			isBusy();
			// each phase moves the sprite toward its next waypoint while it turns and shrinks
			switch(phase) {
			case 0:
				// The signal is copied to slot word 2 and word 1 is cleared, and both counters
				// restart so the path and the spin begin together.
				if(ai1 != null && ai1[1] == 1) {
					phase = 1;
					ai1[2] = ai1[1];
					ai1[1] = 0;
					elapsed = 0;
					j2 = 0;
				}
				break;

			case 1:
				// Angle reaches 1048512 when elapsed equals k, which the conversion below turns
				// into 5759 degrees, about sixteen turns; alpha falls linearly from 3 to 0 and is
				// 1.5 at k / 2.
				angle = 1048512 * elapsed / k;
				alpha = 3D - 3D * (double)elapsed / (double)k;
				if(alpha < 0.0D)
					alpha = 0.0D;
				y = 44D * (double)j2 / (double)l;
				if(y > 44D)
					y = 44D;
				x = 218F * (float)j2 / (float)l;
				// x decides when the segment ends, while y is only clamped; both reach their
				// targets when j2 reaches l.
				if(x >= 218D) {
					x = 218D;
					j2 = 0;
					phase++;
					// The sound plays only when the scene is not busy, but the event is always
					// posted: 21 after phase 4 and 22 after the others.
					if(!isBusy())
						AppState.soundManager.playOneShot();
					getGame().postEvent(22, 0, 0);
				}
				break;

			case 2:
				angle = 1048512 * elapsed / k;
				alpha = 3D - 3D * (double)elapsed / (double)k;
				if(alpha < 0.0D)
					alpha = 0.0D;
				// Segment from 218, 44 to 129, -166 over i1 frames; halfway it is at 173.5, -61.
				y = 44D + -210D * (double)j2 / (double)i1;
				if(y <= -166D)
					y = -166D;
				x = 218D + -89D * (double)j2 / (double)i1;
				if(x <= 129D) {
					x = 129D;
					j2 = 0;
					phase++;
					if(!isBusy())
						AppState.soundManager.playOneShot();
					getGame().postEvent(22, 0, 0);
				}
				break;

			case 3:
				angle = 1048512 * elapsed / k;
				alpha = 3D - 3D * (double)elapsed / (double)k;
				if(alpha < 0.0D)
					alpha = 0.0D;
				// Segment from 129, -166 to 0, 11 over j1 frames.
				y = -166D + 171D * (double)j2 / (double)j1;
				if(y >= 11D)
					y = 11D;
				x = 129D + -129D * (double)j2 / (double)j1;
				if(x <= 0.0D) {
					x = 0.0D;
					j2 = 0;
					phase++;
					if(!isBusy())
						AppState.soundManager.playOneShot();
					getGame().postEvent(22, 0, 0);
				}
				break;

			case 4:
				angle = 1048512 * elapsed / k;
				alpha = 3D - 3D * (double)elapsed / (double)k;
				if(alpha < 0.0D)
					alpha = 0.0D;
				// Segment from 0, 11 to 150, 88 over k1 frames.
				y = 11D + 77D * (double)j2 / (double)k1;
				if(y >= 88D)
					y = 88D;
				x = 0.0D + 150D * (double)j2 / (double)k1;
				if(x >= 150D) {
					x = 150D;
					j2 = 0;
					phase++;
					if(!isBusy())
						AppState.soundManager.playOneShot();
					getGame().postEvent(21, 0, 0);
				}
				break;

			case 5:
				angle = 1048512 * elapsed / k;
				alpha = 3D - 3D * (double)elapsed / (double)k;
				if(alpha < 0.0D)
					alpha = 0.0D;
				// Segment from 150, 88 to 200, 40 over l1 frames.
				y = 88D + -40D * (double)j2 / (double)l1;
				if(y <= 40D)
					y = 40D;
				x = 150D + 50D * (double)j2 / (double)l1;
				if(x >= 200D) {
					x = 200D;
					j2 = 0;
					phase++;
					if(!isBusy())
						AppState.soundManager.playOneShot();
					getGame().postEvent(22, 0, 0);
				}
				break;

			case 6:
				angle = 1048512 * elapsed / k;
				alpha = 3D - 3D * (double)elapsed / (double)k;
				// Phase 6 ends on the fade, not on position: it moves on once elapsed passes k and
				// alpha would go negative, while x and y stop at 170, 20 after i2 frames.
				if(alpha < 0.0D) {
					alpha = 0.0D;
					phase++;
				}
				y = 40D + -20D * (double)j2 / (double)i2;
				if(y <= 20D)
					y = 20D;
				x = 200D + -30D * (double)j2 / (double)i2;
				if(x <= 170D)
					x = 170D;
				break;

			case 7:
				// Turns toggle 2 off, undoing the setToggle(2, true) made before the loop, and
				// ends the loop.
				setToggle(2, false);
				flag = true;
				break;
			}
			// Converts angle to degrees at 0x8000 per 180, so 16384 gives 90.
			int l2 = angle * 180 / 0x8000;
			// Draws x shifted right by 120 and alpha scaled by 100 in every phase, including the
			// waiting phase 0.
			setSprite((int)(x * 1.0D + 120D), (int)y, l2, (int)(100D * alpha));
			// Both counters advance by update(3) per yield, not by 1.
			j2 += update(3);
			elapsed += update(3);
			yieldNow();
			if(isStopRequested())
				flag = true;
		}

	}

	@Override
	public final boolean resetState() {
		stopped = false;
		skipped = false;
		phase = 0;
		elapsed = 0;
		angle = 0;
		alpha = 3D;
		x = 0.0D;
		y = 0.0D;
		return true;
	}

	static final String DON_OGG = "pcm/s/don.ogg";
	static final int ID_SAKURA = 120;
}

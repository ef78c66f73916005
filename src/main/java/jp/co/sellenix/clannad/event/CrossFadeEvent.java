/*
 * Runs a timed crossfade scene. resetState builds a SpriteSet with five sprites and two textures,
 * and seeds the positions and alphas. waitForTurn loads both textures once, lays out four sprites,
 * then updates them frame by frame. In stage 1 the sprites slide toward their rest positions,
 * everything fades in, sprite 3 pulses in and out on a timer, and flags are raised in slot 0 of
 * the slot data. A 1 in slot 1 switches to stage 2, which fades all four sprites out. The static
 * stepState links waitForTurn, waitForStop and restoreData.
 */
package jp.co.sellenix.clannad.event;

import jp.co.sellenix.advsys.event.EventScene;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.graphics.BlendMode;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.util.Logger;

// イベントエンジン クロスフェードイベント

public final class CrossFadeEvent extends EventScene {
	// Constants
	static final float[][] anchorPositions = {
		{ 0, -240 },
		{ 0, -70 },
		{ 220, 90 },
		{ 220, 186 },
	};
	
	/**
	 * Frame time after which sprite 3 starts fading in; the argument is 0.19 × 10000 = 1900,
	 * converted by AppState.fpsToFrameCount.
	 */
	static final int fadeInStart = AppState.fpsToFrameCount((int) (0.19 * 1E4));
	/**
	 * Frame time after which sprite 3 fades back out; the argument is 5900.
	 */
	static final int fadeOutStart = AppState.fpsToFrameCount((int) (0.59 * 1E4));

	// Current State
	SpriteSet sprites = null; // Size: 5 sprites, 2 textures
	
	/**
	 * Set once both textures have loaded, so later turns skip loading.
	 */
	boolean imagesLoaded;
	/**
	 * Set once the four sprites are laid out, so the layout is applied only once per reset.
	 */
	boolean fadeDone;
	double[][] currentPositions = null; // Size: 4 x 2
	double[] alphas = null; // Size: 4 elements
	/**
	 * 1 means fully hidden; every sprite's alpha is scaled by (1 - fadeLevel).
	 */
	double fadeLevel;
	/**
	 * 1 keeps the sprites at their anchor offsets, 0 at their rest positions.
	 */
	double moveLevel;
	/**
	 * Toggles every frame; on odd frames sprites 1 and 2 drop to 85% alpha, which makes them
	 * flicker.
	 */
	int flip = 0;
	int time = 0;
	int fadeTime = 0;
	/**
	 * Static, so it is shared by every instance. -1 means stopped, 0 reset, 1 running and 2 fading
	 * out.
	 */
	static int stepState = -1;

	@Override
	public final int parseData(byte[] pParams) {
		return 1;
	}

	@Override
	public final boolean resetState() {
		// Releases any previous sprite set first, because clear leaves a set empty and unusable.
		waitForStop();
		sprites = new SpriteSet(5, 2);
		sprites.createObjects();
		imagesLoaded = false;
		fadeDone = false;
		CrossFadeEvent.stepState = 0;
		currentPositions = new double[4][2];
		alphas = new double[4];
		for (int i = 0; i < currentPositions.length; i++) {
			currentPositions[i][0] = anchorPositions[i][0];
			currentPositions[i][1] = anchorPositions[i][1];
		}
		alphas[0] = 1.0;
		alphas[1] = 1.0;
		alphas[2] = 1.0;
		// Sprite 3 starts invisible and is only pulsed in by the time window in stage 1.
		alphas[3] = 0.0;
		fadeLevel = 1.0;
		moveLevel = 1.0;
		flip = 0;
		time = 0;
		fadeTime = 0;
		return true;
	}

	@Override
	public final void waitForStop() {
		if (sprites != null) {
			sprites.clear();
		}
		sprites = null;
		CrossFadeEvent.stepState = -1;
		currentPositions = null;
		alphas = null;
	}

	@Override
	public final boolean restoreData(byte[] pData) {
		// A restore in state 0 or 2 jumps to the settled end: no offset, no fade, and time at the
		// 16600-argument threshold, so the end flag is raised on the first frame.
		if (CrossFadeEvent.stepState == 0 || CrossFadeEvent.stepState == 2) {
			moveLevel = 0.0;
			fadeLevel = 0.0;
			time = AppState.fpsToFrameCount((int) (1.66 * 1E4));
			if (CrossFadeEvent.stepState == 2) {
				CrossFadeEvent.stepState = 1;
				fadeTime = 0;
			}
		}
		Logger.error("Restore EventStep" + stepState);
		return true;
	}

	@Override
	public final void waitForTurn() {
		// Layers count down from getParam(1) - 1, so each later sprite sits one layer lower; for
		// example, getParam(1) = 10 gives layers 9, 8, 7 and 6.
		int tex0Layer = getParam(1) - 1;
		int tex1Layer = tex0Layer - 1;
		int tex2Layer = tex0Layer - 2;
		int tex3Layer = tex0Layer - 3;
		
		Texture texA = sprites.textures[0];
		Texture texB = sprites.textures[1];
		Sprite sprA = sprites.sprites[0];
		Sprite sprB = sprites.sprites[1];
		Sprite sprC = sprites.sprites[2];
		Sprite sprD = sprites.sprites[3];
		
		CrossFadeEvent.stepState = 1;
		setReady(true);

		if (!imagesLoaded) {
			int[] params = getSlotData();
			if (params != null) {
				// Clears slot 1 so that a stale request cannot trigger the fade-out at once.
				params[1] = 0;
				params[0] = 3;
			}

			// On failure the method returns before imagesLoaded is set, so the next turn reloads
			// both textures.
			if (!loadTexture(texA, "sys/event/08cre6a.png")) {
				return;
			}
			if (!loadTexture(texB, "sys/event/08cre6.png")) {
				return;
			}
			imagesLoaded = true;
		}

		if (!fadeDone) {
			sprA.setTexture(texA, tex0Layer);
			sprA.setPosition((int) anchorPositions[1][0], (int) anchorPositions[0][1]);
			sprA.setClip(0, 0, 800, 720);
			sprA.setSize(800, 720);
			sprA.setAlpha(255);
			sprA.setEnabled(true);
			sprB.setTexture(texB, tex1Layer);
			sprB.setPosition((int) anchorPositions[1][0], (int) anchorPositions[1][1]);
			sprB.setClip(0, 0, 425, 428);
			sprB.setSize(425, 428);
			sprB.setAlpha(0);
			sprB.setPivot(0, 0);
			sprB.setScale(100.0f);
			// Sprites B and C blend additively over sprite A.
			sprB.setBlendMode(BlendMode.Add);
			sprB.setEnabled(true);
			sprC.setTexture(texB, tex2Layer);
			sprC.setPosition((int) anchorPositions[2][0], (int) anchorPositions[2][1]);
			sprC.setClip(0, 440, 627, 315);
			sprC.setSize(627, 315);
			sprC.setAlpha(255);
			sprC.setPivot(0, 0);
			sprC.setScale(100.0f);
			sprC.setBlendMode(BlendMode.Add);
			sprC.setEnabled(true);
			sprD.setTexture(texB, tex3Layer);
			sprD.setPosition((int) anchorPositions[3][0], (int) anchorPositions[3][1]);
			sprD.setClip(440, 0, 360, 105);
			sprD.setSize(360, 105);
			sprD.setAlpha(0);
			sprD.setEnabled(true);
			fadeDone = true;
		}

		setReady(false);
		
		double speedB = 0.0;
		fadeTime = 0;
		
		boolean loopEnd = false;
		while (canRun() && !loopEnd) {
			switch (stepState) {
				case 1: {
					// Main update
					boolean stalled = isStalled();
					
					int[] params = getSlotData();
					// Slot 1 = 1 requests the end. It is copied into slot 2 and cleared. speedB
					// keeps the visibility left to remove, so stage 2 starts from the current
					// fade.
					if (params != null && params[1] == 1) {
						params[2] = params[1];
						params[1] = 0;
						CrossFadeEvent.stepState = 2;
						speedB = (1.0 - fadeLevel);
						break;
					}
					double speed;
					double delta;
					if (moveLevel > 0.0) {
						// The step is 3% of moveLevel, clamped to [0.0008, 0.002]. At moveLevel 1,
						// 0.03 is clamped to 0.002; at 0.02, 0.0006 is raised to 0.0008.
						speed = moveLevel * 0.03;
						delta = speed;
						if (speed < 0.0008F) {
							delta = 0.0008F;
						}
						if (delta > 0.0020F) {
							delta = 0.0020F;
						}
						moveLevel -= delta;
						if (moveLevel <= 0.0) {
							moveLevel = 0.0;
						}
					}
					// As moveLevel falls to 0, sprites 0 and 1 rise to y = 0, and sprite 2 moves
					// from (220, 130) to (252, 90).
					currentPositions[0][1] = -240.0 * moveLevel;
					currentPositions[1][1] = -70.0 * moveLevel;
					currentPositions[2][0] = anchorPositions[2][0] + 32.0 * (1.0 - moveLevel);
					currentPositions[2][1] = anchorPositions[2][1] + 40.0 * moveLevel;
					if (isBusy()) {
						if (params != null) {
							params[0] = 1;
						}
					}
					if (time > (fadeOutStart + AppState.fpsToFrameCount((int) (0.15 * 1E4)))) {
						if (params != null) {
							params[0] = 1;
						}
					}
					// Sprite 3's alpha changes by 0.02 per frame, so a full fade in or out takes
					// about 50 frames.
					if (time > fadeOutStart) {
						alphas[3] = alphas[3] - 0.02F;
						if (alphas[3] < 0) {
							alphas[3] = 0;
						}
					} else if (time > fadeInStart) {
						alphas[3] = alphas[3] + 0.02F;
						if (alphas[3] > 1.0) {
							alphas[3] = 1.0;
						}
					}
					// A drop of 0.01 per frame means the fade-in completes after about 100 frames.
					fadeLevel = fadeLevel - 0.01F;
					if (fadeLevel < 0.0) {
						fadeLevel = 0.0;
					}
					for (int i = 0; i < 4; i++) {
						double posX = currentPositions[i][0];
						double posY = currentPositions[i][1];
						double alpha = alphas[i];
						if (i == 1 || i == 2) {
							if (flip == 1) {
								alpha *= 0.85F;
							}
						}
						if (i != 2 && i != 3) {
							sprites.sprites[i].setPosition((int) posX, (int) posY);
						} else {
							sprites.sprites[i].setPosition((int) posX, (int) posY);
						}
						// For example, base alpha 1 with fadeLevel 0.5 gives 127; on a flip frame
						// sprite 1 gets 0.85 × 255 × 0.5 = 108.
						int alphaVal = (int) (alpha * 255.0 * 1.0 * (1.0 - fadeLevel));
						sprites.sprites[i].setAlpha(alphaVal);
					}
					flip = flip ^ 1;
					
					if (time >= AppState.fpsToFrameCount((int) (1.66 * 1E4))) {
						if (params != null) {
							params[0] = 1;
						}
					}
					if (isStopRequested()) {
						loopEnd = true;
						break;
					}
					yieldNow();
					// Time advances only when not stalled, so the schedule pauses during a stall.
					if (!stalled) {
						time++;
						// Wraps to the end threshold before the int overflows, so the end flags
						// stay raised.
						if (time >= 2147483646) {
							time = AppState.fpsToFrameCount((int) (1.66 * 1E4));
						}
					}
					break;
				}
				case 2: {
					// Fade-out shutdown
					int fadeOut = AppState.fpsToFrameCount(2000);
					// fadeVal reaches 1 after fadeOut frames whatever the starting level. For
					// example, with fadeLevel 0.4 and speedB 0.6, halfway through it is 0.7.
					double fadeVal = speedB * fadeTime / fadeOut + fadeLevel;
					if (fadeVal >= 1.0) {
						loopEnd = true;
						fadeVal = 1.0;
					}
					if (!isStalled()) {
						fadeTime++;
					}
					for (int i = 0; i < 4; i++) {
						double alpha = alphas[i];
						if (i == 1 || i == 2) {
							if (flip == 1) {
								alpha *= 0.85F;
							}
						}
						int alphaVal = (int) (alpha * 255.0 * 1.0 * (1.0 - fadeVal));
						sprites.sprites[i].setAlpha(alphaVal);
					}
					if (!isStopRequested()) {
						yieldNow();
						break;
					}
					// A stop request during the fade-out leaves the method without a further
					// yield.
					return;
				}
				default:
					break;
			}
			if (isStopRequested()) {
				break;
			}
		}
	}
}

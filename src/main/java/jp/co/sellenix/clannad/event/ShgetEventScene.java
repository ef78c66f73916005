/*
 * Plays a timed reveal: a chosen CG shows behind eight additive glow sprites, while a full-screen
 * white cover first fades away and later returns. waitForTurn loads both textures and builds the
 * sprites once each, then runs a frame loop. Phase 0 fades the cover out. Phase 1 interpolates the
 * tracks table into trackValues, and a per-frame block turns those values into glow positions and
 * alphas. The loaded, spritesBuilt and phase fields persist between calls, so a resumed turn skips
 * finished steps. resetState must run first because it creates the SpriteSet that every other
 * method reads.
 */
package jp.co.sellenix.clannad.event;

import jp.co.sellenix.advsys.AdvMachine;
import jp.co.sellenix.advsys.event.EventScene;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.graphics.BlendMode;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;

public final class ShgetEventScene extends EventScene {

	/**
	 * Background CG paths, picked by slot data word 16, or entry 0 when there is no slot data.
	 */
	static final String[] shgetPaths;
	/**
	 * Each row is {trackValues index, start value, end value, duration in frames}; phase 1 moves
	 * linearly from start to end over the duration, counted from the start of phase 1.
	 */
	static final int[][] tracks;
	/**
	 * Values of track 4 (the main Y) at which thresholdIndex advances, releasing tracks 7, 6 and 5
	 * in turn from copying the main Y.
	 */
	static final float[] thresholds;
	/**
	 * Row of glowRanges used as the clip rectangle for glow sprite i.
	 */
	static final int[] trackOrder;
	/**
	 * Clip rectangles in the glow texture; row 0 is empty and trackOrder never picks it.
	 */
	static final int[][] glowRanges;

	boolean loaded;
	boolean spritesBuilt;
	/**
	 * Survives between turns, but elapsed is local, so a resumed phase restarts its own timing
	 * from zero.
	 */
	int phase;
	/**
	 * Fade-in fraction 0..1; the layer alpha block runs only once this reaches 1.
	 */
	float progress;
	int thresholdIndex;
	/**
	 * Current value of each track, indexed by tracks[i][0]; this class writes only indices 0 to
	 * 13.
	 */
	int[] trackValues;
	SpriteSet resources = null;

	@Override
	public final void waitForTurn() {
		// Layers are offsets below param 1: background at -2, glow at -3, white cover at -4.
		int eventLayer = getParam(1) - 1;
		int bgLayer = eventLayer - 1;
		int glowLayer = eventLayer - 2;
		Texture bgTexture = resources.textures[0];
		Texture glowTexture = resources.textures[1];
		Sprite bgSprite = resources.sprites[8];
		Sprite fadeSprite = resources.sprites[9];

		// The cover starts opaque white over the whole design area, so nothing else shows until
		// phase 0 fades it.
		fadeSprite.initSize(AppState.viewport.getDesignWidth(), AppState.viewport
				.getDesignHeight(), eventLayer - 3);
		fadeSprite.setPosition(0, 0);
		fadeSprite.setColor(255, 255, 255);
		fadeSprite.setAlpha(255);
		fadeSprite.setEnabled(true);

		setLayer(AdvMachine.TWO);
		setReady(true);
		progress = 0.0f;
		thresholdIndex = 0;
		int cgIndex = 0;
		// Runs once per resetState; loaded is set even if canRun() ended the waits early.
		if (!loaded) {
			int[] slotData = getSlotData();
			if (slotData != null) {
				slotData[0] = 3;
				cgIndex = slotData[16];
			}

			// Initialize track values
			for (int i = 0; i < 13; i++) {
				int[] track = tracks[i];
				trackValues[track[0]] = track[1];
			}
			trackValues[13] = 256;

			// Async-load
			bgTexture.loadFile(shgetPaths[cgIndex]);
			glowTexture.loadFile("sys/event/17hikariget.png");
			AppState.soundManager.playSe("pcm/s/hget.ogg");

			// Wait-for-load
			while (!bgTexture.isLoaded() && canRun()) {
				yieldNow();
			}
			while (!glowTexture.isLoaded() && canRun()) {
				yieldNow();
			}
			loaded = true;
		}

		if (!isStopRequested()) {
			if (!spritesBuilt) {
				// Initialize background sprite
				bgSprite.setTexture(bgTexture, bgLayer);
				bgSprite.setPosition(0, -120);
				bgSprite.setSize(bgTexture.getWidth(), bgTexture
						.getHeight());
				bgSprite.setClip(0, 0, bgTexture.getWidth(),
						bgTexture.getHeight());
				bgSprite.setAlpha(255);
				bgSprite.setEnabled(true);

				// Initialize glow sprites
				for (int i = 0; i < 8; i++) {
					int index = trackOrder[i];
					Sprite sprite = resources.sprites[i];
					sprite.setTexture(glowTexture, glowLayer);
					sprite.setPosition(0, 0);
					sprite.setClip(glowRanges[index][0],
							glowRanges[index][1], glowRanges[index][2],
							glowRanges[index][3]);
					sprite.setSize(glowRanges[index][2], glowRanges[index][3]);
					sprite.setBlendMode(BlendMode.Add);
					if (index != 4 && index != 5) {
						sprite.setScale(62.0f);
					} else {
						sprite.setScale(35.0f);
					}
					// Start invisible; the alpha block fades them in.
					sprite.setAlpha(0);
					sprite.setEnabled(true);
				}
				spritesBuilt = true;
			}

			setReady(false);

			// Main loop
			boolean done = false;
			boolean soundStopped = false;
			int elapsed = 0;
			// All three limits count from the start of phase 1, because the end of phase 0 resets
			// elapsed to 0.
			int endFrame = AppState.fpsToFrameCount(4660);
			int soundStopFrame = AppState.fpsToFrameCount(3600);
			int fadeFrames = AppState.fpsToFrameCount(1500);
			while (canRun() && !done) {
				boolean stalled = isStalled();
				// Elapsed time carried into the next frame
				int nextElapsed = elapsed;
				switch (phase) {
					// Fade-in
					case 0:
						// For example, at half of fadeFrames, progress is 0.5 and the cover alpha
						// is 255 - 127 = 128.
						progress = 1.0f * elapsed / fadeFrames;
						if (progress > 1.0f) {
							progress = 1.0f;
						}
						fadeSprite.setAlpha(255 - (int) (255.0f * progress));
						if (elapsed >= fadeFrames) {
							nextElapsed = 0;
							++phase;
						}
						break;
					// Glow animation
					case 1:
						if (elapsed < 0) break;
						for (int i = 0; i < 13; i++) {
							// Track 4 is not clamped, so the main Y keeps moving past 230 after
							// 4200 ms, and thresholdIndex rises at most once per frame. For
							// example, halfway through, the value is -120 + 350/2 = 55, which
							// passes threshold 0.
							if (i == 4) {
								int[] track = tracks[4];
								int index = track[0];
								trackValues[index] = track[1] + (
										track[2] - track[1]) * elapsed / track[3];
								if (thresholdIndex <= 2
										&& trackValues[index] >= thresholds[thresholdIndex]) {
									++thresholdIndex;
								}
								continue;
							}
							// Tracks 0 to 3 and 8 to 12 hold at their end value once elapsed
							// passes their duration.
							if (i < 5 || i > 7) {
								int[] track = tracks[i];
								int index = track[0];
								if (elapsed > track[3]) {
									trackValues[index] = track[2];
								} else {
									trackValues[index] = track[1] + (
											track[2] - track[1]) * elapsed / track[3];
								}
								continue;
							}
							// Loop indices 5, 6 and 7 drive tracks 7, 6 and 5. Each copies the
							// main Y until thresholdIndex passes its turn, then follows its own
							// line.
							if (i - 5 >= thresholdIndex) {
								trackValues[7 - (i - 5)] = trackValues[4];
								continue;
							}
							int[] track = tracks[7 - (i - 5)];
							trackValues[7 - (i - 5)] = track[1] + (
									track[2] - track[1]) * elapsed / track[3];
							// Once released, track 6 sits 50 units past its line.
							if (i - 5 == 1) {
								trackValues[7 - (i - 5)] += 50;
							}
						}

						// Stop sound
						if (elapsed >= soundStopFrame && !soundStopped) {
							AppState.soundManager.stopSe();
							soundStopped = true;
						}

						trackValues[13] -= 4;
						if (trackValues[13] < 0) {
							trackValues[13] = 0;
						}

						// Done?
						if (elapsed >= endFrame) {
							// Hide sprites
							for (int i = 0; i < 8; i++) {
								resources.sprites[i].setEnabled(false);
							}
							bgSprite.setEnabled(false);
							// Set the viewport color to white
							AppState.viewport.setClearColor(255, 255, 255);
							done = true;
							++phase;
						}
						break;
					// Main loop exit
					default:
						done = true;
						break;
				}

				// Calculate layer alpha by track value
				float invFullFrames = 1.0f * elapsed / AppState.fpsToFrameCount(4300);
				if (progress >= 1.0f) {
					// Track 8 stays at 125, so the core alpha is (125 - 2 × thresholdIndex) ×
					// invFullFrames and reaches 1 within about 1% of the span.
					float mainAlpha = (trackValues[8] - thresholdIndex * 2) * invFullFrames;
					if (mainAlpha < 0.0f) {
						mainAlpha = 0.1f;
					}
					if (mainAlpha > 1.0f) {
						mainAlpha = 1.0f;
					}
					int mainSrcX = trackValues[0];
					int mainSrcY = trackValues[4];
					Sprite mainSprite = resources.sprites[0];
					float mainSpriteHalfWidth = mainSprite.getWidth() / 2.0f;
					float mainSpriteHalfHeight = mainSprite.getHeight() / 2.0f;
					// Each layer is centred on x = its X track + 380 (390 for layer 1) and y = its
					// Y track, by subtracting half the sprite size.
					int mainTrackValue = mainSrcX + 380;
					mainSprite.setPosition((int) (mainTrackValue - mainSpriteHalfWidth),
							(int) (mainSrcY - mainSpriteHalfHeight));
					mainSprite.setAlpha((int) (255.0f * mainAlpha));
					// Math.random() is below 1, so the modulo leaves it unchanged, and the halo
					// alpha dips by less than invFullFrames each frame, a small flicker.
					float sparkleAlpha = mainAlpha - (float) (Math.random() % 20.0) * invFullFrames;
					if (sparkleAlpha < 0.0f) {
						sparkleAlpha = 0.1f;
					}
					Sprite sparkleSprite = resources.sprites[4];
					float sparkleSpriteHalfWidth = sparkleSprite.getWidth() / 2.0f;
					float sparkleSpriteHalfHeight = sparkleSprite.getHeight() / 2.0f;
					sparkleSprite.setPosition((int) (mainTrackValue - sparkleSpriteHalfWidth),
							(int) (mainSrcY - sparkleSpriteHalfHeight));
					sparkleSprite.setAlpha((int) (sparkleAlpha * 255.0f));
					// Track 9 starts at -255, so layer 1 holds at the 0.1 floor until its value
					// turns positive.
					float alpha1 = trackValues[9] * invFullFrames;
					if (alpha1 < 0.0f) {
						alpha1 = 0.1f;
					}
					if (alpha1 > 1.0f) {
						alpha1 = 1.0f;
					}
					int mainTrackValue1 = trackValues[1];
					int mainSrcY1 = trackValues[5];
					Sprite sprite1 = resources.sprites[1];
					float width1 = sprite1.getWidth() / 2.0f;
					float height1 = sprite1.getHeight() / 2.0f;
					// Place layer 1
					int xPos = mainTrackValue1 + 390;
					sprite1.setPosition((int) (xPos - width1),
							(int) (mainSrcY1 - height1));
					sprite1.setAlpha((int) (255.0f * alpha1));
					// Place layer 1 (glow)
					sparkleAlpha = alpha1 - (float) (Math.random() % 50.0) * invFullFrames;
					if (sparkleAlpha < 0.0f) {
						sparkleAlpha = 0.1f;
					}
					sparkleSprite = resources.sprites[5];
					sparkleSpriteHalfWidth = sparkleSprite.getWidth() / 2.0f;
					sparkleSpriteHalfHeight = sparkleSprite.getHeight() / 2.0f;
					sparkleSprite.setPosition((int) (xPos - sparkleSpriteHalfWidth),
							(int) (mainSrcY1 - sparkleSpriteHalfHeight));
					sparkleSprite.setAlpha((int) (sparkleAlpha * 255.0f));
					float alpha2 = trackValues[10] * invFullFrames;
					if (alpha2 < 0.0f) {
						alpha2 = 0.1f;
					}
					if (alpha2 > 1.0f) {
						alpha2 = 1.0f;
					}
					int mainTrackValue2 = trackValues[2];
					int mainSrcY2 = trackValues[6];
					Sprite sprite2 = resources.sprites[2];
					float width2 = sprite2.getWidth() / 2.0f;
					float height2 = sprite2.getHeight() / 2.0f;
					// Place layer 2
					int xPos2 = mainTrackValue2 + 380;
					sprite2.setPosition((int) (xPos2 - width2),
							(int) (mainSrcY2 - height2));
					sprite2.setAlpha((int) (255.0f * alpha2));
					// Place layer 2 (glow)
					sparkleAlpha = alpha2 - (float) (Math.random() % 45.0) * invFullFrames;
					if (sparkleAlpha < 0.0f) {
						sparkleAlpha = 0.1f;
					}
					sparkleSprite = resources.sprites[6];
					sparkleSpriteHalfWidth = sparkleSprite.getWidth() / 2.0f;
					sparkleSpriteHalfHeight = sparkleSprite.getHeight() / 2.0f;
					sparkleSprite.setPosition((int) (xPos2 - sparkleSpriteHalfWidth),
							(int) (mainSrcY2 - sparkleSpriteHalfHeight));
					sparkleSprite.setAlpha((int) (sparkleAlpha * 255.0f));
					float alpha3 = trackValues[11] * invFullFrames;
					if (alpha3 < 0.0f) {
						alpha3 = 0.1f;
					}
					if (alpha3 > 1.0f) {
						alpha3 = 1.0f;
					}
					int mainTrackValue3 = trackValues[3];
					int mainSrcY3 = trackValues[7];
					Sprite sprite3 = resources.sprites[3];
					float width3 = sprite3.getWidth() / 2.0f;
					float height3 = sprite3.getHeight() / 2.0f;
					// Place layer 3
					int xPos3 = mainTrackValue3 + 380;
					sprite3.setPosition((int) (xPos3 - width3),
							(int) (mainSrcY3 - height3));
					sprite3.setAlpha((int) (255.0f * alpha3));
					// Place layer 3 (glow)
					sparkleAlpha = alpha3 - (float) (Math.random() % 40.0) * invFullFrames;
					if (sparkleAlpha < 0.0f) {
						sparkleAlpha = 0.1f;
					}
					sparkleSprite = resources.sprites[7];
					sparkleSpriteHalfWidth = sparkleSprite.getWidth() / 2.0f;
					sparkleSpriteHalfHeight = sparkleSprite.getHeight() / 2.0f;
					sparkleSprite.setPosition((int) (xPos3 - sparkleSpriteHalfWidth),
							(int) (mainSrcY3 - sparkleSpriteHalfHeight));
					sparkleSprite.setAlpha((int) (sparkleAlpha * 255.0f));
					// Track 12 runs from -700 to 256 over 4200 ms, so it turns positive about 73%
					// of the way through (700/956) and from then on brings the white cover back.
					float alpha4 = trackValues[12] * invFullFrames;
					if (alpha4 < 0.0f) {
						alpha4 = 0.0f;
					}
					if (alpha4 > 1.0f) {
						alpha4 = 1.0f;
					}
					// Fade sprite alpha
					if (alpha4 > 0.0f) {
						fadeSprite.setAlpha((int) (alpha4 * 255.0f));
					}
				}

				elapsed = nextElapsed;

				yieldNow();

				// Checked after the yield, so the frame just drawn is shown before the loop ends.
				if (isStopRequested()) {
					done = true;
				}
				if (!stalled) {
					elapsed += update(3);
					// Wrap elapsed back to 0 before it can overflow int.
					if (elapsed > 2147483644) {
						elapsed = 0;
					}
				}
			}
		}
	}

	/**
	 * Frees the sprite set and drops the scene back to layer ZERO; resetState calls this before
	 * building a new set.
	 */
	@Override
	public final void waitForStop() {
		if (resources != null) {
			resources.clear();
		}
		resources = null;
		setLayer(AdvMachine.ZERO);
	}

	@Override
	public final int parseData(byte[] data) {
		return 0;
	}

	@Override
	public final boolean restoreData(byte[] data) {
		return false;
	}

	/**
	 * Builds a fresh SpriteSet and clears the load, build and phase state, so the next waitForTurn
	 * reloads the textures and starts from phase 0.
	 */
	@Override
	public final boolean resetState() {
		waitForStop();
		resources = new SpriteSet(17, 2);
		resources.createObjects();
		loaded = false;
		spritesBuilt = false;
		phase = 0;
		return true;
	}

	static {
		// @formatter:off
		shgetPaths = new String[] {
			"cg/shget00.png", "cg/shget01.png", "cg/shget02.png"
		};
		tracks = new int[][] {
			// X offsets
			{  0,    0,   0, AppState.fpsToFrameCount(4200) },
			{  1,    0,   5, AppState.fpsToFrameCount(4200) },
			{  2,    0,  -5, AppState.fpsToFrameCount(4200) },
			{  3,    0,   5, AppState.fpsToFrameCount(4200) },
			// Y positions
			{  4, -120, 230, AppState.fpsToFrameCount(4200) },
			{  5, -120, 200, AppState.fpsToFrameCount(4200) },
			{  6, -120, 80,  AppState.fpsToFrameCount(4200) },
			{  7, -120, -10, AppState.fpsToFrameCount(4200) },
			// Main alpha
			{  8,  125, 125, AppState.fpsToFrameCount(4000) },
			// Glow alpha
			{  9, -255, 63,  AppState.fpsToFrameCount(3000) },
			{ 10, -305, 63,  AppState.fpsToFrameCount(2000) },
			{ 11, -100, 31,  AppState.fpsToFrameCount(1200) },
			// Fade sprite alpha
			{ 12, -700, 256, AppState.fpsToFrameCount(4200) }
		};
		thresholds = new float[] {
			0.0f, 110.0f, 200.0f
		};
		trackOrder = new int[] {
			4, 1, 1, 1, 5, 3, 2, 2
		};
		glowRanges = new int[][] {
			// X, Y, width, height
			{   0,   0,   0,   0 },
			{   0,   0,   6,   6 },
			{   0,   8,  15,  15 },
			{   0,  24,  25,  25 },
			{   0,  64,  45,  45 },
			{   0, 128, 145, 145 }
		};
		// @formatter:on
	}
	
	public ShgetEventScene() {
		// Sized beyond the 14 slots this class writes.
		trackValues = new int[165];
	}
	
}

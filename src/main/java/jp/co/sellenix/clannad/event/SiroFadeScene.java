/*
 * Flashes the siro texture in and out with two sprites from one texture: an additive sprite at the
 * event layer and a white-tinted copy one layer lower. waitForTurn loads the texture and plays a
 * sound, builds both sprites once, then runs phase 0 (a 1300 ms rise) and phase 1 (an 1800 ms
 * fall). Each frame it turns the alpha and fade fields into sprite alphas. resetState must run
 * first to create the SpriteSet.
 */
package jp.co.sellenix.clannad.event;

import jp.co.sellenix.advsys.event.EventScene;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.graphics.BlendMode;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;

public final class SiroFadeScene extends EventScene {

	boolean loaded;
	boolean spritesBuilt;
	int phase;
	int timer;
	/**
	 * Phase 0 raises alpha from 0 to 128 and fade from -200 to 255; phase 1 lowers both to 0.
	 */
	float alpha;
	float fade;
	SpriteSet resources = null;

	@Override
	public final void waitForTurn() {
		int eventLayer = getParam(1) - 1;
		int siroLayer = eventLayer - 1;
		Sprite siroSprite1 = resources.sprites[0];
		Sprite siroSprite2 = resources.sprites[1];
		Texture siroTexture = resources.textures[0];

		setReady(true);
		if (!loaded) {
			// Get slot data if it exists
			int[] slotData = getSlotData();
			if (slotData != null) {
				slotData[0] = 3;
			}

			// Load sprite texture
			if (!loadTexture(siroTexture, "cg/siro.pt2")) {
				return;
			}

			AppState.soundManager.playSe("pcm/s/huse.ogg");
		}
		if (!spritesBuilt) {
			// Initialize first sprite
			siroSprite1.setTexture(siroTexture, eventLayer);
			siroSprite1.setAlpha(0);
			siroSprite1.setPosition(0, 0);
			siroSprite1.setSize(siroTexture.getWidth(), siroTexture.getHeight());
			siroSprite1.setBlendMode(BlendMode.Add);
			siroSprite1.setEnabled(true);

			// Initialize second sprite, white fade
			siroSprite2.setTexture(siroTexture, siroLayer);
			siroSprite2.setAlpha(0);
			siroSprite2.setPosition(0, 0);
			siroSprite2.setSize(siroTexture.getWidth(), siroTexture.getHeight());
			siroSprite2.setColor(255, 255, 255);
			siroSprite2.setEnabled(true);

			spritesBuilt = true;
		}
		setReady(false);

		// Check if main loop needs to run
		if (!isStopRequested()) {
			int frames1 = AppState.fpsToFrameCount(1300);
			int frames2 = AppState.fpsToFrameCount(1800);
			int frames3 = AppState.fpsToFrameCount(4200);
			boolean done = false;
			int elapsed = 0;

			// Run
			while (canRun() && !done) {
				// Check if stalled
				boolean stalled = isStalled();
				switch (phase) {
					// Fade in
					case 0:
						// For example, halfway through phase 0, alpha is 64 and fade is 27.5.
						alpha = 128.f * elapsed / frames1;
						fade = 455.0f * elapsed / frames1 - 200.0f;
						// Check if end
						if (elapsed >= frames1) {
							// Next phase
							elapsed = 0;
							++phase;
							// The sound stops at the peak, when phase 1 begins.
							AppState.soundManager.stopSe();
						}
						break;
					// Fade out
					case 1:
						float inversefrm = 1.0f * elapsed / frames2;
						alpha = 128.f + inversefrm * -128.0f;
						fade = 255.0f + inversefrm * -255.0f;
						// Check if end
						if (elapsed >= frames2) {
							// Next phase
							++phase;
							// Returns at once, so the sprites keep the alphas set on the previous
							// frame.
							return;
						}
						break;
				}
				// Update sprite alpha
				// Fade sprite 1
				float spriteAlpha = 1.0f / frames3 * alpha;
				if (spriteAlpha < 0.0f) {
					spriteAlpha = 0.0f;
				}
				if (spriteAlpha > 1.0f) {
					spriteAlpha = 1.0f;
				}
				if (spriteAlpha > 0.0f) {
					siroSprite1.setAlpha((int) (spriteAlpha * 255.0f));
				}
				// Fade sprite 2
				spriteAlpha = fade * 0.003921569f;
				if (spriteAlpha < 0.0f) {
					spriteAlpha = 0.0f;
				}
				if (spriteAlpha > 1.0f) {
					spriteAlpha = 1.f;
				}
				if (spriteAlpha > 0.0f) {
					siroSprite2.setAlpha((int) (spriteAlpha * 255.0f));
				}

				// Yield
				yieldNow();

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

	@Override
	public final void waitForStop() {
		if (resources != null) {
			resources.clear();
		}
		resources = null;
	}

	@Override
	public final int parseData(byte[] data) {
		return 0;
	}

	@Override
	public final boolean restoreData(byte[] data) {
		return false;
	}

	@Override
	public final boolean resetState() {
		// Replaces the sprite set and zeroes the flags and values, so the next turn reloads the
		// texture and starts from phase 0.
		waitForStop();
		resources = new SpriteSet(3, 1);
		resources.createObjects();
		loaded = false;
		spritesBuilt = false;
		phase = 0;
		timer = 0;
		alpha = 0.0f;
		fade = 0.0f;
		return true;
	}
	
}

/*
 * Shows a two-layer banner that slides in from the right, holds, then slides out to the left, with
 * a message over each layer. resetState first frees the old objects through waitForStop, then
 * allocates the sprite set and the text-area array. waitForTurn loads the texture on one pass and
 * lays out the sprites and text on another. It then runs a frame loop that moves both sprites and
 * both text areas to the same x.
 */
package jp.co.sellenix.clannad.event;

import jp.co.sellenix.advsys.event.EventScene;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.TextArea;
import jp.co.sellenix.androidlib.graphics.Texture;

public final class ComboEffect extends EventScene {
	/**
	 * loaded and prepared let waitForTurn be called repeatedly, so loading and layout happen once
	 * per reset.
	 */
	boolean loaded;// :Z
	boolean prepared;// :Z
	int step;// :I
	float posX;// :F

	SpriteSet spriteSet;// :Ljp/co/sellenix/clannad/event/SpriteSet;
	TextArea[] textAreas;// :[Ljp/co/sellenix/androidlib/graphics/TextArea;
	final String[] messages;// :[Ljava/lang/String;

	public ComboEffect() {
		this.spriteSet = null;
		this.textAreas = null;
		this.messages = (new String[] { "コンボが繋がった！",
				"さらにコンボが繋がった！" });
	}

	@Override
	public final int parseData(byte[] data) {
		return 0;
	}

	@Override
	public final boolean resetState() {
		this.waitForStop();
		this.spriteSet = new SpriteSet(3, 1);
		this.spriteSet.createObjects();
		this.textAreas = new TextArea[2];
		this.loaded = false;
		this.prepared = false;
		this.step = 0;
		return true;
	}

	@Override
	public final void waitForStop() {
		if (this.spriteSet != null) {
			this.spriteSet.clear();
		}

		this.spriteSet = null;
		if (this.textAreas != null) {
			int count = this.textAreas.length;

			for (int index = 0; index < count; ++index) {
				if (this.textAreas != null && this.textAreas[index] != null) {
					this.textAreas[index].release();
				}
			}

			this.textAreas = null;
		}

	}

	@Override
	public final boolean restoreData(byte[] data) {
		return false;
	}

	@Override
	public final void waitForTurn() {
		// Layers come from param 2. For example, param 10 gives layer 9, sprites at 7 and 6, and
		// text areas at 4 and 3.
		int layer = this.getParam(2) - 1;
		int spriteLayer = layer - 2;
		int textLayer = layer - 5;
		Texture texture = this.spriteSet.textures[0];
		this.setReady(true);
		int[] slot = null;
		int messageIndex = 1;
		if (!this.loaded) {
			slot = this.getSlotData();
			if (slot != null) {
				slot[0] = 3;
				// slot[16] picks the message, so it must be 0 or 1 because messages has two
				// entries. Without slot data the index stays 1.
				messageIndex = slot[16];
			}

			AppState.soundManager.playSe("pcm/s/kyupeen.ogg");
			// If loading fails, loaded stays false, so the next call retries and plays the sound
			// effect again.
			if (!this.loadTexture(texture, "sys/event/sfusm00.png")) {
				return;
			}

			this.loaded = true;
		}

		if (!this.isStopRequested()) {
			int base = 0;
			int textOffset = 0;
			if (!this.prepared) {
				for (int group = 0; group <= 0; ++group) {
					for (int index = 0; index < 2; ++index) {
						Sprite sprite = this.spriteSet.sprites[base + index];
						sprite.setTexture(texture, spriteLayer - index);
						sprite.setPosition(80, 219);
						// Each sprite clips its own band of the texture: index 0 takes rows 0 to
						// 43 and index 1 takes rows 45 to 88.
						sprite.setClip(0, index * 45, texture.getWidth(),
								index * 45 + 43);
						sprite.setAlpha(255);
						sprite.setEnabled(true);
						if (index == 0) {
							sprite.setColor(40, 40, 130);
						}

						if (this.textAreas[index] == null) {
							this.textAreas[index] = new TextArea(26, 80, 225,
									640, 43, false);
						}

						this.textAreas[index].clear();
						this.textAreas[index].setPriority(textLayer + base - index);
						this.textAreas[index].setText(this.messages[messageIndex]);
						this.textAreas[index].setAllCharAlpha(255);
						if (index == 0) {
							this.textAreas[index].setColor(0, 0, 0);
						} else {
							this.textAreas[index].setColor(255, 255, 255);
						}

						this.textAreas[index].setEnabled(true);
						// Centers the text on the texture at 26 pixels per character. For example,
						// a 640-wide texture and 10 characters give 320 - 130 = 190.
						textOffset = texture.getWidth() / 2
								- this.textAreas[index].getCharCount() * 26 / 2;
					}
				}

				this.prepared = true;
			}

			this.setReady(false);
			AppState.soundManager.releaseAll();
			boolean done = false;
			int elapsed = 0;
			int slideInEnd = AppState.fpsToFrameCount(700);
			int holdEnd = AppState.fpsToFrameCount(1200);
			int slideOutEnd = AppState.fpsToFrameCount(1900);

			// slide in, hold, then slide out
			while (this.canRun() && !done) {
				float t;
				// The slide-in uses x = 80 + 720·t³. At elapsed 0, t is 1 and x is 800; t falls to
				// 0 by slideInEnd, and x stays at 80 until holdEnd. After that, t grows at the
				// same rate and x = 80 - 720·t³, so t = 0.5 gives -10.
				if (elapsed > slideOutEnd) {
					done = true;
				} else if (elapsed > holdEnd) {
					t = (float) (elapsed - holdEnd) * (1.0F / (float) slideInEnd);
					this.posX = t * (-t * t) * 720.0F + 80.0F;
				} else if (elapsed > slideInEnd) {
					this.posX = 80.0F;
				} else {
					t = (float) (slideInEnd - elapsed) * (1.0F / (float) slideInEnd);
					this.posX = t * (t * t) * 720.0F + 80.0F;
				}

				for (int group = 0; group <= 0; ++group) {
					for (int index = 0; index < 2; ++index) {
						this.spriteSet.sprites[group * 2 + index]
								.setX((int) this.posX);
						this.textAreas[index].setOrigin(
								(int) this.posX + textOffset, 225);
					}
				}

				// update(3) returns the frames that passed, so timing is counted in frames. The
				// counter is zeroed before it can overflow int.
				elapsed += this.update(3);
				if (elapsed > 2147483644) {
					elapsed = 0;
				}

				this.yieldNow();
				if (this.isStopRequested()) {
					done = true;
				}
			}
		}

	}
}

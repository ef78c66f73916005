/*
 * Fades a strip sprite and a full-screen backdrop sprite from two record timelines. resetState
 * builds a SpriteSet and a two-entry table array. waitForTurn loads the texture and both tables
 * once, configures the sprites once, and posts message 4230. It then steps until the strip
 * timeline returns null or a stop is requested. The texture slots are derived from getParam(3).
 */
package jp.co.sellenix.clannad.event;

import jp.co.sellenix.advsys.event.EventScene;
import jp.co.sellenix.advsys.records.Record;
import jp.co.sellenix.advsys.records.RecordTable;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.io.FileLoader;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;

public final class SzoriScrollEffectA extends EventScene {

	SpriteSet layers = null;

	RecordTable[] animations = null;

	boolean loaded;
	boolean drawn;
	int step;

	@Override
	public boolean restoreData(final byte[] data) {
		return true;
	}

	@Override
	public int parseData(final byte[] data) {
		return 0;
	}

	@Override
	public boolean resetState() {
		waitForStop();

		layers = new SpriteSet(16, 2);
		layers.createObjects();

		loaded = false;
		drawn = false;
		step = 0;

		animations = new RecordTable[2];

		return true;
	}

	@Override
	public void waitForStop() {
		if (layers != null) {
			layers.clear();
		}
		layers = null;

		if (animations != null) {
			for (int i = 0, n = animations.length; i < n; i++) {
				animations[i] = null;
			}
			animations = null;
		}
	}

	@Override
	public void waitForTurn() {
		// The base slot is getParam(3) - 1, and the backdrop slot is 5 below it: a parameter of 20
		// gives 19 and 14.
		final int bgteBaseSlot = getParam(3) - 1;
		final int backSlot = bgteBaseSlot - 5;
		final Texture backTexture = layers.textures[0];
		final Sprite backSprite = layers.sprites[1];

		setReady(true);

		if (!loaded) {
			final int[] slots = getSlotData();
			if (slots != null) {
				slots[0] = 1;
			}

			// A failed load returns with loaded still false, so the next call tries again; the
			// scene is left ready in that case.
			if (!loadTexture(backTexture, "sys/event/szori01.png")) {
				return;
			}

			animations[0] = new RecordTable(FileLoader.loadBytes("sys/gan/szori00.bin"));
			animations[1] = new RecordTable(FileLoader.loadBytes("sys/gan/szori01.bin"));

			loaded = true;
		}

		if (isStopRequested()) {
			return;
		}

		if (!drawn) {
			// Only sprite 0 is set up as the strip. It starts fully transparent at y 127, 800 by
			// 225, and the loop then sets its alpha.
			for (int i = 0; i <= 0; i++) {
				final Sprite s = layers.sprites[i];
				s.setTexture(backTexture, bgteBaseSlot);
				s.setPosition(0, 127);
				s.setSize(800, 225);
				s.setClip(0, 0, 800, 225);
				s.setAlpha(0);
				s.setEnabled(true);
			}

			// The backdrop covers the viewport's design size on the backSlot slot and starts
			// opaque.
			backSprite.initSize(AppState.viewport.getDesignWidth(), AppState.viewport.getDesignHeight(), backSlot);
			backSprite.setPosition(0, 0);
			backSprite.setColor(0xff, 0xff, 0xff);
			backSprite.setAlpha(0xff);
			backSprite.setEnabled(true);

			drawn = true;
		}

		setReady(false);

		AppState.postEmptyMessage(4230);

		int t = 0;

		for (boolean finished = false; canRun() && !finished;) {
			Record r = animations[1].findRecord(t, 0, 5);
			if (r != null && r.id != -1) {
				// The backdrop alpha follows valueF only while valueB is positive; otherwise it is
				// set to 0.
				double alpha = (r.valueB > 0) ? r.valueF : 0;
				backSprite.setAlpha((int) alpha);
			}

			r = animations[0].findRecord(t, 0, 20);
			// Only the strip timeline ends the loop. A null record finishes it, while id -1 leaves
			// the alpha unchanged and continues.
			if (r != null) {
				if (r.id != -1) {
					layers.sprites[0].setAlpha(r.valueF);
				}
			} else {
				finished = true;
			}

			t += update(3);

			yieldNow();

			if (isStopRequested()) {
				break;
			}
		}
	}

}

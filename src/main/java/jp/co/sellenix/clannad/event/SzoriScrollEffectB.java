/*
 * Fades a strip and a full-screen backdrop from two record timelines, with an opaque starting
 * strip and no posted message. The first waitForTurn writes 1 into element 0 of the slot data and
 * loads the texture and both tables; it sets loaded only after the texture load succeeds. Sprite
 * setup runs once per reset. The loop runs until the strip timeline yields null or a stop is
 * requested.
 */
package jp.co.sellenix.clannad.event;

import jp.co.sellenix.advsys.event.EventScene;
import jp.co.sellenix.advsys.records.Record;
import jp.co.sellenix.advsys.records.RecordTable;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.io.FileLoader;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;

public final class SzoriScrollEffectB extends EventScene {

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

		// One texture and sprites 0 and 1 are used: sprite 0 is the strip and sprite 1 is the
		// backdrop.
		layers = new SpriteSet(2, 1);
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
		// The strip uses base - 1 and the backdrop uses base - 5. For example, getParam(3) = 20
		// gives base 19, strip slot 18 and backdrop slot 14.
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

			// On failure the method returns before loaded is set, so the next call reloads; the
			// scene is left ready.
			if (!loadTexture(backTexture, "sys/event/szori02.png")) {
				return;
			}

			animations[0] = new RecordTable(FileLoader.loadBytes("sys/gan/szori20.bin"));
			animations[1] = new RecordTable(FileLoader.loadBytes("sys/gan/szori21.bin"));

			loaded = true;
		}

		if (isStopRequested()) {
			return;
		}

		// Later calls skip this block and keep whatever alpha the last loop left on each sprite.
		if (!drawn) {
			for (int i = 0; i <= 0; i++) {
				final Sprite s = layers.sprites[i];
				s.setTexture(backTexture, bgteBaseSlot - 1);
				s.setPosition(0, 127);
				s.setSize(800, 225);
				s.setClip(0, 0, 800, 225);
				// The strip starts opaque, and its timeline alone changes its alpha from here.
				s.setAlpha(0xff);
				s.setEnabled(true);
			}

			backSprite.initSize(AppState.viewport.getDesignWidth(), AppState.viewport.getDesignHeight(), backSlot);
			backSprite.setPosition(0, 0);
			backSprite.setColor(0xff, 0xff, 0xff);
			backSprite.setAlpha(0xff);
			backSprite.setEnabled(true);

			drawn = true;
		}

		setReady(false);

		int t = 0;

		for (boolean finished = false; canRun() && !finished;) {
			Record r = animations[1].findRecord(t, 0, 5);
			if (r != null && r.id != -1) {
				// A valueB of 0 still uses valueF; only a negative valueB forces alpha 0. For
				// example, valueB 0 and valueF 128 give alpha 128.
				double alpha = (r.valueB >= 0) ? r.valueF : 0;
				backSprite.setAlpha((int) alpha);
			}

			r = animations[0].findRecord(t, 0, 20);
			if (r != null) {
				if (r.id != -1) {
					double alpha = (r.valueB >= 0) ? r.valueF : 0;
					layers.sprites[0].setAlpha((int) alpha);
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

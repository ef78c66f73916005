/*
 * Fades two strip sprites over a full-screen backdrop, each driven by its own record timeline.
 * resetState allocates a SpriteSet and three table entries. The first waitForTurn writes 3 into
 * element 0 of the slot data, starts both texture loads and reads three tables. It then yields
 * until each texture reports loaded or canRun fails. Sprite setup runs once per reset. The loop
 * runs until the second strip's timeline returns null or id -1, or a stop is requested.
 */
package jp.co.sellenix.clannad.event;

import jp.co.sellenix.advsys.event.EventScene;
import jp.co.sellenix.advsys.records.Record;
import jp.co.sellenix.advsys.records.RecordTable;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.io.FileLoader;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;

public final class SzoriScrollEffectC extends EventScene {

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

		layers = new SpriteSet(3, 2);
		layers.createObjects();

		loaded = false;
		drawn = false;
		step = 0;

		animations = new RecordTable[3];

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
		final int bgteBaseSlot = getParam(3) - 1;
		// The strips use base - 1 and the backdrop uses base - 2. For example, getParam(3) = 20
		// gives base 19, strips at 18 and backdrop at 17.
		final int backSlot = bgteBaseSlot - 2;

		setReady(true);

		final Texture planeTexture = layers.textures[0];
		final Texture backTexture = layers.textures[1];
		final Sprite backSprite = layers.sprites[2];

		if (!loaded) {
			final int[] slots = getSlotData();
			if (slots != null) {
				slots[0] = 3;
			}

			// Both textures are polled with isLoaded below instead of relying on loadFile to
			// finish them.
			planeTexture.loadFile("sys/event/szori02.png");
			backTexture.loadFile("sys/event/szori01.png");

			animations[0] = new RecordTable(FileLoader.loadBytes("sys/gan/szori30.bin"));
			animations[1] = new RecordTable(FileLoader.loadBytes("sys/gan/szori31.bin"));
			animations[2] = new RecordTable(FileLoader.loadBytes("sys/gan/szori32.bin"));

			// Leaving a wait because canRun failed still marks the scene loaded, so a later call
			// does not wait again.
			while (!planeTexture.isLoaded() && canRun()) {
				yieldNow();
			}

			while (!backTexture.isLoaded() && canRun()) {
				yieldNow();
			}

			loaded = true;
		}

		if (isStopRequested()) {
			return;
		}

		if (!drawn) {
			// Sprite i takes texture i, so sprite 0 shows szori02 and sprite 1 shows szori01. Both
			// start opaque over the same 800 by 225 area at y 127.
			for (int i = 0, n = 2; i < n; i++) {
				final Sprite s = layers.sprites[i];
				s.setTexture(layers.textures[i], bgteBaseSlot - 1);
				s.setPosition(0, 127);
				s.setSize(800, 225);
				s.setClip(0, 0, 800, 225);
				s.setAlpha(0xff);
				s.setEnabled(true);
			}

			final int w = AppState.viewport.getDesignWidth(), h = AppState.viewport.getDesignHeight();
			backSprite.initSize(w, h, backSlot);
			backSprite.setPosition(0, 0);
			backSprite.setSize(w, h);
			backSprite.setColor(0xff, 0xff, 0xff);
			backSprite.setAlpha(0xff);
			backSprite.setEnabled(true);

			drawn = true;
		}

		setReady(false);

		int t = 0;
		for (boolean finished = false; canRun() && !finished;) {
			Record r;

			// Each timeline is looked up with its own third argument: 9 for the backdrop, 3 for
			// the first strip and 21 for the second.
			r = animations[2].findRecord(t, 0, 9);
			if (r != null && r.id != -1) {
				double alpha = (r.valueB >= 0) ? r.valueF : 0;
				backSprite.setAlpha((int) alpha);
			}

			r = animations[0].findRecord(t, 0, 3);
			if (r != null && r.id != -1) {
				double alpha = (r.valueB >= 0) ? r.valueF : 0;
				layers.sprites[0].setAlpha((int) alpha);

			}

			// Only this timeline ends the loop, and here an id of -1 finishes it as well as a null
			// record.
			r = animations[1].findRecord(t, 0, 21);
			if (r != null) {
				if (r.id != -1) {
					double alpha = (r.valueB >= 0) ? r.valueF : 0;
					layers.sprites[1].setAlpha((int) alpha);
				} else {
					finished = true;
				}
			} else {
				finished = true;
			}


			t += update(3);

			yieldNow();

			// A stop request ends the loop at the next head check, after this pass has already
			// applied all three alphas.
			if (isStopRequested()) {
				finished = true;
			}
		}


	}
}

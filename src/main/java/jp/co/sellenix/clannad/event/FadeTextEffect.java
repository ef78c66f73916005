/*
 * Fades one sprite by reading its alpha, frame by frame, from a record table. resetState frees the
 * old sprite set and table through waitForStop, then allocates new ones. waitForTurn loads the
 * texture and table once and places the sprite once. It then loops until the table has no record,
 * slot[1] reports 1, or a stop is requested.
 */
package jp.co.sellenix.clannad.event;

import jp.co.sellenix.advsys.event.EventScene;
import jp.co.sellenix.advsys.records.Record;
import jp.co.sellenix.advsys.records.RecordTable;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.io.FileLoader;

public final class FadeTextEffect extends EventScene {
	boolean loaded;// :Z
	boolean prepared;// :Z
	int step;// :I
	SpriteSet spriteSet;// :Ljp/co/sellenix/clannad/event/SpriteSet;
	RecordTable[] tables;// :[Ljp/co/sellenix/advsys/records/RecordTable;

	public FadeTextEffect() {
		this.spriteSet = null;
		this.tables = null;
	}

	@Override
	public final int parseData(byte[] data) {
		return 0;
	}

	@Override
	public final boolean resetState() {
		this.waitForStop();
		this.spriteSet = new SpriteSet(1, 1);
		this.spriteSet.createObjects();
		this.tables = new RecordTable[1];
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
		if (this.tables != null) {
			int count = this.tables.length;

			for (int index = 0; index < count; ++index) {
				this.tables[index] = null;
			}

			this.tables = null;
		}

	}

	@Override
	public final boolean restoreData(byte[] data) {
		return false;
	}

	@Override
	public final void waitForTurn() {
		// The sprite's layer is one below param 3.
		int layer = this.getParam(3) - 1;
		this.setReady(true);
		Texture texture = this.spriteSet.textures[0];
		Sprite sprite = this.spriteSet.sprites[0];
		int[] slot;
		if (!this.loaded) {
			slot = this.getSlotData();
			if (slot != null) {
				slot[0] = 1;
			}

			// The table bytes are read synchronously, but the texture is polled. The loop yields
			// until the texture reports loaded or the scene can no longer run.
			texture.loadFile("sys/event/68snten00.png");
			this.tables[0] = new RecordTable(FileLoader
					.loadBytes("sys/gan/SNTEN00.BIN"));

			while (!texture.isLoaded() && this.canRun()) {
				this.yieldNow();
			}

			this.loaded = true;
		}

		if (!this.isStopRequested()) {
			if (!this.prepared) {
				sprite.setTexture(texture, layer);
				sprite.setPosition(255, 266);
				sprite.setClip(0, 0, 290, 90);
				sprite.setSize(290, 90);
				// Alpha starts at 0, so the sprite stays hidden until the first record sets it.
				sprite.setAlpha(0);
				sprite.setEnabled(true);
				this.prepared = true;
			}

			this.setReady(false);
			boolean done = false;
			int frame = 0;

			while (this.canRun() && !done) {
				slot = this.getSlotData();
				// Handshake: a 1 in slot[1] is copied to slot[2] and cleared. The current frame is
				// still drawn before the loop ends.
				if (slot != null && slot[1] == 1) {
					slot[2] = slot[1];
					slot[1] = 0;
					done = true;
				}

				// A null record or id -1 ends the fade. Otherwise, a negative valueB hides the
				// sprite, and any other valueB leaves valueF as the alpha.
				Record record = this.tables[0].findRecord(frame, 0, 36);
				if (record != null && record.id != -1) {
					if (record.valueB < 0) {
						sprite.setAlpha(0);
					} else {
						sprite.setAlpha(record.valueF);
					}
				} else {
					done = true;
				}

				frame += this.update(3);
				if (frame > 2147483644) {
					frame = 0;
				}

				this.yieldNow();
				if (this.isStopRequested()) {
					done = true;
				}
			}
		}

	}
}

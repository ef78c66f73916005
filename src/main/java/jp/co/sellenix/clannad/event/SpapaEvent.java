/*
 * Plays a two-layer scene in which two textures of 800 by 20 strips are shown through two sprites.
 * Two record tables loaded from files choose, per tick, which strip each sprite shows and how
 * opaque it is. A local phase machine first plays records 0x00 to 0x20 of the first table and
 * waits. It then plays 0x21 to 0x4d of the first table together with 0x00 to 0x21 of the second,
 * waits again, and finally plays 0x22 to 0x4e of the second and finishes. resetState releases
 * earlier resources through waitForStop before creating new ones, and must run before waitForTurn.
 */
package jp.co.sellenix.clannad.event;

import jp.co.sellenix.advsys.event.EventScene;
import jp.co.sellenix.advsys.records.Record;
import jp.co.sellenix.advsys.records.RecordTable;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.io.FileLoader;

public final class SpapaEvent extends EventScene {
	boolean ready;
	/**
	 * Set once the sprites are bound to their textures and slots; only resetState clears it.
	 */
	boolean initialized;
	int counter;
	RecordTable[] scripts = null;
	SpriteSet resources = null;
	
	public SpapaEvent() {
	}
	
	@Override
	public final boolean resetState() {
		waitForStop();
		scripts = new RecordTable[2];
		resources = new SpriteSet(2, 2);
		resources.createObjects();
		ready = false;
		initialized = false;
		counter = 0;
		return true;
	}
	
	@Override
	public final void waitForStop() {
		if(scripts != null) {
			for(int i = 0, end = scripts.length; i < end; i++) {
				if(scripts[i] != null) {
					scripts[i] = null;
				}
			}
		}
		if(resources != null) {
			resources.clear();
		}
		resources = null;
		scripts = null;
	}
	
	@Override
	public final boolean restoreData(byte[] data) {
		return false;
	}
	
	@Override
	public final void waitForTurn() {
		final int flags = this.getParam(1);
		// For a parameter of 10, the first sprite draws in slot 9 and the second in slot 8.
		int textureSlot = flags - 1;
		int splitTextureSlot = flags - 2;
		setReady(true);
		int[] slotData = getSlotData();
		if(slotData != null) {
			slotData[0] = 3;
		}
		final Texture textureMovie = resources.textures[0];
		final Texture textureSplit = resources.textures[1];
		final Sprite spriteMovie = resources.sprites[0];
		final Sprite spriteSplit = resources.sprites[1];
		// The tables load synchronously, while the textures load in the background, so the loops
		// below wait on them.
		scripts[0] = new RecordTable(FileLoader.loadBytes("sys/gan/SPAPA00.bin"));
		scripts[1] = new RecordTable(FileLoader.loadBytes("sys/gan/SPAPA10.bin"));
		textureMovie.loadFile("sys/event/73spapa00.pt2");
		textureSplit.loadFile("sys/event/73spapa10.pt2");
		// Waiting ends on load, when the scene can no longer run, or on a stop request; the code
		// continues in each case.
		while(!textureMovie.isLoaded() && this.canRun()) {
			this.yieldNow();
			if(this.isStopRequested()) {
				break;
			}
		}
		while(!textureSplit.isLoaded() && this.canRun()) {
			this.yieldNow();
			if(this.isStopRequested()) {
				break;
			}
		}
		if(!initialized) {
			spriteMovie.setTexture(textureMovie, textureSlot);
			spriteMovie.setAlpha(0x00);
			spriteMovie.setEnabled(true);
			
			spriteSplit.setTexture(textureSplit, splitTextureSlot);
			spriteSplit.setAlpha(0x00);
			spriteSplit.setEnabled(true);
			initialized = true;
		}
		setReady(false);
		int phase = 0;
		int tick = 0;
		boolean finished = false;
		int maxTick1, maxTick2;
		int[] clip1;
		int[] clip2;
		int[] alphas;
		maxTick1 = AppState.fpsToFrameCount(2400);
		maxTick2 = AppState.fpsToFrameCount(2600);
		// Each clip array holds x, y, width and bottom y, and the drawn height is the bottom minus
		// y.
		clip1 = new int[]{0, 0, 800, 20};
		clip2 = new int[]{0, 0, 800, 20};
		alphas = new int[]{0, 0};
		int group = 0, alpha = 0;
		float valueA, valueB;
		while(this.canRun() && finished == false) {
			boolean stalled = this.isStalled();
			// A 1 in slotData[1] is copied to slotData[2] and ends the scene once this frame is
			// drawn.
			if((slotData = this.getSlotData()) != null) {
				if(slotData[1] == 1) {
					slotData[2] = slotData[1];
					finished = true;
				}
			}
			Record record = null;
			boolean scheduledPreAnim = false;
			switch(phase) {
			case 0:
				record = scripts[0].findRecord(tick, 0, 0x20);
				if(record != null
					&& record.id != -1
					&& record.id < scripts[0].getRecordCount() - 1
				) {
					scheduledPreAnim = true;
					group = record.valueB;
					// In this phase, a negative group leaves the last strip and alpha in place.
					if(group < 0) {
						;
					} else {
						alpha = record.valueF;
						// Group 3 gives y 60 and bottom 79, so the first sprite shows a strip 19
						// pixels high; the second sprite's bottom is y+20, which gives 20 pixels.
						clip1[1] = group * 20;
						clip1[3] = clip1[1] + 20 - 1;
						alphas[0] = alpha;
					}
				}
				if(scheduledPreAnim == false) {
					tick = 0;
					phase++;
				}
				break;
			case 1:
				if(tick >= maxTick1) {
					tick = 0;
					phase++;
				}
				break;
			case 2:
				record = scripts[0].findRecord(tick, 0x21, 0x4d);
				if(record != null) {
					if(record.id != -1
						&& record.id < scripts[0].getRecordCount() - 1
					) {
						scheduledPreAnim = true;
						group = record.valueB;
						if(group < 0) {
							alphas[0] = 0;
						} else {
							alpha = record.valueF;
							clip1[1] = group * 20;
							clip1[3] = clip1[1] + 20 - 1;
							alphas[0] = alpha;
						}
					}
				} else {
					// With no record in range at all, the first sprite is hidden.
					alphas[0] = 0;
				}
				record = scripts[1].findRecord(tick, 0, 0x21);
				if(record != null
					&& record.id != -1
					&& record.id < scripts[1].getRecordCount() - 1
				) {
					scheduledPreAnim |= true;
					group = record.valueB;
					if(group < 0) {
						alphas[1] = 0;
					} else {
						alpha = record.valueF;
						clip2[1] = group * 20;
						clip2[3] = clip2[1] + 20;
						alphas[1] = alpha;
					}
				}
				// When neither table has a record for this tick, the first sprite is disabled and
				// its alpha cleared before the wait.
				if(scheduledPreAnim == false) {
					tick = 0;
					phase++;
					alphas[0] = 0;
					spriteMovie.setEnabled(false);
				}
				break;
			case 3:
				if(tick >= maxTick2) {
					tick = 0;
					phase++;
				}
				break;
			case 4:
				// This is the last range of the second table; reaching its end finishes the scene
				// and hides the second sprite.
				record = scripts[1].findRecord(tick, 0x22, 0x4e);
				if(record != null) {
					if(record.id != -1
						&& record.id < scripts[1].getRecordCount() - 1
					) {
						scheduledPreAnim = true;
						group = record.valueB;
						if(group < 0) {
							;
						} else {
							alpha = record.valueF;
							clip2[1] = group * 20;
							clip2[3] = clip2[1] + 20;
							alphas[1] = alpha;
						}
					}
				}
				if(scheduledPreAnim == false) {
					finished = true;
					spriteSplit.setEnabled(false);
				}
				break;
			}
			// valueF is read as an alpha out of 255 and clamped to 1; a value of 128 gives about
			// 0.5, which becomes alpha 128.
			valueA = 1/255f * alphas[0];
			if(valueA > 1) {
				valueA = 1;
			}
			if(valueA <= 0) {
				spriteMovie.setAlpha(0x00);
			} else {
				spriteMovie.setEnabled(true);
				spriteMovie.setPivot(0, 0);
				spriteMovie.setClip(
						clip1[0],
						clip1[1],
						clip1[2],
						clip1[3] - clip1[1]);
				spriteMovie.setSize(
						clip1[2] - clip1[0],
						clip1[3] - clip1[1]);
				// Both sprites share one placement: pivot at the top left, scale 120, position
				// (20, 240).
				spriteMovie.setScale(120f);
				spriteMovie.setPosition(20, 240);
				spriteMovie.setAlpha((int)(valueA * 0xff));
			}

			valueB = 1/255f * alphas[1];
			if(valueB > 1) {
				valueB = 1;
			}
			if(valueB <= 0) {
				spriteSplit.setAlpha(0x00);
			} else {
				spriteSplit.setEnabled(true);
				spriteSplit.setPivot(0, 0);
				spriteSplit.setClip(
						clip2[0],
						clip2[1],
						clip2[2],
						clip2[3] - clip2[1]);
				spriteSplit.setSize(
						clip2[2] - clip2[0],
						clip2[3] - clip2[1]);
				spriteSplit.setScale(120f);
				spriteSplit.setPosition(20, 240);
				spriteSplit.setAlpha((int)(valueB * 0xff));
			}
			this.yieldNow();
			// Stalled frames do not advance the tick, so record lookups and waits pause along with
			// them.
			if(stalled == false) {
				tick++;
			}
			if(this.isStopRequested()) {
				finished = true;
			}
		}
	}
	
	@Override
	public final int parseData(byte[] data) {
		return 0;
	}
	
}

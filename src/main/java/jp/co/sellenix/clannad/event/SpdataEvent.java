/*
 * Shows a two-button choice panel from one texture that holds the panel and both buttons. It fades
 * the panel in, waits for a pick through a ButtonNavigator, writes the answer to flag 1090 of
 * FLAG_F, and fades out. The loaded, spritesDrawn and phase fields survive between waitForTurn
 * calls, so a call that stops early resumes without reloading or restarting the fade. resetState
 * clears earlier resources first and must run before waitForTurn.
 */
package jp.co.sellenix.clannad.event;

import jp.co.sellenix.advsys.event.EventScene;
import jp.co.sellenix.advsys.event.FlagType;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.util.ButtonNavigator;

public final class SpdataEvent extends EventScene {
	boolean loaded;
	boolean spritesDrawn;
	int phase;
	SpriteSet resources = null;
	ButtonNavigator choices = null;
	
	public SpdataEvent() {
	}
	
	@Override
	public final boolean resetState() {
		waitForStop();
		resources = new SpriteSet(4, 1);
		resources.createObjects();
		choices = new ButtonNavigator();
		choices.clear();
		loaded = false;
		spritesDrawn = false;
		phase = 0;
		final int[] slotData = getSlotData();
		if(slotData != null) {
			// slotData[0] is set to 0 on reset and to 3 once loading starts.
			slotData[0] = 0;
		}
		return true;
	}
	
	@Override
	public final void waitForStop() {
		if(resources != null) {
			resources.clear();
		}
		resources = null;
		if(choices != null) {
			choices.clear();
			choices = null;
		}
	}
	
	@Override
	public final boolean restoreData(byte[] data) {
		return false;
	}
	
	@Override
	public final void waitForTurn() {
		// Slots come from getFlags rather than a parameter. For 10, the panel draws in slot 9 and
		// both buttons in slot 8.
		final int flags = this.getFlags();
		final int backgroundSpriteSlot = flags - 1;
		final int selectSpriteSlot = flags - 2;
		final Sprite background = resources.sprites[0];
		final Sprite sprite2 = resources.sprites[1];
		final Sprite sprite3 = resources.sprites[2];
		final Sprite sprite4 = resources.sprites[3];
		final Texture backgroundTexture = resources.textures[0];
		
		this.setReady(true);
		if(!loaded) {
			int[] slotData = this.getSlotData();
			if(slotData != null) {
				slotData[0] = 3;
			}
			// On a failed load the method returns with loaded still false, so the next call tries
			// again.
			if(!loadTexture(backgroundTexture, "sys/event/spdata00.png")) {
				return;
			}
			loaded = true;
		}
		if(this.isStopRequested() == true) {
			return;
		}
		
		if(spritesDrawn == false) {
			background.setTexture(backgroundTexture, backgroundSpriteSlot);
			background.setPosition(153, 134);
			background.setSize(502, 208);
			background.setClip(0, 0, 502, 208);
			background.setAlpha(0);
			background.setEnabled(true);
			
			sprite3.setTexture(backgroundTexture, selectSpriteSlot);
			sprite3.setPosition(278, 286);
			// The buttons read 104 by 39 cells from row y 209 of the texture, at x 0, 105, 209 and
			// 314.
			sprite3.setClip(0, 209, 104, 39);
			sprite3.setSize(104, 39);
			sprite3.setAlpha(0);
			sprite3.setEnabled(true);
			
			sprite4.setTexture(backgroundTexture, selectSpriteSlot);
			sprite4.setPosition(418, 286);
			sprite4.setClip(209, 209, 104, 39);
			sprite4.setSize(104, 39);
			sprite4.setAlpha(0);
			sprite4.setEnabled(true);
			
			spritesDrawn = true;
		}
		// The region rectangles match the button sprites: region 0 is the left button at x 278,
		// and region 1 is the right one at x 418.
		choices.addRegion(278, 286, 104, 39, -1, -1, 1, 1);
		choices.addRegion(418, 286, 104, 39, -1, -1, 0, 0);
		choices.resetDefaultIndex();
		choices.select(-1);
		setReady(false);
		boolean finished = false;
		int count = 0;
		int maxCount = AppState.fpsToFrameCount(250);
		int alpha;
		while(this.canRun() && finished == false) {
			boolean stalled = this.isStalled();
			switch(phase) {
			case 0:
				if(count < maxCount) {
					// A linear fade: with maxCount 15, count 5 gives alpha 85. The phase ends only
					// once count passes maxCount, and all four sprites are then set to full.
					alpha = 255 * count / maxCount;
					background.setAlpha(alpha);
					sprite2.setAlpha(alpha);
					sprite3.setAlpha(alpha);
					sprite4.setAlpha(alpha);
				}
				if(count > maxCount) {
					count = 0;
					phase++;
					background.setAlpha(255);
					sprite2.setAlpha(255);
					sprite3.setAlpha(255);
					sprite4.setAlpha(255);
				}
				break;
			case 1:
				this.choices.updateInput();
				int selected = choices.getSelected();
				if(selected != -1) {
					// Selection swaps cells. Index 0 shows the left button from x 105 and the
					// right from x 209; any other index shows the left from x 0 and the right from
					// x 314.
					if(selected == 0) {
						sprite3.setClip(105, 209, 104, 39);
						sprite4.setClip(209, 209, 104, 39);
					} else {
						sprite3.setClip(0, 209, 104, 39);
						sprite4.setClip(314, 209, 104, 39);
					}
					// Confirming writes 1 for the left button and 0 for the right, then restarts
					// count for the fade-out.
					if(choices.hasSelection()) {
						if(selected == 0) {
							this.setFlagValue(FlagType.FLAG_F, 1090, 1);
						} else {
							this.setFlagValue(FlagType.FLAG_F, 1090, 0);
						}
						count = 0;
						phase++;
					}
				}
				break;
			case 2:
				if(count < maxCount) {
					alpha = 255 - 255 * count / maxCount;
					background.setAlpha(alpha);
					sprite2.setAlpha(alpha);
					sprite3.setAlpha(alpha);
					sprite4.setAlpha(alpha);
				}
				if(count > maxCount) {
					background.setAlpha(0);
					sprite2.setAlpha(0);
					sprite3.setAlpha(0);
					sprite4.setAlpha(0);
					finished = true;
				}
				break;
			}
			
			if(stalled == false) {
				// Count rises by update(1) and skips stalled frames; it is reset near the int
				// limit so it cannot overflow.
				count += update(1);
			}
			if(count > 0x7ffffffe) {
				count = 0;
			}
			this.yieldNow();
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

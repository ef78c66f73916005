/*
 * Plays a calendar page-turn scene. It picks one of fourteen entries from three parallel tables
 * and loads that entry's two textures. It then steps a phase machine that fades in a full-screen
 * image, scrolls a calendar strip, holds, and fades a full-screen quad to white or black.
 * resetState must run before waitForTurn, because it creates the three sprites and two textures
 * that waitForTurn reads. The drawn and phase fields survive between waitForTurn calls, so a call
 * that stops early resumes where it left off; waitForStop releases the set.
 */
package jp.co.sellenix.clannad.event;

import java.util.Random;

import jp.co.sellenix.advsys.AdvMachine;
import jp.co.sellenix.advsys.event.EventScene;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;

public final class CalendarEvent extends EventScene {
	/**
	 * Entry i of this table, of secondFrameFiles and of blinkFlags describe the same entry, so the
	 * three tables must keep the same length of fourteen.
	 */
	static final String[] firstFrameFiles = new String[] {
		"SFWEC00.pt2",
		"SFWEC00.pt2",
		"SFWEC00.pt2",
		"SFWEC00.pt2",
		"SFWEC00.pt2",
		"SFWEC00.pt2",
		"SFWEC00.pt2",
		"SFWEC00.pt2",
		"SFWEC01.pt2",
		"SFWEC01.pt2",
		"SFWEC02.pt2",
		"SFWEC02.pt2",
		"SFWEC02.pt2",
		"SFWEC02.pt2",
	};
	static final String[] secondFrameFiles = new String[] {
		"SFWEC20.pt2",
		"SFWEC20.pt2",
		"SFWEC21.pt2",
		"SFWEC22.pt2",
		"SFWEC23.pt2",
		"SFWEC24.pt2",
		"SFWEC25.pt2",
		"SFWEC26.pt2",
		"SFWEC27.pt2",
		"SFWEC28.pt2",
		"SFWEC29.pt2",
		"SFWEC30.pt2",
		"SFWEC31.pt2",
		"SFWEC31.pt2",
	};
	/**
	 * On the slotData path, a 1 here makes the scene end on white rather than black.
	 */
	static final int[] blinkFlags = new int[]{ 0,1,0,0,0,0,1,0,0,0,0,0,1,0 };
	boolean drawn;
	int phase;
	SpriteSet resources = null;
	
	public CalendarEvent() {
	}
	
	@Override
	public final boolean resetState() {
		resources = new SpriteSet(3, 2);
		resources.createObjects();
		drawn = false;
		phase = 0;
		return true;
	}
	
	@Override
	public final void waitForStop() {
		if(resources != null) {
			resources.clear();
		}
		resources = null;
	}
	
	@Override
	public final boolean restoreData(byte[] data) {
		// The byte array is not read.
		return false;
	}
	
	@Override
	public final void waitForTurn() {
		// Slots count down from the parameter. For a parameter of 10, fadeQuadSlot is 9, splitSlot
		// is 7 and calendarSlot is 6, and the fade quad is drawn in slot 5.
		final int flags = this.getParam(1);
		final int fadeQuadSlot = flags - 1;
		final int splitSlot = fadeQuadSlot - 2;
		final int calendarSlot = fadeQuadSlot - 3;
		final Texture splitTexture = resources.textures[0];
		final Texture calendarTexture = resources.textures[1];
		final Sprite fadeQuadSprite = resources.sprites[0];
		final Sprite splitSprite = resources.sprites[1];
		final Sprite calendarSprite = resources.sprites[2];
		int width, height;
		// The fade quad covers the whole design area and starts white, transparent and hidden;
		// phase 4 is the only place that turns it on.
		fadeQuadSprite.initSize(AppState.viewport.getDesignWidth(),
				AppState.viewport.getDesignHeight(), calendarSlot - 1);
		fadeQuadSprite.setColor(0xff, 0xff, 0xff);
		fadeQuadSprite.setPosition(0, 0);
		fadeQuadSprite.setAlpha(0x00);
		fadeQuadSprite.setEnabled(false);
		setReady(true);
		int[] slotData = getSlotData();
		int monthBlinkState = 0xff;
		int monthIndex;
		if(slotData != null) {
			// slotData[16] picks the entry, so it must lie in 0..13 or the table lookups throw.
			slotData[0] = 2;
			monthIndex = slotData[16];
			monthBlinkState = blinkFlags[monthIndex] == 1 ? 0xffffffff : 0xff;
			splitTexture.loadFile("sys/cg/calendar/cal02/" + firstFrameFiles[monthIndex]);
			calendarTexture.loadFile("sys/cg/calendar/cal02/" + secondFrameFiles[monthIndex]);
		} else {
			// Without slot data, the entry comes from a random draw seeded with the current time.
			Random random = new Random(System.currentTimeMillis());
			monthIndex = random.nextInt(blinkFlags.length - 1);
			monthBlinkState = blinkFlags[monthIndex] == 0 ? 0xffffffff : 0xff;
			splitTexture.loadFile("sys/cg/calendar/cal02/" + firstFrameFiles[monthIndex]);
			calendarTexture.loadFile("sys/cg/calendar/cal02/" + secondFrameFiles[monthIndex]);
		}
		// A state of 0xff means a black fade; any other state leaves the quad white.
		if(monthBlinkState == 0xff) {
			fadeQuadSprite.setColor(0x00, 0x00, 0x00);
		}
		// Each wait ends when the texture loads, when the scene can no longer run, or when a stop
		// is requested; the code carries on in all three cases.
		while(!splitTexture.isLoaded() && this.canRun()) {
			this.yieldNow();
			if(this.isStopRequested()) {
				break;
			}
		}
		while(!calendarTexture.isLoaded() && this.canRun()) {
			this.yieldNow();
			if(this.isStopRequested()) {
				break;
			}
		}
		
		// Sprites are set up once per reset, so a resumed call does not reposition them.
		if(!drawn) {
			width = splitTexture.getWidth();
			height = splitTexture.getHeight();
	
			splitSprite.setTexture(splitTexture, splitSlot);
			splitSprite.setPosition(0, 0);
			splitSprite.setClip(0, 0, width, splitTexture.getHeight());
			splitSprite.setSize(width, height);
			splitSprite.setAlpha(0xff);
			splitSprite.setEnabled(false);
			
			calendarSprite.setTexture(calendarTexture, calendarSlot);
			// The strip is a 405 by 45 window onto the calendar texture, and phase 2 slides this
			// window down the texture.
			calendarSprite.setPosition(395, 403);
			calendarSprite.setClip(0, 0, 405, 45);
			calendarSprite.setSize(405, 45);
			calendarSprite.setAlpha(0xff);
			calendarSprite.setEnabled(false);
			
			drawn = true;
		}
		setReady(false);
		if(slotData != null) {
			slotData[0] = 3;
		}
		boolean finished = false;
		while(this.canRun() && finished == false) {
			int maxCount;
			switch(phase) {
			// Phase 0 holds for about one second's worth of frames before anything is shown.
			case 0:
				int count = 0;
				maxCount = AppState.fpsToFrameCount(1000);
				while(count < maxCount && this.canRun()) {
					this.yieldNow();
					count++;
					if(this.isStopRequested()) {
						finished = true;
						break;
					}
				}
				phase = 1;
				break;
			case 1:
				splitSprite.setAlpha(0x00);
				splitSprite.setEnabled(true);
				this.yieldNow();
				count = 0;
				maxCount = AppState.fpsToFrameCount(1000);
				// The alpha ramps linearly: if maxCount is 30, count 10 gives 0xff*10/30 = 85. The
				// loop also ends early once isBusy reports true.
				while(count < maxCount
					&& this.isBusy() == false
					&& this.canRun() == true
				) {
					boolean stalled = this.isStalled();
					if(count < maxCount) {
						splitSprite.setAlpha(0xff * count / maxCount);
					}
					this.yieldNow();
					if(stalled == false || count < maxCount) {
						// update(3) supplies the step, so count may rise by more than one per
						// pass.
						count += update(3);
					}
					if(this.isStopRequested()) {
						finished = true;
						break;
					}
				}
				splitSprite.setAlpha(0xff);
				phase++;
				break;
			case 2:
				calendarSprite.setEnabled(true);
				this.yieldNow();
				count = 0;
				maxCount = AppState.fpsToFrameCount(1500);
				// Each 45-pixel row is shown for two counts. With maxCount 23, count runs up to
				// 44, showing rows 0 through 21.
				while(count < (maxCount - 1) * 2
					&& this.isBusy() == false
					&& this.canRun() == true
				) {
					boolean stalled = this.isStalled();
					calendarSprite.setClip(0, (count/2) * 45, 405, 45);
					this.yieldNow();
					// Once count passes maxCount, a stalled frame no longer advances it.
					if(stalled == false || count < maxCount) {
						count += update(3);
					}
					if(this.isStopRequested()) {
						finished = true;
						break;
					}
				}
				// Ends on the strip at y 1980, which is row 44 (44 × 45), whatever row the loop
				// reached.
				calendarSprite.setClip(0, 1980, 405, 45);
				this.yieldNow();
				phase++;
				break;
			// Phase 3 holds the final page for about two seconds' worth of frames.
			case 3:
				count = 0;
				maxCount = AppState.fpsToFrameCount(2000);
				while(count < maxCount && this.canRun()) {
					this.yieldNow();
					count++;
					if(this.isStopRequested()) {
						finished = true;
						break;
					}
				}
				phase++;
				break;
			case 4:
				calendarSprite.setEnabled(true);
				this.yieldNow();
				// The clear colour matches the fade colour, so the whole screen ends as one colour
				// once the quad is opaque.
				if(monthBlinkState == 0xffffffff) {
					AppState.viewport.setClearColor(0xff, 0xff, 0xff);
				} else {
					AppState.viewport.setClearColor(0x00, 0x00, 0x00);
				}
				AdvMachine machine = this.getGame();
				if(machine != null) {
					machine.setCgPriority(machine.getCgPriorityValue(1), false);
				}
				fadeQuadSprite.setAlpha(0x00);
				fadeQuadSprite.setEnabled(true);
				count = 0;
				maxCount = AppState.fpsToFrameCount(800);
				while(count < maxCount
					&& this.isBusy() == false
					&& this.canRun() == true
				) {
					boolean stalled = this.isStalled();
					// Unlike phase 1, there is no forced 0xff after this loop, so the quad keeps
					// its last ramp value.
					fadeQuadSprite.setAlpha(0xff * count / maxCount);
					this.yieldNow();
					if(stalled == false || count < maxCount) {
						count += update(3);
					}
					if(this.isStopRequested()) {
						finished = true;
						break;
					}
				}
				phase++;
				break;
			case 5:
				// Phase 5 hides both images and waits about 1.5 seconds' worth of frames. A stop
				// request only cuts this wait short, and the scene finishes either way.
				splitSprite.setEnabled(false);
				calendarSprite.setEnabled(false);
				count = 0;
				maxCount = AppState.fpsToFrameCount(1500);
				while(count < maxCount && this.canRun()) {
					this.yieldNow();
					count++;
					if(this.isStopRequested()) {
						break;
					}
				}
				finished = true;
				break;
			}
			this.yieldNow();
		}
	}
	
	@Override
	public final int parseData(byte[] data) {
		return 0;
	}
	
}

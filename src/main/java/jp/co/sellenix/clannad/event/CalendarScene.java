/*
 * Shows a calendar page as a timed series of sprite fades in an event scene. resetState builds a
 * fresh SpriteSet and clears the loaded, drawn and phase fields. waitForTurn then picks image
 * paths and a clip offset from slot data, loads three textures once, sets up four sprites once,
 * and runs a phase loop. The base fades in, then the picture and calendar fade in while the
 * calendar slides, a hold follows, and a black overlay fades over everything. A stop request
 * leaves phase unchanged in most steps, so a later waitForTurn resumes without reloading or
 * redrawing.
 */
package jp.co.sellenix.clannad.event;

import jp.co.sellenix.advsys.event.EventScene;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.util.Logger;

public final class CalendarScene extends EventScene {
	@Override
	public final int parseData(byte bytes[]) {
		return 0;
	}

	@Override
	public final boolean resetState() {
		// Releases any previous SpriteSet first, so a reset never keeps two sets; the scene then
		// reads sprites 0 to 3 and textures 0 to 2 from the new one.
		waitForStop();
		resources = new SpriteSet(4, 3);
		resources.createObjects();
		loaded = false;
		drawn = false;
		phase = 0;
		return true;
	}

	@Override
	public final void waitForStop() {
		if(resources != null)
			resources.clear();
		resources = null;
	}

	@Override
	public final boolean restoreData(byte bytes[]) {
		return false;
	}

	@Override
	public final void waitForTurn() {
		// The values passed with each texture step down from the scene parameter: base i-10,
		// picture i-11, calendar i-12, and the full-screen overlay i-13.
		int i = getParam(1) - 1;
		int j = i - 10;
		int k = j - 1;
		int l = k - 1;
		CalendarInfo calendarinfo = new CalendarInfo(this);
		Texture texture = resources.textures[0];
		Texture texture1 = resources.textures[1];
		Texture texture2 = resources.textures[2];
		Sprite sprite = resources.sprites[0];
		Sprite sprite1 = resources.sprites[2];
		Sprite sprite2 = resources.sprites[3];
		Sprite sprite3 = resources.sprites[1];
		// Sprite 0 is a black full-screen overlay that starts transparent and disabled; only phase
		// 2 and later show it.
		sprite.initSize(AppState.viewport.getDesignWidth(), AppState.viewport.getDesignHeight(), i - 13);
		sprite.setColor(0, 0, 0);
		sprite.setPosition(0, 0);
		sprite.setAlpha(0);
		sprite.setEnabled(false);
		setReady(true);
		if(!loaded) {
			// Slot words 16 to 19 supply the mode j1, the two file-name numbers j2 and k2, and the
			// table index i1; without slot data, mode 0 is used with 4, 14 and 2.
			int ai[] = getSlotData();
			int i1 = 2;
			int j2 = 4;
			int k2 = 14;
			int j1;
			if(ai != null) {
				ai[0] = 2;
				j1 = ai[16];
				j2 = ai[17];
				k2 = ai[18];
				i1 = ai[19];
			} else {
				j1 = 0;
			}
			// Only modes 0 and 1 fill calendarinfo; any other mode logs an error and leaves its
			// paths and offsets at their initial values, which are then used as they are.
			switch(j1) {
			case 0:
			case 1:
				Logger.info((new StringBuilder("GetCalInfo(")).append(j1).append(",").append(j2).append(",").append(k2).append(",").append(i1).toString());
				// aword0 and aword1 give the clip x and y for nine cells, each 204 by 454 to match
				// setClip below; aword2 (mode 0) or aword3 (mode 1) maps i1, which must be 0 to 7,
				// to a cell.
				short aword0[] = new short[9];
				aword0[1] = 204;
				aword0[2] = 408;
				aword0[3] = 612;
				aword0[4] = 816;
				aword0[6] = 204;
				aword0[7] = 408;
				aword0[8] = 612;
				short aword1[] = new short[9];
				aword1[5] = 454;
				aword1[6] = 454;
				aword1[7] = 454;
				aword1[8] = 454;
				short word1 = 0;
				short aword2[] = new short[8];
				aword2[0] = 4;
				aword2[1] = 8;
				aword2[2] = 6;
				aword2[3] = 5;
				aword2[5] = 2;
				aword2[6] = 1;
				aword2[7] = 7;
				short aword3[] = new short[8];
				aword3[0] = 1;
				aword3[1] = 3;
				aword3[2] = 7;
				aword3[3] = 5;
				aword3[4] = 2;
				aword3[6] = 4;
				aword3[7] = 6;
				if(j1 != 0)
					word1 = aword3[i1];
				else
					word1 = aword2[i1];
				// Mode 0 with i1 1 and numbers 4 and 14 uses entry 7 instead of entry 1, giving
				// cell 7 rather than 8.
				if(j1 == 0 && i1 == 1 && j2 == 4 && k2 == 14)
					word1 = aword2[7];
				else
				if(j1 == 2 && i1 == 2 && (j2 == 4 && k2 == 6 || j2 == 4 && k2 == 13))
					word1 = aword3[7];
				// Mode 0 reads from cal01 and mode 1 from cal03; both calendar names end in j2 and
				// k2 as two-digit numbers, so the defaults give c10414.png.
				if(j1 == 0) {
					calendarinfo.baseFileName = "sys/cg/calendar/cal01/c1shitaji.png";
					calendarinfo.imageFileName = "sys/cg/calendar/cal01/c1gazou.png";
					calendarinfo.calFileName = (new StringBuilder("sys/cg/calendar/cal01/c1")).append(String.format("%02d%02d.png", new Object[] {
						Integer.valueOf(j2), Integer.valueOf(k2)
					})).toString();
				} else {
					calendarinfo.baseFileName = "sys/cg/calendar/cal03/c3shitaji.png";
					calendarinfo.imageFileName = "sys/cg/calendar/cal03/c3gazou.png";
					calendarinfo.calFileName = (new StringBuilder("sys/cg/calendar/cal03/c3")).append(String.format("%02d%02d.png", new Object[] {
						Integer.valueOf(j2), Integer.valueOf(k2)
					})).toString();
				}
				// With the defaults, mode 0 and i1 2 give aword2[2] = 6, so the clip starts at
				// 204, 454.
				calendarinfo.offsetX = aword0[word1];
				calendarinfo.offsetY = aword1[word1];
				Logger.info((new StringBuilder("BaseFileName:")).append(calendarinfo.baseFileName).toString());
				Logger.info((new StringBuilder("ImageFileName:")).append(calendarinfo.imageFileName).append("[").append(calendarinfo.offsetX).append(",").append(calendarinfo.offsetY).append("]").toString());
				Logger.info((new StringBuilder("CalFileName:")).append(calendarinfo.calFileName).toString());
				break;

			default:
				Logger.error("\u30E2\u30FC\u30C9\u304C\u9055\u3044\u307E\u3059");
				break;
			}
			// All three loads start before any wait; each wait loop yields until its texture
			// reports loaded, the scene can no longer run, or a stop is requested.
			texture1.loadFile(calendarinfo.baseFileName);
			texture2.loadFile(calendarinfo.imageFileName);
			texture.loadFile(calendarinfo.calFileName);
			while(!texture1.isLoaded() && canRun()) {
				yieldNow();
				if(isStopRequested())
					break;
			}
			while(!texture2.isLoaded() && canRun()) {
				yieldNow();
				if(isStopRequested())
					break;
			}
			while(!texture.isLoaded() && canRun()) {
				yieldNow();
				if(isStopRequested())
					break;
			}
			// Set even when a wait was cut short, so a resumed turn does not reload.
			loaded = true;
		}
		if(!drawn) {
			int k1 = texture1.getWidth();
			int l1 = texture1.getHeight();
			// The base sprite shows the whole base texture at the origin; it starts disabled at
			// full alpha, and phase 0 fades it in.
			sprite1.setTexture(texture1, j);
			sprite1.setPosition(0, 0);
			sprite1.setClip(0, 0, k1, texture1.getHeight());
			sprite1.setSize(k1, l1);
			sprite1.setAlpha(255);
			sprite1.setEnabled(false);
			sprite2.setTexture(texture2, k);
			// The picture shows one 204 by 454 cell at the chosen offset, drawn at 56, 43 with
			// scale 87.5 and pivot 0, 0.
			sprite2.setPosition(56, 43);
			sprite2.setPivot(0, 0);
			sprite2.setScale(87.5F);
			sprite2.setClip(calendarinfo.offsetX, calendarinfo.offsetY, 204, 454);
			sprite2.setSize(204, 454);
			sprite2.setEnabled(false);
			int i2 = texture.getWidth();
			int l2 = texture.getHeight();
			// The calendar rests at 440, 365; phase 1 slides it there from 380.
			int i3 = 440;
			int j3 = 365;
			sprite3.setTexture(texture, l);
			sprite3.setPosition(i3, j3);
			sprite3.setClip(0, 0, i2, l2);
			sprite3.setSize(i2, l2);
			sprite3.setAlpha(0);
			sprite3.setEnabled(false);
			drawn = true;
		}
		setReady(false);
		// Records a stop request; once set, it ends the loop and in most phases keeps phase from
		// advancing.
		boolean flag = false;
		do {
			if(!canRun() || flag)
				break;
			switch(phase) {
			case 0:
				sprite1.setAlpha(0);
				sprite1.setEnabled(true);
				yieldNow();
				int k3 = 0;
				// Fades the base in over the frame count for 1000 ms; alpha is k3 * 255 / i4, so
				// halfway through it is about 127.
				int i4 = AppState.fpsToFrameCount(1000);
				do {
					// The fade also ends early when the scene is busy, and alpha is forced to 255
					// afterwards, so a cut-short fade still ends opaque.
					if(k3 >= i4 || isBusy() || !canRun())
						break;
					boolean flag1 = isStalled();
					if(k3 < i4)
						sprite1.setAlpha(k3 * 255 / i4);
					yieldNow();
					if(!flag1 || k3 < i4)
						k3 += update(3);
					if(isStopRequested()) {
						flag = true;
						break;
					}
				} while(true);
				sprite1.setAlpha(255);
				if(!flag)
					phase = 1;
				break;

			case 1:
				sprite2.setAlpha(0);
				sprite2.setEnabled(true);
				sprite3.setAlpha(0);
				sprite3.setEnabled(true);
				yieldNow();
				int l3 = 0;
				// Fades the picture and calendar together over 450 ms while the calendar moves
				// right.
				int j4 = AppState.fpsToFrameCount(450);
				do {
					if(isBusy() || l3 >= j4)
						break;
					boolean flag2 = isStalled();
					int k4 = l3 * 255 / j4;
					sprite2.setAlpha(k4);
					sprite3.setAlpha(k4);
					// The x offset is l3 * 60 / j4 capped at 60, so the calendar goes from 380 to
					// 440, passing 410 halfway.
					int i5 = 380 + (l3 * 60 / j4 <= 60 ? l3 * 60 / j4 : 60);
					sprite3.setPosition(i5, 365);
					yieldNow();
					if(!flag2 || l3 < j4)
						l3 += update(3);
					if(isStopRequested()) {
						flag = true;
						break;
					}
				} while(true);
				// Final values are set after the loop, so a busy or stopped fade still lands on
				// the resting state.
				sprite2.setAlpha(255);
				sprite3.setAlpha(255);
				sprite3.setPosition(440, 365);
				if(!flag) {
					int j5 = 0;
					int k5 = AppState.fpsToFrameCount(2000);
					// The hold counts one per yield, unlike the fades, which count
					// update(3).
					for(; j5 < k5; j5++) {
						yieldNow();
						if(isStopRequested()) {
							flag = true;
							break;
						}
					}

					// Reached even when a stop cut the hold short, so a resumed turn skips the
					// rest of the hold.
					phase = 2;
				}
				break;

			case 2:
				int l5 = 0;
				// Fades the black overlay in over 500 ms, then hides the other three sprites
				// behind it, sets the clear color to black and writes 0 to value 1.
				int i6 = AppState.fpsToFrameCount(500);
				sprite.setEnabled(true);
				do {
					if(isBusy() || l5 >= i6)
						break;
					boolean flag3 = isStalled();
					sprite.setAlpha(l5 * 255 / i6);
					yieldNow();
					if(!flag3 || l5 < i6)
						l5 += update(3);
					if(isStopRequested()) {
						flag = true;
						break;
					}
				} while(true);
				sprite.setAlpha(255);
				sprite2.setEnabled(false);
				sprite3.setEnabled(false);
				sprite1.setEnabled(false);
				AppState.viewport.setClearColor(0, 0, 0);
				setValue(1, 0);
				yieldNow();
				if(!flag)
					phase++;
				break;

			// Hides the overlay and ends the loop.
			case 3:
				sprite.setEnabled(false);
				phase++;
				flag = true;
				break;
			}
			// Yields after every phase step, and a stop request or loss of run permission ends the
			// loop.
			yieldNow();
			if(isStopRequested() || !canRun())
				flag = true;
		} while(true);
		// Hides the three content sprites whichever phase ended the loop; the overlay is left as
		// it was.
		AppState.viewport.setClearColor(0, 0, 0);
		yieldNow();
		sprite2.setEnabled(false);
		sprite3.setEnabled(false);
		sprite1.setEnabled(false);
	}

	public CalendarScene() {
		resources = null;
	}

	/**
	 * Set once the three textures have been requested and waited for; cleared by resetState.
	 */
	boolean loaded;
	/**
	 * Set once the sprites have been set up from the textures.
	 */
	boolean drawn;
	static int defaultDay = 14;
	/**
	 * Current step of the waitForTurn sequence, kept across calls so an interrupted turn resumes.
	 */
	int phase;
	SpriteSet resources;
}

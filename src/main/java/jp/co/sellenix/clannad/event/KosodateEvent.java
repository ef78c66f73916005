/*
 * Plays a timed event scene driven by two record tables loaded from files. Each frame-counter
 * value is looked up in a fixed record range of each table. The records choose a date strip from a
 * calendar texture and an alpha cue, and the strip and a small label sprite are drawn at fixed
 * places with alpha scaled from that cue. A local phase machine runs the first range of both
 * tables, waits, runs the second range, then stops the music and finishes. resetState must run
 * first, since it creates the table array and the SpriteSet that waitForTurn fills and uses;
 * waitForStop drops both.
 */
package jp.co.sellenix.clannad.event;

import jp.co.sellenix.advsys.event.EventScene;
import jp.co.sellenix.advsys.records.Record;
import jp.co.sellenix.advsys.records.RecordTable;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.io.FileLoader;

public final class KosodateEvent extends EventScene {
	/**
	 * Survives across waitForTurn calls, so sprite setup runs once per reset.
	 */
	boolean initialized;
	SpriteSet resources = null;
	RecordTable[] scripts = null;
	
	
	public KosodateEvent() {
	}
	
	@Override
	public final boolean resetState() {
		scripts = new RecordTable[2];
		resources = new SpriteSet(3, 1);
		resources.createObjects();
		initialized = false;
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
		// Slots count down from the parameter. For 10, the date strip is drawn in slot 8, the
		// label in 7 and the full-screen quad in 6.
		int flags = getParam(1);
		int textureSlot = flags - 1;
		int movieSplitSlot = textureSlot - 1;
		int frameSlot = movieSplitSlot - 1;
		int movieSlot = frameSlot - 1;
		final Texture calendarTexture = resources.textures[0];
		final Sprite backgroundSplitSprite = resources.sprites[0];
		final Sprite movieSplitSprite = resources.sprites[1];
		final Sprite frameSprite = resources.sprites[2];
		// Holds the y range of the selected date strip; only indexes 1 and 3 change, by 24 pixels
		// per date.
		final int[] backgroundSplitRect = new int[]{0, 0, 380, 24};
		// Index 1 holds the latest alpha cue taken from scripts[1], and both sprites read it.
		final int[] animationCue = new int[]{0, 0};
		int date;
		
		setReady(true);
		int[] slotData = getSlotData();
		if(slotData != null) {
			slotData[0] = 3;
		}
		
		// Stays -1 until phase 0 finds a record in scripts[0]; while it is negative, the strip and
		// label are left untouched.
		date = -1;
		
		// Both tables are loaded synchronously on each call, replacing any tables from an earlier
		// call.
		scripts[0] = new RecordTable(FileLoader.loadBytes("sys/gan/SCCEC00.BIN"));
		scripts[1] = new RecordTable(FileLoader.loadBytes("sys/gan/SCCEC10.BIN"));
		// If the texture does not load, nothing further runs and setReady(false) is never reached.
		if(loadTexture(calendarTexture, "sys/event/72kosodate.pt2")) {
			if(!initialized) {
				int w = AppState.viewport.getDesignWidth();
				int h = AppState.viewport.getDesignHeight();
				backgroundSplitSprite.initSize(w, h, movieSlot);
				backgroundSplitSprite.setPosition(0, 0);
				backgroundSplitSprite.setColor(0x00, 0x00, 0x00);
				backgroundSplitSprite.setAlpha(0x00);
				backgroundSplitSprite.setEnabled(false);
				
				movieSplitSprite.setTexture(calendarTexture, movieSplitSlot);
				movieSplitSprite.setPosition(0, 0);
				movieSplitSprite.setClip(0, 0, calendarTexture.getWidth(), calendarTexture.getWidth());
				movieSplitSprite.setSize(calendarTexture.getWidth(), calendarTexture.getWidth());
				movieSplitSprite.setAlpha(0x00);
				movieSplitSprite.setEnabled(true);
				
				frameSprite.setTexture(calendarTexture, frameSlot);
				frameSprite.setPosition(0, 0);
				frameSprite.setClip(760, 0, 92, 12);
				frameSprite.setSize(92, 12);
				frameSprite.setAlpha(0x00);
				frameSprite.setEnabled(true);
				
				initialized = true;
			}
			
			setReady(false);
			int frame = 0;
			int phase = 0;
			boolean finished = false;
			// Frame counts for the waits: index 1 sets the pause between the two record ranges,
			// and index 3 scales cue values into alpha.
			int phaseWaits[] = new int[]{
					AppState.fpsToFrameCount(1000),
					AppState.fpsToFrameCount(4000),
					AppState.fpsToFrameCount(3000),
					AppState.fpsToFrameCount(4250),
			};
			final int animationFrameCount = phaseWaits[3];
			while(this.canRun() && finished == false) {
				boolean stalled = this.isStalled();
				// Checked every frame: a 1 in slotData[1] is copied to slotData[2] and ends the
				// scene after this frame.
				if((slotData = getSlotData()) != null) {
					if(slotData[1] == 1) {
						slotData[2] = slotData[1];
						finished = true;
					}
				}
				boolean scheduledPreAnim = false;
				switch(phase) {
				case 0:
					Record record;
					// A record counts only if its id is valid and is not the table's last. Records
					// 0 to 50 of scripts[0] make up the first range.
					record = scripts[0].findRecord(frame, 0, 50);
					if(record != null
						&& record.id != -1
						&& record.id < scripts[0].getRecordCount() - 1
					) {
						scheduledPreAnim = true;
						date = record.valueB;
						if(date >= 0) {
							// Each date selects a 24-pixel strip; for example, date 5 gives y 120
							// to 144.
							backgroundSplitRect[1] = date * 24;
							backgroundSplitRect[3] = backgroundSplitRect[1] + 24;
							animationCue[0] = record.valueF;
						}
					}
					record = scripts[1].findRecord(frame, 0, 36);
					if(record != null
						&& record.id != -1
						&& record.id < scripts[1].getRecordCount() - 1
					) {
						scheduledPreAnim |= true;
						if(record.valueB < 0) {
							animationCue[1] = 0;
						} else {
							animationCue[1] = record.valueF;
						}
					}
					// When neither table has a record for this frame, the first range is over: the
					// music fades over 6000, and the frame count restarts for the wait.
					if(scheduledPreAnim == false) {
						phase++;
						AppState.soundManager.bgmPlayer.fadeOut(6000);
						frame = 0;
					}
					break;
				case 1:
					if(frame >= phaseWaits[1]) {
						phase++;
						frame = 0;
					}
					break;
				case 2:
					// The second range covers records 51 to 84 of scripts[0] and records 37 onward
					// of scripts[1].
					record = scripts[0].findRecord(frame, 51, 84);
					if(record != null
						&& record.id != -1
						&& record.id < scripts[0].getRecordCount() - 1
					) {
						scheduledPreAnim = true;
						// A negative valueB clears the cue, which hides the sprites on the next
						// draw.
						if(record.valueB < 0) {
							animationCue[0] = 0;
						} else {
							animationCue[0] = record.valueF;
						}
					}
					record = scripts[1].findRecord(frame, 37, scripts[1].getRecordCount());
					if(record != null
						&& record.id != -1
						&& record.id < scripts[1].getRecordCount() - 1
					) {
						scheduledPreAnim |= true;
						if(record.valueB < 0) {
							animationCue[1] = 0;
						} else {
							animationCue[1] = record.valueF;
						}
					}
					// The end of the second range clears both cues, stops the music and ends the
					// loop.
					if(scheduledPreAnim == false) {
						animationCue[0] = 0x00;
						animationCue[1] = 0x00;
						phase++;
						AppState.soundManager.bgmPlayer.stop();
						finished = true;
						frame = 0;
					}
					break;
				case 3:
					if(frame >= phaseWaits[0]) {
						phase++;
						AppState.soundManager.bgmPlayer.fadeOut(3000);
						frame = 0;
					}
					break;
				case 4:
					backgroundSplitSprite.setEnabled(true);
					float fadeAlpha = 1f * frame / phaseWaits[2];
					if(frame >= phaseWaits[2]) {
						fadeAlpha = 1f;
						finished = true;
					}
					backgroundSplitSprite.setAlpha((int)(fadeAlpha * 0xff));
					break;
				}
				
				if(date >= 0) {
					// The cue is divided by the phaseWaits[3] frame count and clamped to 1. With
					// 255 frames, a cue of 51 gives 0.2, which is alpha 51.
					float calendarAlpha = animationCue[1] * (1/(float)animationFrameCount);
					if(calendarAlpha > 1f) {
						calendarAlpha = 1f;
					}
					if(calendarAlpha > 0f) {
						// For example, date 45 gives y 1080, so the clip reads from x 380 at y 72.
						int selectedDate = backgroundSplitRect[1];
						// strips past y=1008 continue in the second column of the sheet
						movieSplitSprite.setClip(
								selectedDate >= 1008 ? 380 : 0,
								selectedDate >= 1008 ? selectedDate - 1008 : selectedDate,
								380, 24);
						movieSplitSprite.setSize(380, 24);
						movieSplitSprite.setRotation(0);
						movieSplitSprite.setPosition(406, 405);
						movieSplitSprite.setScale(100f);
						movieSplitSprite.setAlpha((int)(calendarAlpha * 0xff));
					} else {
						movieSplitSprite.setAlpha(0x00);
					}
					
					float frameAlpha = animationCue[1] * (1/(float)animationFrameCount);
					if(frameAlpha > 1) {
						frameAlpha = 1f;
					}
					if(frameAlpha > 0f) {
						frameSprite.setPosition(660, 441);
						frameSprite.setAlpha((int)(frameAlpha * 0xff));
					} else {
						frameSprite.setAlpha(0x00);
					}
				}
				
				yieldNow();
				// The frame counter does not advance on stalled frames, so record lookups pause
				// too.
				if(stalled == false) {
					frame++;
				}
				if(this.isStopRequested()) {
					finished = true;
				}
			}
		}
	}
	
	@Override
	public final int parseData(byte[] data) {
		return 0;
	}
	
}

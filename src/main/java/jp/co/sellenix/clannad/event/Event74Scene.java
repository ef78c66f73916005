/*
 * Plays a music track and runs a timed slideshow of image groups that fade in and out against the
 * track's playback position. resetState builds the sprite and texture pool, saves the two audio
 * settings and silences them; waitForStop frees the pool and puts the audio settings back.
 * waitForTurn loads the textures in groups and steps a stage number through a switch once per
 * frame. Each stage either ramps an alpha over a fixed number of loop passes or waits for the
 * music position to pass a cue. Each group's textures load while the previous group is on screen,
 * and the loop waits for them to finish before it builds that group's sprites.
 */
package jp.co.sellenix.clannad.event;

import jp.co.sellenix.advsys.event.EventScene;
import jp.co.sellenix.advsys.event.FlagType;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.graphics.BlendMode;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.clannad.curve.ClannadFileList;

public final class Event74Scene extends EventScene
{
	/**
	 * Index i of each list becomes texture i and sprite i of its group; a leading cg/ entry is the
	 * full-screen background drawn at (0,0), and the later entries are overlays faded in at cues.
	 * Across all groups, textures and sprites take pool indices 0 to 38 in list order.
	 */
	static final String[] introFiles = {
			"cg/ktc01_00.png",
			"sys/event/ktc01_01.png",
			"sys/event/ktc01_02.png",
			"sys/event/ktc01_03.png",
			"sys/event/ktc01_04.png",
			"sys/event/ktc01_05.png",	
			};
	
	/**
	 * Entry i becomes sprites_l1[i], and case 18 gives overlays 2 to 12 cues in list order, so
	 * moving an entry changes when that image appears.
	 */
	static final String[] kt02Files = {
			"sys/event/ktc02_01.png",
			"sys/event/ktc02_02.png",
			"sys/event/ktc02_03.png",
			"sys/event/ktc02_04.png",
			"sys/event/ktc02_05.png",
			"sys/event/ktc02_06.png",
			"sys/event/ktc02_07.png",
			"sys/event/ktc02_08.png",
			"sys/event/ktc02_09.png",
			"sys/event/ktc02_11.png",
			"sys/event/ktc02_10.png",
			"sys/event/ktc02_12.png",
			"sys/event/ktc02_13.png",
			};
	
	static final String[] kt03Files = {
		"cg/FGKT01a.png",
		"sys/event/ktc03_01.png",
		"sys/event/ktc03_02.png",
		"sys/event/ktc03_03.png",
		"sys/event/ktc03_04.png",
		};
	
	static final String[] kt04Files = {
		"cg/fgkt03b2.png",
		"sys/event/ktc04_01.png",
		"sys/event/ktc04_02.png",
		"sys/event/ktc04_03.png",
		"sys/event/ktc04_04.png",
		};
	
	/**
	 * The last entry becomes sprites_l4[7], which case 42 cross-fades in while overlays 1 to 6
	 * fade out.
	 */
	static final String[] kt05Files = {
		"cg/FGKT06b.png",
		"sys/event/ktc05_01.png",
		"sys/event/ktc05_02.png",
		"sys/event/ktc05_03.png",
		"sys/event/ktc05_04.png",
		"sys/event/ktc05_05.png",
		"sys/event/ktc05_06.png",
		"sys/event/ktc06_01.png",
	};
	
	/**
	 * Both images sit at (0,0); case 64 fades the second in over the first.
	 */
	static final String[] kt09Files = {
		"cg/FGKT09b.png",
		"cg/FGKT09a.png",
		};
	
	boolean  flagA;
	boolean  flagB;
	/**
	 * resetState sets this to zero, but waitForTurn drives its stages with a local variable of the
	 * same name.
	 */
	int      counter;
	
	/**
	 * Created by resetState and set back to null by waitForStop; waitForTurn reads it with no null
	 * check, so resetState must run first.
	 */
	SpriteSet spriteSet = null;
	
	/**
	 * Audio settings captured by resetState, and written back by waitForStop only while active is
	 * true.
	 */
	boolean soundWasEnabled, musicWasEnabled;
	boolean active = false;
	
	/**
	 * Reads nothing from the data and returns 0.
	 */
	@Override
	public final int parseData(byte[] data)
	{
		return 0;
	}

	@Override
	public final boolean resetState()
	{
		// Runs first so the previous run's sprites are freed and its saved audio settings are
		// restored before new ones are captured. Otherwise the snapshot below would record the
		// silenced state.
		waitForStop();
		
		spriteSet = new SpriteSet(42, 40);
		spriteSet.createObjects();
		
		flagA = false;
		flagB = false;
		counter = 0;
		
		soundWasEnabled = isSoundEnabled();
		musicWasEnabled = isMusicEnabled();
		
		// Silences both audio settings for the length of the event; active marks that waitForStop
		// must restore them.
		playAudio(false);
		enableAudio(false);
		active = true;
		
		setSuspended(true);
		
		return true;
	}
	
	@Override
	public final void waitForStop()
	{
		// Safe to call more than once: the pool is cleared only if present, and audio is restored
		// only once per resetState because active is reset.
		if (spriteSet != null) {
			spriteSet.clear();
		}
		spriteSet = null;
	
		if (active) {
			playAudio(soundWasEnabled);
			enableAudio(musicWasEnabled);
			active = false;
		}
		
		setSuspended(false);
	}

	/**
	 * Restores nothing and returns false.
	 */
	@Override
	public final boolean restoreData(byte[] data)
	{
		return false;
	}
	
	/**
	 * Loads the intro group, sets up two full-screen white sprites, then runs the stage loop until
	 * the stage becomes negative, canRun() fails, a stop is requested, or the skip fade ends.
	 */
	@Override
	public final void waitForTurn() {
		
		// Draw priorities are offsets below getParam(1). Each image group uses one offset for its
		// background and the next lower one for its overlays, for example slot1 and slot2 for the
		// intro group.
		int baseSlot = getParam(1);
		int slot1 = baseSlot - 1;
		int slot2 = baseSlot - 2;
		int slot3 = baseSlot - 3;
		int slot4 = baseSlot - 4;
		int slot5 = baseSlot - 5;
		int slot6 = baseSlot - 6;
		int slot7 = baseSlot - 7;
		int slot8 = baseSlot - 8;
		int slot9 = baseSlot - 9;
		int slot11 = baseSlot - 11;
		int slot21 = baseSlot - 21;
		
		Texture introTextures[] = new Texture[introFiles.length];
		Texture kt02Textures[] = new Texture[kt02Files.length];
		Texture kt03Textures[] = new Texture[kt03Files.length];
		Texture kt04Textures[] = new Texture[kt04Files.length];
		Texture kt05Textures[] = new Texture[kt05Files.length];
		Texture kt09Textures[] = new Texture[kt09Files.length];
		
		// setReady(true) stays on only while the intro textures load, and setReady(false) follows
		// once they are done.
		setReady(true);
		
		int[] data = getSlotData();
		if (data != null) {
			data[0] = 3;
		}
		
		// Shared cursor into spriteSet.textures, advanced by every group load. After the intro it
		// is 6, after kt02 19, then 24, 29, 37 and finally 39.
		int nextTextureIdx = 0;
		
		for (int i = 0; i < introFiles.length; i++) {
			introTextures[i] = spriteSet.textures[nextTextureIdx++];
			introTextures[i].loadFile(introFiles[i]);
		}

		// Intro textures take pool indices 0 to 5, so textures[i] is introTextures[i]. If canRun()
		// fails, the wait ends without returning, and the main loop's own canRun() check then ends
		// the run.
		for (int i = 0; i < introFiles.length; i++) {
			while (!spriteSet.textures[i].isLoaded()) {
				if (!canRun()) break;
				yieldNow();
				if (isStopRequested()) break;
			}
			if (isStopRequested()) return;
		}
		setReady(false);
		
		// spriteA (pool sprite 40) is a white full-screen layer used for fades to and from white.
		// spriteB (sprite 41) starts disabled and is only turned on by the skip fade-out.
		Sprite spriteA = spriteSet.sprites[40];
		int viewportW = AppState.viewport.getDesignWidth(), viewportH = AppState.viewport.getDesignHeight();
		spriteA.initSize(viewportW, viewportH, slot11);
		spriteA.setColor(255, 255, 255);
		spriteA.setPosition(0, 0);
		spriteA.setAlpha(0);
		spriteA.setEnabled(true);
		
		Sprite spriteB = spriteSet.sprites[41];
		spriteB.initSize(viewportW, viewportH, slot21);
		spriteB.setColor(255, 255, 255);
		spriteB.setPosition(0, 0);
		spriteB.setAlpha(0);
		spriteB.setEnabled(false);
		
		Sprite sprites_l0[] = new Sprite[6];
		Sprite sprites_l1[] = new Sprite[13];
		Sprite sprites_l2[] = new Sprite[5];
		Sprite sprites_l3[] = new Sprite[5];
		Sprite sprites_l4[] = new Sprite[8];
		Sprite sprites_l5[] = new Sprite[2];
		
		// Durations in loop passes. frame_counter_end is s plus half_s and sets the length of the
		// skip fade.
		int half_s = AppState.fpsToFrameCount(500);
		int s = AppState.fpsToFrameCount(1000);
		int frame_counter_end = s + half_s;
		int s2 = AppState.fpsToFrameCount(2000);
		int s2_5 = AppState.fpsToFrameCount(2500);
		int s3 = AppState.fpsToFrameCount(3000);
		int s4 = AppState.fpsToFrameCount(4000);

		// Once flag 80 has been set, input may end the event early with a fade-out
		boolean fade_out_bgm;
		if (getFlagValue(FlagType.FLAG_G, 80) != 0) {
			fade_out_bgm = true;
		} else {
			fade_out_bgm = false;
		}
		// Flag 80 is set on every run, so the skip path is available from the second run onward.
		setFlagValue(FlagType.FLAG_G, 80, 1);
		playAudio(fade_out_bgm);

		ClannadFileList fileList = ClannadFileList.instance;
		fileList.setFlag(introFiles[0]);
		fileList.setFlag("bgm/BGM05D.ogg");
		fileList.setFlag("bgm/BGM05C.ogg");
		// Starts BGM05C from offset 3000. Every playsound_position cue below is compared against
		// getBgmPosition().
		AppState.soundManager.loadBgm("bgm/BGM05C.ogg");
		AppState.soundManager.playBgmFrom(3000);

		boolean isFadeOutMusic = false;
		// frame_counter advances by the value update(1) returns and times only the skip fade.
		// tick_counter advances by one per pass and times the stage ramps.
		int frame_counter = 0;
		int fade_start_frame = 0;
		int tick_counter = 0;
		// Current stage. 72 (and any value without a case) falls to default, which sets it to -1
		// and ends the loop.
		int counter = 0;
		int fg_alpha;
		
			mainLoop:
			while (canRun() && counter >= 0) {
				int playsound_position = AppState.soundManager.getBgmPosition();
				
				// Once a skip starts, the stage switch still runs, but spriteB fades over it. For
				// example, with frame_counter_end 90, a ttime of 45 gives alpha 127; the loop
				// breaks when ttime passes 90, leaving spriteB opaque.
				if (isFadeOutMusic) {
					int ttime = frame_counter - fade_start_frame;
					fg_alpha = (255 * ttime) / frame_counter_end;
					if (ttime > frame_counter_end) {
						spriteB.setAlpha(255);
						break;
					} else {
						if (fg_alpha > 255) {
							fg_alpha = 255;
						}
						spriteB.setAlpha(fg_alpha);
					}
				} else {
					// Checked only before a skip has started, so the volume change and fade start
					// happen once.
					if (fade_out_bgm) {
						if (isBusy()) {
							AppState.soundManager.setBgmVolume(1500);
							spriteB.setAlpha(0);
							spriteB.setEnabled(true);
							isFadeOutMusic = true;
							fade_start_frame = frame_counter;
						}
					}
				}
				switch(counter)
					{
					// spriteA fades from 0 to 255 over s passes with additive blending. For
					// example, with s = 60, pass 30 gives 30*255/60 = 127. At the end the clear
					// color becomes white and the next stage begins.
					case 0: {
						
						spriteA.setBlendMode(BlendMode.Add);
						
						if (tick_counter >= s) {
							
							tick_counter = 0;
							setToggle(1, false);
							AppState.viewport.setClearColor(255, 255, 255);
							
							spriteB.setAlpha(255);
							spriteA.setAlpha(255);
							
							counter++;
							
						} else {
							
							int fg_alpha2 = (tick_counter * 255) / s;
							if (fg_alpha2 > 255) {
								fg_alpha2 = 255;
							}
							spriteA.setAlpha(fg_alpha2);
							
							tick_counter++;
						}
						break;
					}
					
					// Builds the intro sprites. Sprite 0 is the opaque background at (0,0) and
					// priority slot1. Sprites 1 to 5 are centred horizontally at ypos minus 100
					// (sprite 1 at y 45), alpha 0, priority slot2. kt02 loading then begins in the
					// background.
					case 1: {
						int xpos[] = {0, 191, 209, 204, 201, 215};
						int ypos[] = {-117, 145, 187, 232, 279, 326};
						for (int i = 0; i < 6; i++) {
							sprites_l0[i] = spriteSet.sprites[i];
							sprites_l0[i].setTexture(introTextures[i], slot1);
							sprites_l0[i].setPosition(i == 0 ? 0 : (viewportW - introTextures[i].getWidth()) / 2, ypos[i] - (i == 0 ? 0 : 100));
							sprites_l0[i].setAlpha(i == 0 ? 255 : 0);
							sprites_l0[i].setPriority(i == 0 ? slot1 : slot2);
							sprites_l0[i].setEnabled(true);
						}
						
						for (int i = 0; i < kt02Files.length; i++) {
							kt02Textures[i] = spriteSet.textures[nextTextureIdx++];
							kt02Textures[i].loadFile(kt02Files[i]);
						}
						counter++;
						break;
					}
					
					// Fades spriteA from 255 down to 0 over s3 passes, uncovering the intro
					// background.
					case 2: {
						spriteA.setBlendMode(BlendMode.Add);
						
						if (tick_counter >= s3) {
							tick_counter = 0;
							spriteA.setAlpha(0);
							counter++;
						} else {
							int fg_alpha2 = (tick_counter * 255) / s3;
							if (fg_alpha2 > 255) {
								fg_alpha2 = 255;
							}
							spriteA.setAlpha(255 - fg_alpha2);
							tick_counter++;
						}
						break;
					}
					
					// Until position 24500, overlay i fades in over 2000 from cue mspr_time[i-1].
					// At position 7000, overlay 1 has run 1000 and gets alpha 127, while overlay 2
					// (cue 9500) stays 0. The last overlay is full by 22000.
					case 3: {
						int mspr_time[] = {6000, 9500, 13000, 16500, 20000};
						if (playsound_position < 24500) {
							for (int i = 1; i < 6; i++) {
								if (playsound_position < mspr_time[i - 1]) {
									sprites_l0[i].setAlpha(0);
								} else {
									int mftime = (playsound_position - mspr_time[i - 1]);
									if (mftime > 2000) {
										mftime = 2000;
									}
									int fg_alpha2 = (mftime * 255) / 2000;
									if (fg_alpha2 > 255) {
										fg_alpha2 = 255;
									}
									sprites_l0[i].setAlpha(fg_alpha2);
								}
							}

							break;
						}
						tick_counter = 0;
						counter++;
						break;
					}
					
					// Fades all five intro overlays from 255 toward 0 over s2 passes together.
					case 4: {
						if (tick_counter < s2) {
							int fg_alpha2 = (tick_counter * 255) / s2;
							if (fg_alpha2 > 255) {
								fg_alpha2 = 255;
							}
							fg_alpha2 = 255 - fg_alpha2;
							for (int i = 1; i < 6; i++) {
								sprites_l0[i].setAlpha(fg_alpha2);
							}
							tick_counter++;
						} else {
							tick_counter = 0;
							counter++;
						}
						break;
					}
					
					// Waits for position 29000 and then resets the ramp counter.
					case 5: {
						if (playsound_position >= 29000) {
							tick_counter = 0;
							counter++;
						}
						break;
					}
					
					// Fades the white spriteA back to full over s2_5 passes.
					case 6: {
						
						spriteA.setBlendMode(BlendMode.Add);
						
						if (tick_counter < s2_5) {
							int fg_alpha2 = (tick_counter * 255) / s2_5;
							if (fg_alpha2 > 255) {
								fg_alpha2 = 255;
							}
							spriteA.setAlpha(fg_alpha2);
							tick_counter++;
						} else {
							spriteA.setAlpha(255);
							tick_counter = 0;
							counter++;
						}
						break;
					}
					
					// With the screen white, hides the intro group, clears spriteA so the white
					// clear color shows, starts kt03 loading and jumps to stage 10.
					case 7: {
						for (int i = 0; i < sprites_l0.length; i++) {
							sprites_l0[i].setEnabled(false);
						}
						AppState.viewport.setClearColor(255, 255, 255);
						
						spriteA.setAlpha(0);
						
						for (int i = 0; i < kt03Files.length; i++) {
							kt03Textures[i] = spriteSet.textures[nextTextureIdx++];
							kt03Textures[i].loadFile(kt03Files[i]);
						}
						
						counter = 10;
						break;
					}
					case 10: {
						if (playsound_position >= 31600) {
							tick_counter = 0;
							counter++;
						}
						break;
					}
					// Blocks until all kt02 textures are loaded, ending waitForTurn if a stop is
					// requested meanwhile. The 13 sprites then take pool indices 6 to 18, use the
					// pos1 and pos2 pairs as x and y, start hidden, and get scale 70.
					case 11: {
						
						int file_len = kt02Textures.length;
						for (int i = 0; i < file_len; i++) {
							while (!kt02Textures[i].isLoaded()) {
								if (!canRun()) break;
								yieldNow();
								if (isStopRequested()) break;
							}
							if (isStopRequested()) break mainLoop;
						}
						
						int pos1[] = {220, 153, 369, 200, 0, 94, 140, 25, -50, -17, -25, 312, 390};
						int pos2[] = {220, 232, 280, 120, 73, 393, 27, 267, 426, 160, 336, 153, 360};
						
						for (int i = 0; i < sprites_l1.length; i++) {
							sprites_l1[i] = spriteSet.sprites[introFiles.length + i];
							sprites_l1[i].setTexture(kt02Textures[i], slot1);
							sprites_l1[i].setPosition(pos1[i], pos2[i]);
							sprites_l1[i].setAlpha(0);
							sprites_l1[i].setScale(70.0F);
							sprites_l1[i].setEnabled(true);
						}
						
						counter++;
						break;
					}
					
					// Fades sprites_l1[0] in over s, holds it until position 38600 in stage 13,
					// and fades it out over half_s in stage 14.
					case 12: {
						
						if (tick_counter < s) {
							int fg_alpha2 = (tick_counter * 255) / s;
							if (fg_alpha2 > 255) {
								fg_alpha2 = 255;
							}
							sprites_l1[0].setAlpha(fg_alpha2);
							tick_counter++;
						} else {
							sprites_l1[0].setAlpha(255);
							tick_counter = 0;
							counter++;
						}
						break;
					}
					
					case 13: {
						if (playsound_position >= 38600) {
							tick_counter = 0;
							counter++;
						}
						break;
					}
					
					case 14: {
						
						if (tick_counter < half_s) {
							int fg_alpha2 = (tick_counter * 255) / half_s;
							if (fg_alpha2 > 255) {
								fg_alpha2 = 255;
							}
							sprites_l1[0].setAlpha(255 - fg_alpha2);
							tick_counter++;
						} else {
							sprites_l1[0].setAlpha(0);
							tick_counter = 0;
							counter++;
						}
						break;
					}
					
					case 15: {
						if (playsound_position >= 39200) {
							counter++;
							tick_counter = 0;
						} else {
							break;
						}
						// once the cue is reached, case 16 also runs in this frame
					}
					
					// Fades sprites_l1[1] in over s and then starts kt04 loading. tick_counter is
					// not reset here; stage 17 resets it when its cue arrives.
					case 16: {
						if (tick_counter < s) {
							int fg_alpha2 = (tick_counter * 255) / s;
							if (fg_alpha2 > 255) {
								fg_alpha2 = 255;
							}
							sprites_l1[1].setAlpha(fg_alpha2);
							tick_counter++;
						} else {
							sprites_l1[1].setAlpha(255);
							counter++;
							for (int i = 0; i < kt04Files.length; i++) {
								kt04Textures[i] = spriteSet.textures[nextTextureIdx++];
								kt04Textures[i].loadFile(kt04Files[i]);
							}
						}
						break;
					}
					
					case 17: {
						if (playsound_position >= 46500) {
							tick_counter = 0;
							counter++;
						}
						break;
					}
					
					// Until position 66500, each overlay i from 2 to 12 fades in over 1200
					// starting at a cue. The cue is 46500 plus the running sum of mspr_s: i=2 at
					// 46500, i=3 at 48300, i=4 at 50000, and i=12 at 64000. Overlays whose cue is
					// not reached yet are left at their starting alpha of 0.
					case 18: {
						if (playsound_position < 66500) {
							int mspr_s[] = {0, 1800, 1700, 1800, 1700, 1800, 1700, 1800, 1700, 1800, 1700};
							int val = 46500;
							for (int i = 2; i < 13; i++) {
								val += mspr_s[i - 2];
								if (playsound_position >= val) {
									int val2 = (playsound_position - val);
									if (val2 > 1200) {
										val2 = 1200;
									}
									int fg_alpha2 = (val2 * 255) / 1200;
									if (fg_alpha2 > 255) {
										fg_alpha2 = 255;
									}
									sprites_l1[i].setAlpha(fg_alpha2);
								}
							}
						} else {
							tick_counter = 0;
							counter = 20;
						}
						break;
					}
					// Waits for kt03, then places its five sprites at pool indices 19 to 23, with
					// the background at priority slot2 and overlays at slot3.
					case 20: {
						int file_len = kt03Textures.length;
						for (int i = 0; i < file_len; i++) {
							while (!kt03Textures[i].isLoaded()) {
								if (!canRun()) break;
								yieldNow();
								if (isStopRequested()) break;
							}
							if (isStopRequested()) break mainLoop;
						}
						
						int pos1[] = {0, 85, 71, 27, 62};
						int pos2[] = {0, 77, 122, 167, 214};
						
						for (int i = 0; i < sprites_l2.length; i++) {
							sprites_l2[i] = spriteSet.sprites[introFiles.length + i + kt02Files.length];
							if (sprites_l2[i] != null) {
								sprites_l2[i].setTexture(kt03Textures[i], slot2);
								sprites_l2[i].setPosition(pos1[i], pos2[i]);
								sprites_l2[i].setAlpha(0);
								sprites_l2[i].setPriority(i == 0 ? slot2 : slot3);
								sprites_l2[i].setEnabled(true);
							}
						}
						counter++;
						break;
					}
					
					// Once the kt03 background is fully opaque, the kt02 sprites underneath are
					// hidden and kt05 starts loading.
					case 21: {
						if (tick_counter < s2) {
							int fg_alpha2 = (tick_counter * 255) / s2;
							if (fg_alpha2 > 255) {
								fg_alpha2 = 255;
							}
							sprites_l2[0].setAlpha(fg_alpha2);
							tick_counter++;
						} else {
							sprites_l2[0].setAlpha(255);
							
							for (int i = 0; i < sprites_l1.length; i++) {
								sprites_l1[i].setEnabled(false);
							}
							
							for (int i = 0; i < kt05Files.length; i++) {
								kt05Textures[i] = spriteSet.textures[nextTextureIdx++];
								kt05Textures[i].loadFile(kt05Files[i]);
							}
							counter++;
							tick_counter = 0;
						}
						break;
					}
					// Until position 83000, overlays 1 to 4 fade in over 1500 from cues 69000,
					// 73000, 76500 and 80000. The stage then jumps to 30.
					case 22: {
						if (playsound_position < 83000) {
							int mspr_ms[] = {69000, 73000, 76500, 80000};

							for (int i = 1; i < 5; i++) {
								if (playsound_position < mspr_ms[i - 1]) {
									sprites_l2[i].setAlpha(0);
								} else {
									int val2 = (playsound_position - mspr_ms[i - 1]);
									if (val2 > 1500) {
										val2 = 1500;
									}
									int fg_alpha2 = (val2 * 255) / 1500;
									if (fg_alpha2 > 255) {
										fg_alpha2 = 255;
									}
									sprites_l2[i].setAlpha(fg_alpha2);
								}
							}
							break;
						}
						counter = 30;
						break;
					}
					
					// Waits for kt04, then places its sprites at pool indices 24 to 28, with
					// priorities slot4 and slot5.
					case 30: {
						int file_len = kt04Textures.length;

						for (int i = 0; i < file_len; i++) {
							while (!kt04Textures[i].isLoaded()) {
								if (!canRun()) break;
								yieldNow();
								if (isStopRequested()) break;
							}
							if (isStopRequested()) break mainLoop;
						}
						
						int pos1[] = {0, 411, 398, 423, 315};
						int pos2[] = {0, 150, 180, 207, 239};
						
						for (int i = 0; i < sprites_l3.length; i++) {
							sprites_l3[i] = spriteSet.sprites[introFiles.length + i + kt02Files.length + kt03Files.length];
							if (sprites_l3[i] != null) {
								sprites_l3[i].setTexture(kt04Textures[i], slot4);
								sprites_l3[i].setPosition(pos1[i], pos2[i]);
								sprites_l3[i].setAlpha(0);
								sprites_l3[i].setPriority(i == 0 ? slot4 : slot5);
								sprites_l3[i].setEnabled(true);
							}
						}
						
						counter++;
						break;
					}
					
					// Fades the kt04 background in over s, then hides the kt03 sprites beneath it.
					case 31: {
						if (tick_counter < s) {
							int fg_alpha2 = (tick_counter * 255) / s;
							if (fg_alpha2 > 255) {
								fg_alpha2 = 255;
							}
							sprites_l3[0].setAlpha(fg_alpha2);
							tick_counter++;
						} else {
							sprites_l3[0].setAlpha(255);
							
							for (int i = 0; i < sprites_l2.length; i++) {
								sprites_l2[i].setEnabled(false);
							}
							counter++;
							tick_counter = 0;
						}
						break;
					}
					
					// Until position 98500, overlays 1 to 4 fade in over 1500. Only the first four
					// cues are read, since the loop stops at i = 4.
					case 32: {
						if (playsound_position < 98500) {
							int mspr_time[] = {84500, 88000, 91500, 95000, 98000};

							for (int i = 1; i < 5; i++) {
								if (playsound_position < mspr_time[i - 1]) {
									sprites_l3[i].setAlpha(0);
								} else {
									int mftime = (playsound_position - mspr_time[i - 1]);
									if (mftime > 1500) {
										mftime = 1500;
									}
									int fg_alpha2 = (mftime * 255) / 1500;
									if (fg_alpha2 > 255) {
										fg_alpha2 = 255;
									}
									sprites_l3[i].setAlpha(fg_alpha2);
								}
							}
							break;
						}
						counter = 40;
						break;
					}
					
					// Waits for kt05, then places its eight sprites at pool indices 29 to 36, with
					// priorities slot6 and slot7. Only the first eight pos pairs are used.
					case 40: {
						int file_len = kt05Textures.length;
						for (int i = 0; i < file_len; i++) {
							while (!kt05Textures[i].isLoaded()) {
								if (!canRun()) break;
								yieldNow();
								if (isStopRequested()) break;
							}
							if (isStopRequested()) break mainLoop;
						}
						
						int pos1[] = {0, 234, 319, 312, 92, 26, 93, 230, 244};
						int pos2[] = {0, 37, 77, 119, 296, 341, 386, 211, 211};
						
						for (int i = 0; i < sprites_l4.length; i++) {
							sprites_l4[i] = spriteSet.sprites[introFiles.length + i + kt02Files.length + kt03Files.length + kt04Files.length];
							if (sprites_l4[i] != null) {
								sprites_l4[i].setTexture(kt05Textures[i], slot6);
								sprites_l4[i].setPosition(pos1[i], pos2[i]);
								sprites_l4[i].setAlpha(0);
								sprites_l4[i].setPriority(i == 0 ? slot6 : slot7);
								sprites_l4[i].setEnabled(true);
							}
						}
						counter++;
						break;
					}
					
					// Fades the kt05 background in over s4, hides the kt04 sprites and starts the
					// last group (kt09) loading.
					case 41: {
						if (tick_counter < s4) {
							int fg_alpha2 = (tick_counter * 255) / s4;
							if (fg_alpha2 > 255) {
								fg_alpha2 = 255;
							}
							sprites_l4[0].setAlpha(fg_alpha2);
							tick_counter++;
						} else {
							sprites_l4[0].setAlpha(255);
							counter++;
							
							for (int i = 0; i < sprites_l3.length; i++) {
								sprites_l3[i].setEnabled(false);
							}
							
							for (int i = 0; i < kt09Files.length; i++) {
								kt09Textures[i] = spriteSet.textures[nextTextureIdx++];
								kt09Textures[i].loadFile(kt09Files[i]);
							}
							
							tick_counter = 0;
						}
						break;
					}
					
					// Until position 122000, overlays 1 to 7 fade in at their cues. The durations
					// are 800 for the first six and 2000 for overlay 7.
					case 42: {
						if (playsound_position < 122000) {
							int mspr_ms[] = { 106500, 108000, 110000, 113000, 114500, 116500, 119000}; 
							int mspr_ms2[] = {800, 800, 800, 800, 800, 800, 2000};

							for (int i = 1; i < 8; i++) {
								if (playsound_position < mspr_ms[i - 1]) {
									sprites_l4[i].setAlpha(0);
								} else {
									int val2 = (playsound_position - mspr_ms[i - 1]);
									if (val2 > mspr_ms2[i - 1]) {
										val2 = mspr_ms2[i - 1];
									}
									int fg_alpha2 = (val2 * 255) / mspr_ms2[i - 1];
									if (fg_alpha2 > 255) {
										fg_alpha2 = 255;
									}
									sprites_l4[i].setAlpha(fg_alpha2);

									// i reaches 7 last, so this overrides the alphas set earlier
									// in the same pass and cross-fades overlays 1 to 6 out. At
									// position 120000, overlay 7 is at 1000 of 2000 (alpha 127),
									// and the others drop to 128.
									if (i == 7) {
										for (int nj = 1; nj < 7; nj++) {
											sprites_l4[nj].setAlpha(255 - fg_alpha2);
										}
									}
								}
							}
							break;
						}
						counter++;
						break;
					}
					
					// Fades the kt05 background out over s3 and then jumps to stage 60, which
					// waits for position 126000.
					case 43: {
						if (tick_counter < s3) {
							int fg_alpha2 = (tick_counter * 255) / s3;
							if (fg_alpha2 > 255) {
								fg_alpha2 = 255;
							}
							fg_alpha2 = 255 - fg_alpha2;
							sprites_l4[0].setAlpha(fg_alpha2);
							tick_counter++;
						} else {
							sprites_l4[0].setAlpha(0);
							tick_counter = 0;
							counter = 60;
						}
						break;
					}

					case 60: {
						if (playsound_position >= 126000) {
							counter++;
						}
						break;
					}
					
					// Waits for kt09, then places both full-screen images at pool indices 37 and
					// 38, with priorities slot8 and slot9.
					case 61: {
						int file_len = kt09Textures.length;
						for (int i = 0; i < file_len; i++) {
							while (!kt09Textures[i].isLoaded()) {
								if (!canRun()) break;
								yieldNow();
								if (isStopRequested()) break;
							}
							if (isStopRequested()) break mainLoop;
						}
						
						for (int i = 0; i < sprites_l5.length; i++) {
							sprites_l5[i] = spriteSet.sprites[introFiles.length + i + kt02Files.length + kt03Files.length + kt04Files.length + kt05Files.length];
							if (sprites_l5[i] != null) {
								sprites_l5[i].setTexture(kt09Textures[i], slot8);
								sprites_l5[i].setPosition(0, 0);
								sprites_l5[i].setAlpha(0);
								sprites_l5[i].setPriority(i == 0 ? slot8 : slot9);
								sprites_l5[i].setEnabled(true);
							}
						}
						
						counter++;
						break;
					}
					
					// Fades the first kt09 image in over s4, then hides every kt05 sprite.
					case 62: {
						if (tick_counter < s4) {
							int fg_alpha2 = (tick_counter * 255) / s4;
							if (fg_alpha2 > 255) {
								fg_alpha2 = 255;
							}
							sprites_l5[0].setAlpha(fg_alpha2);
							tick_counter++;
						} else {
							sprites_l5[0].setAlpha(255);
							counter++;
							
							for (int i = 0; i < sprites_l4.length; i++) {
								sprites_l4[i].setEnabled(false);
							}
							
							tick_counter = 0;
						}
						
						break;
					}
					
					case 63: {
						if (playsound_position >= 134000) {
							counter++;
						}
						break;
					}
					
					// After position 134000 (stage 63), fades the second kt09 image in over s and
					// jumps to stage 70.
					case 64: {						
						if (tick_counter < s) {
							int fg_alpha2 = (tick_counter * 255) / s;
							if (fg_alpha2 > 255) {
								fg_alpha2 = 255;
							}
							sprites_l5[1].setAlpha(fg_alpha2);
							tick_counter++;
						} else {
							sprites_l5[1].setAlpha(255);
							tick_counter = 0;
							counter = 70;
						}
						break;
					}
					
					// Fades the white spriteA in over s3. It then hides every kt09 sprite except
					// the last (only index 0 here) and sets the music volume to 3000.
					case 70: {	
						if (tick_counter < s3) {
							int fg_alpha2 = (tick_counter * 255) / s3;
							if (fg_alpha2 > 255) {
								fg_alpha2 = 255;
							}
							spriteA.setAlpha(fg_alpha2);
							tick_counter++;
						} else {
							spriteA.setAlpha(255);
							counter++;
							
							for (int i = 0; i < sprites_l5.length - 1; i++) {
								sprites_l5[i].setEnabled(false);
							}
							
							AppState.soundManager.setBgmVolume(3000);
						}
						
						break;
					}
					// Waits until isBgmReady() returns false, then moves to 72, which default
					// turns into the exit value.
					case 71: {
						if (!AppState.soundManager.isBgmReady()) {
							counter++;
						}
						break;
					}
					
					default: {
						counter = -1;
						break;
					}
				}
			
			// tick_counter is reset before tick_counter++ could pass Integer.MAX_VALUE.
			frame_counter += update(1);
			if (tick_counter > 2147483646) {
				tick_counter = 0;
			}

			// Yields once per pass; a stop request ends the loop after the current stage's work is
			// done.
			yieldNow();
			if (isStopRequested()) break;
		}
	}

}

/*
 * Shows a two-layer banner with a text message for one of seven achievements, then decides whether
 * background music resumes. resetState must run first; it builds the SpriteSet and text-area array
 * and clears the state fields. waitForTurn picks the achievement from slot word 16 or, without
 * slot data, from a static counter, loads the banner texture and sound, sets up the panels once,
 * and runs a state machine. The states wait, play the sound, slide and fade the banner in, wait
 * for the sound, fade it out, choose a music path from the achievement kind and stored values, and
 * stop. Each pass redraws both panels from panelY and fade.
 */
package jp.co.sellenix.clannad.event;

import jp.co.sellenix.advsys.event.EventScene;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.graphics.TextArea;
import jp.co.sellenix.androidlib.sound.AudioManager;

public final class WindMasterScene extends EventScene {
	@Override
	public final int parseData(byte bytes[]) {
		return 0;
	}

	@Override
	public final boolean resetState() {
		waitForStop();
		resources = new SpriteSet(3, 1);
		resources.createObjects();
		// Two text areas, one per panel layer, created when first needed in waitForTurn.
		sprites = new TextArea[PANEL_COUNT];
		ready = false;
		spritesLoaded = false;
		state = 0;
		finalEvent = false;
		altEvent = false;
		achievement = 0;
		panelY = 218D;
		fade = 0.0D;
		soundIndex = 0;
		voiceDone = false;
		return true;
	}

	@Override
	public final void waitForStop() {
		// Releases the text areas before the SpriteSet is cleared; both fields end null.
		if(sprites != null) {
			for(int i = 0; i < PANEL_COUNT; i++)
				if(sprites != null && sprites[i] != null)
					sprites[i].release();

			sprites = null;
		}
		if(resources != null)
			resources.clear();
		resources = null;
	}

	@Override
	public final boolean restoreData(byte bytes[]) {
		return true;
	}

	@Override
	public final void waitForTurn() {
		// Panel sprites get i and i-1 and the text areas get i-2 and i-3 as their layer values.
		int i = getParam(3) - 1;
		int j = i - 2;
		Texture texture = resources.textures[0];
		Sprite sprite = resources.sprites[0];
		Sprite sprite1 = resources.sprites[1];
		setReady(true);
		int ai[] = getSlotData();
		if(ai != null) {
			ai[0] = 1;
			achievement = ai[16];
		} else {
			// Without slot data the static counter steps through achievements 0 to 6 across calls;
			// when the counter would pass 7 it wraps, so after 6 the next two calls both use 0.
			achievement = sceneCounter++;
			if(sceneCounter > 7) {
				sceneCounter = 0;
				achievement = 0;
			}
		}
		// Achievements 4 and 6 are final events and 5 is the alternate one; slot word 16 must hold
		// 0 to 6, since it indexes MESSAGES and soundIndexes.
		if(achievement == 4 || achievement == 6)
			finalEvent = true;
		if(achievement == 5)
			altEvent = true;
		// When still set after the loop, music restarts from 100; final events start with it set,
		// others set it in state 0, and state 7 clears it.
		boolean flag = finalEvent;
		soundIndex = soundIndexes[achievement];
		// If the texture does not load, the turn ends before any sound is queued or state changes.
		if(!loadTexture(texture, PROGRESS_IMAGE))
			return;
		AppState.soundManager.queueSe(soundFiles[soundIndex]);
		AppState.soundManager.isBgmReady();
		if(!spritesLoaded) {
			for(int k = 0; k < PANEL_COUNT; k++) {
				Sprite sprite2 = resources.sprites[k];
				sprite2.setTexture(texture, i - k);
				sprite2.setPosition(80, 259);
				// Each panel sprite takes a 43-pixel strip of the texture, with strips 45 pixels
				// apart, and panel 0 is tinted.
				sprite2.setClip(0, k * 45, texture.getWidth(), 43);
				sprite2.setAlpha(0);
				sprite2.setPivot(0, 0);
				sprite2.setEnabled(false);
				if(k == 0)
					sprite2.setColor(40, 40, 130);
			}

			for(int l = 0; l < PANEL_COUNT; l++) {
				// Created only if missing, then reset to invisible with the current message; each
				// area sits one pixel right and down from the previous one.
				if(sprites[l] == null)
					sprites[l] = new TextArea(TEXT_FONT_WIDTH, PROGRESS_X + l, 265 + l, STATUS_WIDTH, STATUS_HEIGHT);
				sprites[l].setAllCharAlpha(0);
				sprites[l].setPriority(j - l);
				sprites[l].setText(MESSAGES[achievement]);
				sprites[l].setEnabled(false);
			}

			spritesLoaded = true;
		}
		setReady(false);
		boolean flag1 = false;
		int i1 = 0;
		// j1 serves as the 1000 ms wait in state 1 and as the length of both the slide and the
		// fade-out.
		int j1 = AppState.fpsToFrameCount(1000);
		int k1 = AppState.fpsToFrameCount(200);
		do {
			if(!canRun() || flag1)
				break;
			boolean flag2 = isStalled();
			switch(state) {
			case 0:
				// Non-final events set the music volume and wait j1 frames first; i1 is not reset
				// here, so that wait counts from the start of the loop.
				if(finalEvent) {
					state = 2;
				} else {
					flag = true;
					AppState.soundManager.setBgmVolume(1000);
					state++;
				}
				break;

			case 1:
				if(i1 >= j1)
					state++;
				break;

			case 2:
				// Plays the queued sound, shows both panel sprites and the first text area, and
				// restarts the counter; state 3 then waits 200 ms.
				AppState.soundManager.playLoadedSe();
				state++;
				i1 = 0;
				sprite.setEnabled(true);
				sprite1.setEnabled(true);
				sprites[0].setEnabled(true);
				break;

			case 3:
				if(i1 >= k1) {
					state++;
					i1 = 0;
				}
				break;

			case 4:
				// With f = i1 / j1, panelY = 259 - 40f and fade = f, so f = 0.5 gives 239 and 0.5;
				// panelY reaches the 218 clamp only once f passes 1.025, just after fade reaches
				// 1.
				float f = (float)i1 / (float)j1;
				panelY = 259F - 40F * f;
				if(panelY < 218D)
					panelY = 218D;
				fade = 1.0F * f;
				if(fade > 1.0D)
					fade = 1.0D;
				if(panelY <= 218D && fade >= 1.0D) {
					state++;
					i1 = 0;
					panelY = 218D;
				}
				break;

			case 5:
				// When the scene is neither busy nor animating, this waits for the sound to
				// finish; otherwise it moves on at once and sets voiceDone, which later skips the
				// music wait in state 8.
				if(!isBusy() && !isAnimating()) {
					if(!AppState.soundManager.isSePlaying()) {
						state++;
						i1 = 0;
					}
				} else {
					voiceDone = true;
					state++;
					i1 = 0;
				}
				break;

			case 6:
				// Fades out over j1 frames and ends once i1 exceeds j1 and fade drops below 0.
				fade = 1.0F - 1.0F * (float)i1 / (float)j1;
				if(fade < -0D) {
					fade = 0.0D;
					state++;
				}
				break;

			case 7:
				// Each branch clears flag: final events always restart music from 1400, the
				// alternate event skips to the end when value 125 is 1, and the others skip when
				// value 124 is 3 or more.
				if(finalEvent) {
					flag = false;
					AppState.soundManager.playBgmFrom(1400);
					state++;
					i1 = 0;
				} else
				if(altEvent) {
					int l1 = getValue(125);
					if(l1 == 1) {
						flag = false;
						state = 9;
					} else {
						flag = false;
						AppState.soundManager.playBgmFrom(1400);
						state++;
						i1 = 0;
					}
				} else {
					int i2 = getValue(124);
					if(i2 < 3) {
						flag = false;
						AppState.soundManager.playBgmFrom(1400);
						state++;
						i1 = 0;
					} else {
						flag = false;
						state = 9;
					}
				}
				break;

			case 8:
				AudioManager audiomanager = AppState.soundManager;
				// Waits until the music player is absent or not playing, or until voiceDone is
				// set.
				boolean flag3 = audiomanager.bgmPlayer == null ? false : audiomanager.bgmPlayer.isPlaying();
				int j2 = flag3 ? 1 : 0;
				if(j2 == 0 || voiceDone)
					state++;
				break;

			default:
				// Any state from 9 upward stops the sound and ends the loop.
				flag = false;
				AppState.soundManager.stopSe();
				flag1 = true;
				break;
			}
			// The counter advances by update(3) only when the scene was not stalled at the start
			// of the pass, and wraps to 0 before it can overflow.
			if(!flag2) {
				i1 += update(3);
				if(i1 >= 0x7ffffffc)
					i1 = 0;
			}
			for(int k2 = 0; k2 < PANEL_COUNT; k2++) {
				Sprite sprite3 = resources.sprites[k2];
				// Panel 0 peaks at alpha 180 and panel 1 at 255; the text follows panelY with its
				// one-pixel offset plus PROGRESS_Y.
				sprite3.setAlpha(k2 == 0 ? (int)(180D * fade) : (int)(255D * fade));
				sprite3.setPosition(PANEL_X, (int)panelY);
				sprites[k2].setOrigin(PROGRESS_X + k2, (int)panelY + k2 + PROGRESS_Y);
				sprites[k2].setAllCharAlpha((int)(255D * fade));
			}

			yieldNow();
			if(isStopRequested())
				flag1 = true;
		} while(true);
		// flag is set here only when the loop ended before state 7 chose a path; music then
		// restarts from 100 unless isBgmReady returns true.
		AppState.soundManager.stopSe();
		if(flag && !AppState.soundManager.isBgmReady())
			AppState.soundManager.playBgmFrom(100);
	}

	static final String PROGRESS_IMAGE = "sys/event/sfusm00.png";
	static final int PANEL_X = 80;
	static final int PROGRESS_X = 112;
	static final int PROGRESS_Y = 6;
	static final int STATUS_WIDTH = 640;
	static final int STATUS_HEIGHT = 43;
	static final int TEXT_FONT_WIDTH = 26;
	TextArea sprites[];
	static final int PANEL_COUNT = 2;
	/**
	 * Current state of the waitForTurn machine, 0 to 9, reset to 0 by resetState.
	 */
	int state;
	int achievement;
	boolean voiceDone;
	boolean finalEvent;
	boolean altEvent;
	double panelY;
	double fade;
	/**
	 * Next achievement to use when there is no slot data; it is static, so the cycle carries
	 * across scene instances.
	 */
	static int sceneCounter = 0;
	static final String MESSAGES[] = {
			"『風子の鼻からジュースを飲ませる』を極めた！", "   『風子をどこかに置いてくる』を極めた！", "  『話している相手をすり替える』を極めた！", "  『抱いている彫刻をすり替える』を極めた！", "       あなたは『風子使い』になった！", "  隠しスキル『風子の鼻をつまむ』を極めた！", 
			"   『風子マスター』にクラスチェンジした！"
		};
	/**
	 * Selects soundFiles entry 1 for achievements 4 and 6 and entry 0 for the rest.
	 */
	static final int soundIndexes[] = {
			0, 0, 0, 0, 1, 0, 1
		};
	static final String soundFiles[] = {
			"pcm/s/fufan00.ogg", "pcm/s/fufan01.ogg"
		};
	boolean ready;
	boolean spritesLoaded;
	SpriteSet resources;
	int soundIndex;

	public WindMasterScene() {
		resources = null;
		sprites = null;
	}
}

package jp.co.sellenix.clannad.event;

import jp.co.sellenix.advsys.AdvMachine;
import jp.co.sellenix.advsys.event.EventScene;
import jp.co.sellenix.advsys.event.FlagType;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.util.Logger;
import jp.co.sellenix.clannad.curve.ClannadFileList;

public final class Event21Scene extends EventScene {

	/**
	 * Starting Y of each of the ten board pieces; each frame a piece is drawn at its offset minus
	 * the current scroll amount.
	 */
	final static int[] stepOffsets = { 304, 718, 1132, 1546, 2054, 2468, 2882, 3296, 3710, 4266 };
	
	/**
	 * Nine CGs shown one after another; CG i is loaded into texture slot i and drawn on sprite i +
	 * 2.
	 */
	final static String[] cgPaths = { "cg/cgsh10.pt2", "cg/cgky11.pt2", "cg/cgms10e.pt2",
    	"cg/cgng10.pt2", "cg/cgtm10.pt2", "cg/cgys13a.pt2", "cg/cgme12.pt2",
    	"cg/cgfu12.pt2", "cg/cgak23a.pt2" };
	/**
	 * Once cgIndex reaches this count, every CG texture and sprite is released.
	 */
	final static int cgCount = cgPaths.length;
	/**
	 * Slot 0 is the background, 1 and 2 are the board sheets for pieces 0-5 and 6-9, 3 is the
	 * keyLogo image, 4 is the copyLogo image and 5 replaces CG 7 part way through its slide.
	 */
	final static String[] eventPaths = { "cg/bg080.png", "sys/event/yakyu_01.pt2",
    	"sys/event/yakyu_02.pt2", "sys/event/sr_keylogo.pt2", "sys/event/sr_c_copy.pt2", "cg/cgfu16.pt2" };

 	/**
 	 * Clip rectangles as x, y, width, height; rows 0-5 cut pieces from event texture 1 and rows
 	 * 6-9 from event texture 2.
 	 */
 	final static int[][] spriteRects = { 
 		{ 0, 0, 512, 220 },
 		{ 0, 402, 512, 220 },
 		{ 0, 804, 512, 220 },
 		{ 512, 0, 512, 314 },
 		{ 512, 402, 512, 220 },
 		{ 512, 804, 512, 220 },
 		{ 0, 0, 512, 220 },
 		{ 0, 402, 512, 220 },
 		{ 512, 0, 512, 314 },
 		{ 0, 806, 1024, 218 } 
	};
	
	/**
	 * Only requests the load; callers wait for isLoaded separately. An out-of-range index loads
	 * nothing and returns false.
	 */
	private static boolean loadEventTexture(Texture tex, int idx) {
		boolean r;
		if (idx >= 0 && idx < eventPaths.length) {
			tex.loadFile(eventPaths[idx]);
			r = true;
		} else {
			r = false;
		}
		return r;
	}

	/**
	 * Yields one frame at a time until the texture reports loaded, giving up if the scene can't
	 * run or a stop is requested. The sprite is bound at the given priority but left disabled, so
	 * the caller decides when it appears.
	 */
	private boolean waitAndShowSprite(Texture tex, Sprite spr, int priority) {
		boolean r = false;
		while (!tex.isLoaded()) {
			if (canRun()) {
				yieldNow();
				if (isStopRequested()) {
					break;
				}
			} else {
				break;
			}
		}
		// Checked again because the loop can exit by break before loading finishes; the sprite is
		// then left untouched and false is returned.
		if (tex.isLoaded()) {
			spr.setTexture(tex, priority);
			spr.setEnabled(false);
			r = true;
		}
		return r;
	}

	/**
	 * Same contract as loadEventTexture, over cgPaths.
	 */
	private static boolean loadCgTexture(Texture tex, int idx) {
		boolean r;
		if (idx >= 0 && idx < cgPaths.length) {
			tex.loadFile(cgPaths[idx]);
			r = true;
		} else {
			r = false;
		}
		return r;
	}

	/**
	 * All times are BGM positions as returned by getBgmPosition; each length equals its end minus
	 * its start, e.g. 13192 - 10000 = 3192.
	 */
	final float fadeInStart = 10000.0f;
	final float fadeInEnd = 13192.0f;
	final float fadeInLength = 3192.0f;
	final float stageTwoStart = 21680.0f;
	/**
	 * The board scrolls from stageTwoStart to scrollStart: 104715 - 21680 = 83035 = scrollLength.
	 */
	final float scrollStart = 104715.0f;
	final float scrollLength = 83035.0f;
	/**
	 * Piece 9 slides up and fades from scrollEndTime to finalFadeStart, 113096 + 4492 = 117588.
	 */
	final float scrollEndTime = 113096.0f;
	final float finalFadeStart = 117588.0f;
	final float finalFadeLength = 4492.0f;
	final float keyFadeStart = 118500.0f;
	final float keyFadeEnd = 126000.0f;
	final float keyFadeLength = 7500.0f;
	/**
	 * keyLogo fades out from here to copyFadeEnd, 133544 + 2230 = 135774.
	 */
	final int copyFadeStart = 133544;
	final float copyFadeEnd = 135774.0f;
	final float copyFadeLength = 2230.0f;
	/**
	 * Despite the names, this window fades in the white overlay, not the music.
	 */
	final float bgmFadeStart = 126090.0f;
	final float bgmFadeEnd = 131481.0f;
	final float bgmFadeLength = 5391.0f;
	/**
	 * copyLogo fades in until copyEndStart (137512 + 2500 = 140012) and fades out from
	 * fadeOutStart to finalStart (144449 + 5000 = 149449).
	 */
	final float copyShowStart = 137512.0f;
	final float copyShowLength = 2500.0f;
	final float copyEndStart = 140012.0f;
	final float fadeOutStart = 144449.0f;
	final float fadeOutLength = 5000.0f;
	final float finalStart = 149449.0f;
	/**
	 * CG i is scheduled to start at 21000 + 8120 * i.
	 */
	final float stepStart = 21000.0f;
	final float stepFadeLength = 3500.0f;
	final float tailFadeLength = 3000.0f;
	final float slideFadeLength = 2100.0f;
	final float stepInterval = 8120.0f;
	final int slideDistance = 163;
	/**
	 * 4266 + 163 = 4429, the total scroll distance, so piece 9 reaches Y 0 (its clamp) near the
	 * end of the scroll.
	 */
	final int scrollRange = stepOffsets[9] + slideDistance;
	/**
	 * Created in resetState and cleared and nulled in waitForStop.
	 */
	SpriteSet sprites = null;
	/**
	 * Set only after every texture slot has loaded, so a stop during loading makes the next
	 * waitForTurn wait again.
	 */
	boolean loaded;
	boolean started12;
	int cursor;
	/**
	 * Sound and music settings captured by resetState; stateSaved makes waitForStop restore them
	 * at most once.
	 */
	boolean savedFlagA;
	boolean savedFlagB;
	boolean stateSaved = false;

	@Override
	public final int parseData(byte[] data) {
		return 0;
	}

	@Override
	public final boolean resetState() {
		// Called first so that any earlier sprites are released and earlier audio settings
		// restored before the current ones are saved; otherwise the saved values could be the
		// muted ones.
		waitForStop();
		sprites = new SpriteSet(25, 15);
		sprites.createObjects();
		loaded = false;
		started12 = false;
		cursor = 0;
		AdvMachine game = getGame();
		if (game != null) {
			game.setLayer(AdvMachine.TWO);
		}
		savedFlagA = isSoundEnabled();
		savedFlagB = isMusicEnabled();
		// Audio stays off for the whole scene until waitForStop puts back the saved values.
		playAudio(false);
		enableAudio(false);
		stateSaved = true;
		setSuspended(true);
		return true;
	}

	@Override
	public final void waitForStop() {
		if (sprites != null) {
			sprites.clear();
		}
		sprites = null;
		AdvMachine game = getGame();
		if (game != null) {
			// Returns the game layer that resetState switched to TWO.
			game.setLayer(AdvMachine.ZERO);
		}
		if (stateSaved) {
			playAudio(savedFlagA);
			enableAudio(savedFlagB);
			stateSaved = false;
		}
		setSuspended(false);
	}

	@Override
	public final boolean restoreData(byte[] data) {
		return false;
	}

	@Override
	public final void waitForTurn() {
		// Six priorities stepping down from the CG priority: background at prio1, CGs at prio2,
		// board pieces at prio3, keyLogo at prio4, copyLogo at prio5 and the skip overlay at
		// prio6.
		int priority = getGame().getCgPriority();
		int prio1 = priority - 1;
		int prio2 = priority - 2;
		int prio3 = priority - 3;
		int prio4 = priority - 4;
		int prio5 = priority - 5;
		int prio6 = priority - 6;
		int screenWidth = AppState.viewport.getDesignWidth();
		int screenHeight = AppState.viewport.getDesignHeight();
		// Views into sprites.textures: CG textures take slots 0-8 and event textures slots 9-14.
		Texture[] t9 = new Texture[9];
		Texture[] t6 = new Texture[6];
		setReady(true);
		if (!loaded) {
			int[] slots = getSlotData();
			if (slots != null) {
				slots[0] = 3;
			}
			int t9idx = 0;
			for (int i = 0; i < cgPaths.length; i++) {
				t9[i] = sprites.textures[t9idx];
				t9idx++;
			}
			for (int i = 0; i < eventPaths.length; i++) {
				t6[i] = sprites.textures[t9idx];
				t9idx++;
			}
			// Only the background and both board sheets are requested up front; the other textures
			// are requested later, when their stage arrives.
			loadEventTexture(t6[0], 0);
			loadEventTexture(t6[1], 1);
			loadEventTexture(t6[2], 2);
			int txCount = sprites.textures.length;
			// Each texture slot in turn is polled a frame at a time; a stop request returns before
			// loaded is set.
			for (int i = 0; i < txCount; i++) {
				while (sprites.textures[i].isLoaded() != true) {
					if (canRun()) {
						yieldNow();
						if (isStopRequested()) {
							break;
						}
					} else {
						break;
					}
				}
				if (isStopRequested()) {
					return;
				}
			}
			loaded = true;
		}
		boolean flagSet;
		// True only when flag G 42 was already set by an earlier run, because it is set to 1 just
		// after; this enables the skip path and is passed to playAudio.
		if (getFlagValue(FlagType.FLAG_G, 42) != 0) {
			flagSet = true;
		} else {
			flagSet = false;
		}
		playAudio(flagSet);
		setFlagValue(FlagType.FLAG_G, 42, 1);
		setFlagValue(FlagType.FLAG_Z, 542, 1);
		Sprite[] bgSprites = new Sprite[2];
		// The background's Y position comes from the file list's default value for its path.
		int bgPos = ClannadFileList.instance.getDefaultValue(eventPaths[0]);
		bgSprites[0] = sprites.sprites[0];
		bgSprites[0].setTexture(t6[0], prio1);
		bgSprites[0].setAlpha(0);
		bgSprites[0].setPosition(0, bgPos);
		bgSprites[0].setEnabled(true);
		bgSprites[1] = sprites.sprites[1];
		// A screen-sized white rectangle that the skip path and the late white fade draw over
		// everything.
		bgSprites[1].initSize(screenWidth, screenHeight, prio2);
		bgSprites[1].setColor(255, 255, 255);
		bgSprites[1].setPosition(0, 0);
		bgSprites[1].setAlpha(0);
		bgSprites[1].setEnabled(false);
		Sprite[] cgSprites = new Sprite[9];
		for (int i = 0; i < cgSprites.length; i++) {
			cgSprites[i] = sprites.sprites[i + 2];
		}
		Sprite[] pieceSprites = new Sprite[10];
		// Pieces start hidden and at scale 70.0f; the scroll stage enables each one once it comes
		// on screen.
		for (int i = 0; i < 6; i++) {
			pieceSprites[i] = sprites.sprites[i + 12];
			pieceSprites[i].setTexture(t6[1], prio3);
			pieceSprites[i].setClip(spriteRects[i][0], spriteRects[i][1], spriteRects[i][2], spriteRects[i][3]);
			pieceSprites[i].setAlpha(255);
			pieceSprites[i].setScale(70.0f);
			pieceSprites[i].setEnabled(false);
		}
		for (int i = 6; i < 10; i++) {
			pieceSprites[i] = sprites.sprites[i + 12];
			pieceSprites[i].setTexture(t6[2], prio3);
			pieceSprites[i].setClip(spriteRects[i][0], spriteRects[i][1], spriteRects[i][2], spriteRects[i][3]);
			pieceSprites[i].setAlpha(255);
			pieceSprites[i].setEnabled(false);
			pieceSprites[i].setScale(70.0f);
		}
		Sprite keyLogo = sprites.sprites[22];
		Sprite copyLogo = sprites.sprites[23];
		if (!isStopRequested()) {
			if (!started12) {
				started12 = true;
			}
			// While isBgmReady reports true the volume is set and frames are yielded until it
			// turns false, before the new BGM starts.
			if (AppState.soundManager.isBgmReady()) {
				AppState.soundManager.setBgmVolume(1500);
				do {
					yieldNow();
				} while (AppState.soundManager.isBgmReady() && canRun());
			}
			getFlagValue(FlagType.FLAG_F, 42);
			setFlagValue(FlagType.FLAG_F, 42, 1);
			setFlagValue(FlagType.FLAG_Z, 542, 1);
			AppState.soundManager.playBgm("bgm/BGM33.ogg");
			ClannadFileList.instance.setFlag("bgm/BGM33.ogg");
			setReady(false);
			if (!isStopRequested()) {
				int fadeDone = 0;
				int elapsed = 0;
				AppState.soundManager.getBgmPosition();
				while (canRun() && fadeDone == 0) {
					int pos = AppState.soundManager.getBgmPosition();
					if (!(pos < fadeInStart)) {
						if (pos < fadeInEnd) {
							// The background fades in from 10000 to 13192; for example, pos 11596
							// gives alpha 127. After that the loop ends and the message window is closed at
							// once over a white clear color.
							int alpha = (int)((pos - 10000.0f) * 255.0f / fadeInLength);
							if (alpha > 255) {
								alpha = 255;
							}
							if (bgSprites[0] != null) {
								bgSprites[0].setAlpha(alpha);
							}
						} else {
							setToggle(1, false);
							AppState.viewport.setClearColor(255, 255, 255);
							AdvMachine game = getGame();
							if (game != null) {
								game.getCgBuffer().close(true);
								game.getCgBuffer().clearWindow();
							}
							fadeDone = 1;
						}
					}
					// elapsed counts the frames returned by update(1) and drives the skip fade; it
					// restarts from 0 just before int overflow.
					elapsed = update(1) + elapsed;
					if (elapsed > 2147483646) {
						elapsed = 0;
					}
					yieldNow();
					if (isStopRequested()) {
						fadeDone = 1;
					}
				}
				if (!isStopRequested()) {
					// Length of the skip fade in frames. CG 0 is waited for and placed
					// transparent, and CG 1 is requested in advance.
					int fadeFrames = AppState.fpsToFrameCount(1500);
					loadCgTexture(t9[0], 0);
					waitAndShowSprite(t9[0], cgSprites[0], prio2);
					cgSprites[0].setAlpha(0);
					loadCgTexture(t9[1], 1);
					Sprite windSprite = null;
					int cgIndex = 0;
					int keyPhase = 0;
					boolean keyReady = false;
					int fadeStart = 0;
					int showIndex = 0;
					boolean copyReady = false;
					boolean exited = false;
					boolean skipArmed = false;
					boolean pendingLoad = false;
					// Each stage of the ending is timed by the BGM playback position
					while (canRun() && !exited) {
						int pos = AppState.soundManager.getBgmPosition();
						if (skipArmed) {
							// The overlay alpha is skipElapsed * 255 / fadeFrames; if fadeFrames
							// were 90, 45 frames in gives 127. When more than fadeFrames have
							// passed, the overlay is made opaque and the loop ends.
							int skipElapsed = elapsed - fadeStart;
							int skipFade = skipElapsed * 255 / fadeFrames;
							if (skipElapsed > fadeFrames) {
								if (bgSprites[1] != null) {
									bgSprites[1].setAlpha(255);
								}
								break;
							} else {
								if (skipFade > 255) {
									skipFade = 255;
								}
								if (bgSprites[1] != null) {
									bgSprites[1].setAlpha(skipFade);
								}
							}
						} else if (flagSet && pos < bgmFadeStart && isBusy()) {
							AppState.soundManager.setBgmVolume(1500);
							if (bgSprites[1] != null) {
								bgSprites[1].setPriority(prio6);
								bgSprites[1].setAlpha(0);
								bgSprites[1].setEnabled(true);
							}
							Logger.error("EVENT21 スキップボタン");
							skipArmed = true;
							fadeStart = elapsed;
						}
						if (!skipArmed) {
							// The normal end: copyLogo is released (keyPhase 6) and the BGM no
							// longer reports ready.
							if (!AppState.soundManager.isBgmReady() && keyPhase == 6) {
								exited = true;
								Logger.error("EVENT21 isPlayingBGM");
							}
						}
						// cgThreshold is the start of the current CG's slot, and targetIndex
						// counts whole intervals past it. A full slot ends near rel 8092, before
						// one interval has passed, so a jump happens only when playback overruns;
						// at cgIndex 0 and pos 30000, targetIndex is 1.
						int cgThreshold = (int)(stepStart + 8120.0f * cgIndex);
						int targetIndex = (int)((pos - cgThreshold) / stepInterval);
						if (targetIndex >= cgSprites.length) {
							cgIndex = targetIndex;
						} else if (cgIndex < targetIndex) {
							// On a jump, every earlier texture and sprite is released and the
							// target CG is loaded and shown unless a load is already pending.
							for (int k = 0; k < targetIndex; k++) {
								if (t9[k] != null) {
									t9[k].waitAndRelease();
									t9[k] = null;
								}
							}
							for (int k = 0; k < targetIndex; k++) {
								if (cgSprites[k] != null) {
									cgSprites[k].setEnabled(false);
									cgSprites[k].release();
									cgSprites[k] = null;
								}
							}
							if (!pendingLoad) {
								loadCgTexture(t9[targetIndex], targetIndex);
								waitAndShowSprite(t9[targetIndex], cgSprites[targetIndex], prio2);
							}
							pendingLoad = true;
							cgIndex = targetIndex;
						}
						// After the last CG everything is released; the null checks make the later
						// passes no-ops.
						if (cgIndex >= cgCount) {
							for (int k = 0; k < t9.length; k++) {
								if (t9[k] != null) {
									t9[k].waitAndRelease();
									t9[k] = null;
								}
							}
							for (int k = 0; k < cgSprites.length; k++) {
								if (cgSprites[k] != null) {
									cgSprites[k].setEnabled(false);
									cgSprites[k].release();
									cgSprites[k] = null;
								}
							}
						} else {
							Sprite current = null;
							if (cgIndex < cgSprites.length) {
								current = cgSprites[cgIndex];
								current.setEnabled(true);
							}
							if (pos >= cgThreshold) {
								int rel = pos - cgThreshold;
								// 5800 into CG 7's slot, sprite 24 with event texture 5 (requested
								// when cgIndex became 7) replaces CG 7's sprite and continues its
								// slide and fade.
								if (cgIndex == 7 && rel >= 5800) {
									if (windSprite == null) {
										windSprite = sprites.sprites[24];
										waitAndShowSprite(t6[5], windSprite, prio2);
										current.setEnabled(false);
										current.release();
										windSprite.setEnabled(true);
										Logger.error("EVENT21 風子入れ替え");
									}
									current = windSprite;
								}
								// 3500 into a slot, the next CG is requested once; showIndex stops
								// repeat requests, and a failed request ends the loop.
								if (rel > stepFadeLength && showIndex != cgIndex + 1 && cgIndex + 1 < cgSprites.length) {
									if (!loadCgTexture(t9[cgIndex + 1], cgIndex + 1)) {
										Logger.error("EVENT21 ReQuaest Error! m_idxShow" + (cgIndex + 1));
										break;
									}
									Logger.error("EVENT21 ReQuaest m_idxShow=" + (cgIndex + 1));
									showIndex = cgIndex + 1;
									pendingLoad = false;
								}
								if (rel <= 6000) {
									// Slide in and fade in: at rel 1750, x = -200 + 1750 * 566 /
									// 3500 = 83 and alpha = 148 * 200 / 255 = 116. x stops at 250
									// from about rel 2782, and alpha never goes above 200.
									int slideX = (int)(-200.0f + rel * 566 / stepFadeLength);
									if (slideX > 250) {
										slideX = 250;
									}
									int fadeAlpha = (int)(rel * 255 / tailFadeLength);
									if (fadeAlpha > 255) {
										fadeAlpha = 255;
									}
									int fadeAlphaScaled = fadeAlpha * 200 / 255;
									current.setPosition(slideX, 0);
									current.setAlpha(fadeAlphaScaled);
								} else {
									// Slide out and fade out: alpha (255 - fadeOut) * 200 / 255
									// reaches 0 once fadeOut is 254, near rel 8092. The sprite is
									// then released and cgIndex moves on, just inside the 8120
									// interval.
									int slideX = (int)(250.0f + (rel - 6000) * 150 / slideFadeLength);
									int fadeOut = (int)((rel - 6000) * 255 / slideFadeLength);
									if (fadeOut > 255) {
										fadeOut = 255;
									}
									int alphaOut = (255 - fadeOut) * 200 / 255;
									current.setPosition(slideX, 0);
									current.setAlpha(alphaOut);
									if (alphaOut <= 0) {
										current.setEnabled(false);
										current.release();
										if (++cgIndex == 7) {
											loadEventTexture(t6[5], 5);
										}
										// Skipped when the jump path has already shown the next
										// CG; otherwise that CG is waited for and placed
										// transparent.
										if (!pendingLoad) {
											if (cgIndex < cgSprites.length) {
												Sprite next = cgSprites[cgIndex];
												waitAndShowSprite(t9[cgIndex], next, prio2);
												cgSprites[cgIndex].setAlpha(0);
											}
										}
										pendingLoad = false;
									}
								}
							}
						}
						if (!(pos < stageTwoStart)) {
							if (pos > scrollStart) {
								if (pos < scrollEndTime) {
									// Between scrollStart and scrollEndTime only piece 9 remains,
									// held at Y 0.
									for (int i = 0; i < 9; i++) {
										if (pieceSprites[i] != null) {
											pieceSprites[i].setEnabled(false);
											pieceSprites[i].release();
											pieceSprites[i] = null;
										}
									}
									if (pieceSprites[9] != null) {
										pieceSprites[9].setPosition(-102, 0);
									}
								} else if (pos <= finalFadeStart) {
									// Piece 9 rises 163 and fades out; at pos 115342 its Y is -81
									// and its alpha is 255 - 127 = 128.
									int alpha = -(int)((pos - scrollEndTime) * slideDistance / finalFadeLength);
									int keyAlpha = (int)((pos - scrollEndTime) * 255 / finalFadeLength);
									if (keyAlpha > 255) {
										keyAlpha = 255;
									}
									keyAlpha = 255 - keyAlpha;
									Sprite s = pieceSprites[9];
									if (s != null) {
										s.setPosition(-102, alpha);
										s.setAlpha(keyAlpha);
									}
								} else if (keyPhase == 0) {
									Logger.error("ボードのスクロール制御終了処理");
									for (int i = 0; i < 10; i++) {
										if (pieceSprites[i] != null) {
											pieceSprites[i].setEnabled(false);
											pieceSprites[i].release();
											pieceSprites[i] = null;
										}
									}
									loadEventTexture(t6[3], 3);
									keyPhase = 3;
								}
							} else {
								// Scroll amount is 4429 times the fraction of the scroll window
								// elapsed; at pos 63198 it is about 2214, so piece 4 at 2054 sits
								// at Y -160. Piece 9 is clamped at 0, and a piece is released once
								// it is more than height * 10 / 7 above the top.
								int pieceScroll = (int)(scrollRange * (pos - stageTwoStart) / scrollLength);
								for (int i = 0; i < 10; i++) {
									int offsetIdx = stepOffsets[i];
									int pieceY = offsetIdx - pieceScroll;
									if (i == 9 && pieceY < 0) {
										pieceY = 0;
									}
									if (pieceSprites[i] != null) {
										if (pieceY < 0 - pieceSprites[i].getHeight() * 10
												/ 7) {
											pieceSprites[i].setEnabled(false);
											pieceSprites[i].release();
											pieceSprites[i] = null;
										} else if (pieceY <= screenHeight) {
											pieceSprites[i].setPosition(-102, pieceY);
											if (!pieceSprites[i].isEnabled()) {
												pieceSprites[i].setEnabled(true);
											}
										}
									}
								}
							}
						}
						if (!keyReady) {
							// Centers keyLogo, hidden, once its texture is requested. It then
							// fades in over 118500-126000, holds, fades out to 135774 and is
							// released with keyPhase 4.
							if (keyPhase == 3) {
								waitAndShowSprite(t6[3], keyLogo, prio4);
								keyLogo.setPosition(screenWidth / 2 - keyLogo.getWidth() / 2, screenHeight / 2 - keyLogo.getHeight() / 2);
								keyLogo.setAlpha(255);
								keyLogo.setEnabled(false);
								keyReady = true;
								Logger.error("Keyロゴ準備完了");
							}
						} else {
							if (!(pos < keyFadeStart)) {
								if (pos > keyFadeEnd) {
									if (pos < copyFadeStart) {
										keyLogo.setAlpha(255);
									} else if (pos <= copyFadeEnd) {
										int copyFadeOut = (int)((pos - copyFadeStart) * 255
												/ copyFadeLength);
										if (copyFadeOut > 255) {
											copyFadeOut = 255;
										}
										keyLogo.setAlpha(255 - copyFadeOut);
									} else if (keyPhase == 3) {
										keyLogo.setEnabled(false);
										keyLogo.release();
										keyLogo = null;
										keyPhase = 4;
									}
								} else {
									int keyAlphaIn = (int)((pos - keyFadeStart) * 255 / keyFadeLength);
									if (keyAlphaIn > 255) {
										keyAlphaIn = 255;
									}
									keyLogo.setAlpha(keyAlphaIn);
									if (!keyLogo.isEnabled()) {
										keyLogo.setEnabled(true);
									}
								}
							}
						}
						if (!skipArmed) {
							// Not run while skipping, so the skip fade keeps control of the
							// overlay. The overlay fades in over 126090-131481, e.g. 127 at
							// 128785; at keyPhase 4 the background is released, the copyLogo
							// texture is requested and keyPhase becomes 5.
							if (pos < bgmFadeStart) {
								bgSprites[1].setAlpha(0);
							} else if (pos <= bgmFadeEnd) {
								int bgmFade = (int)((pos - bgmFadeStart) * 255 / bgmFadeLength);
								if (bgmFade > 255) {
									bgmFade = 255;
								}
								bgSprites[1].setAlpha(bgmFade);
								if (!bgSprites[1].isEnabled()) {
									bgSprites[1].setEnabled(true);
								}
							} else if (keyPhase == 4) {
								bgSprites[1].setAlpha(255);
								bgSprites[0].setEnabled(false);
								bgSprites[0].release();
								bgSprites[0] = null;
								loadEventTexture(t6[4], 4);
								keyPhase = 5;
							}
						}
						// copyLogo is prepared hidden 20 px from the bottom-right corner, fades in
						// over 2500, holds until 144449, fades out over 5000 and is released at
						// 149449, which sets keyPhase 6 and enables the normal end.
						if (pos < copyShowStart) {
							if (!copyReady) {
								if (keyPhase == 5) {
									waitAndShowSprite(t6[4], copyLogo, prio5);
									copyLogo.setPosition(screenWidth - t6[4].getWidth() - 20, screenHeight - t6[4].getHeight() - 20);
									copyLogo.setAlpha(255);
									copyLogo.setEnabled(false);
									copyReady = true;
									Logger.error("コピーライト準備完了");
								}
							}
						} else if (pos < copyEndStart && copyReady) {
							int copyIn = (int)((pos - copyShowStart) * 255 / copyShowLength);
							if (copyIn > 255) {
								copyIn = 255;
							}
							copyLogo.setAlpha(copyIn);
							if (!copyLogo.isEnabled()) {
								copyLogo.setEnabled(true);
							}
						} else if (pos < fadeOutStart) {
							copyLogo.setAlpha(255);
						} else if (pos < finalStart) {
							int copyOut = (int)((pos - fadeOutStart) * 255 / fadeOutLength);
							if (copyOut > 255) {
								copyOut = 255;
							}
							copyLogo.setAlpha(255 - copyOut);
						} else if (keyPhase == 5) {
							copyLogo.setEnabled(false);
							copyLogo.release();
							copyLogo = null;
							keyPhase = 6;
						}
						elapsed = update(1) + elapsed;
						if (elapsed > 2147483646) {
							elapsed = 0;
						}
						yieldNow();
						if (isStopRequested()) {
							exited = true;
						}
					}
				}
			}
		}
	}

}

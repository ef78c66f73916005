/*
 * Runs the configuration screen as a pausable task: execute3 loads two textures, builds the
 * backdrop, the bottom buttons and two cursor sprites, then creates five settings pages and a
 * preview fader and drives them through a phase loop. Each pass loads or begins the chosen page,
 * crossfades it over the shown one, then waits for touch or key input. That input selects another
 * page, opens the reset confirmation dialog, or ends the screen with a fade-out. The back button
 * reaches the loop through execute2 setting cancelRequested. The dialog reports back through the
 * volatile flags set by its listeners. On exit the pages and the fader are stopped and awaited
 * before sprites and textures are released.
 */
package jp.co.sellenix.advsys.advconfig.settings;

import java.util.Objects;

import jp.co.sellenix.advsys.advconfig.PausableTask;
import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.advsys.save.SystemSettings;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.StackEntry;
import jp.co.sellenix.androidlib.coroutine.CoRoutineManager;
import jp.co.sellenix.androidlib.d.FrameScheduler;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.screen.ScreenBase;
import jp.co.sellenix.androidlib.touch.TouchEvent;
import jp.co.sellenix.androidlib.touch.TouchPoint;
import jp.co.sellenix.androidlib.util.LinearScroller;
import jp.co.sellenix.androidlib.util.Logger;
import jp.co.sellenix.androidlib.util.SharedInstance;

public class ConfigScreenTask extends PausableTask implements StackEntry {

/*! 要素データ
 */
	public static boolean optionFocused = false;
	/**
	 * Together with optionFocused these are static, so they are shared by every instance.
	 * optionFocused means key input owns the screen; subFocused means the cursor moves between
	 * page entries rather than inside a page.
	 */
	public static boolean subFocused = false;
	/**
	 * Set by execute2 or key 2. Cleared while the shown page is busy. waitInput returns -1 at the
	 * end of any frame where it is true.
	 */
	private boolean cancelRequested = false;

	/**
	 * Written only through setFadeLevel; waitInput reads it to scale the tint alpha of button 0.
	 */
	private int fadeLevel;					//!< 最新のフェードアウトレベル(0-255)
	private Texture barTexture;				//!< テクスチャ：tex_bar.png
	private Texture coverTexture;			//!< テクスチャ：tex_blackcover.png
	private Sprite barSprite;				//!< スプライト：幕表示
	/**
	 * Index 0 is tinted from the settings colours with alpha scaled by optionLevel; index 1 is the
	 * border and is drawn white at full fade alpha.
	 */
	private Sprite[] buttonSprites;
	private Sprite[] panelSprites;
	private Sprite titleSprite;
	private Sprite captionSprite;
	private Sprite extraSprite;				//!< スプライト：空
	/**
	 * Created only once resources load; its volume follows each fade level.
	 */
	private ConfigPreviewPage fader;
	
	/**
	 * Ranges 0 to 4 and indexes pages, cursorX and cursorY; 4 is the entry whose confirm key asks
	 * for a settings reset.
	 */
	private int selectedPage;
	private int initialPage;
	private PageTask[] pages;				//!< 設定ページ
	private PageTask prevPage;				//!< 表示中のページ
	/**
	 * Non-null only between choosing a page and the end of ChangeScreen, where it moves into
	 * prevPage and is cleared.
	 */
	private PageTask currentPage;			//!< 表示対象のページ
	private TextScope displayMode;			//!< 表示モード
	private AudioScope soundMode;			//!< サウンドモード
	boolean enabled;
	private String titleText;				//!< タイトル文字列
	private String subtitleText;			//!< サブタイトル文字列
	/**
	 * Cursor alpha is the tween value times this, e.g. 200 * 0.7 = 140.
	 */
	private float fadeScale;				//!< 点滅時のアルファ倍率
	private LinearScroller tween;			//!< 点滅スクローラー
	
	/**
	 * Indexed by selectedPage; entries 0 to 3 match the title panel column and entry 4 is the
	 * caption panel position.
	 */
	protected final int[] cursorX = { 43, 43, 43, 43, 57 };					//!< カーソル表示位置
	protected final int[] cursorY = { 41, 109, 177, 245, 323 };
	protected Sprite[] cursorSprites;
	
	private SystemSettings settings;		//!< 情報
	
/*! 動作データ
 */
	//@{
	volatile boolean dialogShowing = false;
	/**
	 * Written by the dialog listeners and polled by waitForDialog; volatile makes those writes
	 * visible to the task loop.
	 */
	volatile boolean dialogConfirmed = false;
	//@}
	
/*! 機能呼び出し
*/
	public ConfigScreenTask(ScreenBase screen_)
	{
		super(screen_);

		fadeLevel = 0;										//!< 最新のフェードアウトレベル(0-255)
		barTexture = null;									//!< テクスチャ：tex_bar.png
		coverTexture = null;								//!< テクスチャ：tex_blackcover.png
		barSprite = null;									//!< スプライト：幕表示
		buttonSprites = new Sprite[2];
		panelSprites = null;
		titleSprite = null;
		captionSprite = null;
		extraSprite = null;									//!< スプライト：空
		fader = null;
		selectedPage = 0;
		initialPage = selectedPage;
		pages = null;										//!< 設定ページ
		prevPage = null;									//!< 表示中のページ
		currentPage = null;									//!< 表示対象のページ
		displayMode = TextScope.ALL;						//!< 表示モード
		soundMode = AudioScope.ALL;						//!< サウンドモード
		enabled = true;
		titleText = "";										//!< タイトル文字列
		subtitleText = "";									//!< サブタイトル文字列
		fadeScale = 0.7f;									//!< 点滅時のアルファ倍率
		// requireNonNull throws at construction if the shared instance is still null.
		tween = new LinearScroller(Objects.requireNonNull(SharedInstance.instance));													//!< 点滅スクローラー
		// Keeps a reference to the saved settings object, so reset and applyAll in the dialog
		// phase act on the live settings.
		settings = SaveData.getInstance().settings;			//!< 情報
	}
	
/*!	フェードレベル設定
 */
	private void setFadeLevel(final int alpha_)
	{
		// Button 0 is dimmed by optionLevel, e.g. optionLevel 128 with alpha 255 gives 128, while
		// the border button takes alpha unchanged.
		buttonSprites[0].setAlpha(settings.optionLevel * alpha_ / 255);
		buttonSprites[1].setAlpha(alpha_);
		if (fader != null) {
			fader.setVolume(alpha_);
		}
		fadeLevel = alpha_;
	}
	
/*! 実行リソース開放
 */
	private void releaseResources()
	{
		fader = null;
		
		// Pages go first because they were built on barTexture and barSprite, which are released
		// further down.
		if (pages != null) {
			for (int i = 0, l = pages.length; i < l; ++i) {
				if (pages[i] != null) {
					pages[i].release();
					pages[i] = null;
				}
			}
			pages = null;
		}
		currentPage = null;
		prevPage = null;
		
		if (barSprite != null) {
			barSprite.release();
		}
		barSprite = null;
		
		for (int i = 0; i < buttonSprites.length; ++i) {
			if (buttonSprites[i] != null) {
				buttonSprites[i].release();
			}
			buttonSprites[i] = null;
		}
		titleSprite = null;
		captionSprite = null;
		extraSprite = null;
		
		if (panelSprites != null) {
			for (int i = 0, l = panelSprites.length; i < l; ++i) {
				if (panelSprites[i] != null) {
					panelSprites[i].release();
				}
				panelSprites[i] = null;
			}
			panelSprites = null;
		}
		
		if (cursorSprites != null) {
			for (int i = 0; i < cursorSprites.length; ++i) {
				if (cursorSprites[i] != null) {
					cursorSprites[i].release();
				}
				cursorSprites[i] = null;
			}
		}
		
		// Textures go last, after every sprite drawing them; waitAndRelease is used for the
		// release.
		if (this.barTexture != null) {
			this.barTexture.waitAndRelease();
		}
		this.barTexture = null;
		
		if (coverTexture != null) {
			coverTexture.waitAndRelease();
		}
		coverTexture = null;
	}
	
/*! フェードアウト
 */
	private boolean fadeOut()
	{
		// Fades the buttons, fader, cursors and shown page from 255 to 0 over base_ + 1 frames,
		// stopping early if the task can no longer run.
		int base_ = AppState.fpsToFrameCount(250);
		for (int i = 0; canRun() && i <= base_; ++i) {
			yieldNow();
			// With base_ = 15, frame 0 gives 255, frame 5 gives 170 and frame 15 gives 0.
			int rate_ = 255 - i * 255 / base_;
			setFadeLevel(rate_);
			if (cursorSprites != null) {
				for (int j = 0; j < cursorSprites.length; ++j) {
					if (cursorSprites[j] != null) {
						cursorSprites[j].setAlpha(rate_);
					}
				}
			}
			if (prevPage != null) {
				prevPage.setState(rate_);
			}
			Logger.debug("Change Config Screen a = " + rate_);
		}
		return canRun();
	}
	
	/**
	 * Called on any touch: drops key focus and hides both cursors. cursorSprites must already
	 * exist.
	 */
	private void resetFocus() {
		optionFocused = false;
		Logger.error("ck11 ForcusInit");
		subFocused = true;
		for(int i = 0; i < cursorSprites.length; ++i) {
			cursorSprites[i].setEnabled(false);
		}
	}
	
/* 更新系-入力待ち
*/
	private int waitInput()
	{
		// Returns -1 for cancel or stop, 99 for the reset request, otherwise the index of the page
		// to show next.
		int result = -1;
		
		if (prevPage != null) {
			PageTask p = prevPage;
			cancelRequested = false;
			int ploop = 0;
			int butPos_;
			
			while (true) {
				if (canRun()) {
					
					// ●1フレーム処理
					yieldNow();

					// The tint is refreshed on one frame in three, when ploop cycles back to 0.
					if (buttonSprites[0] != null && ploop == 0) {
						// ボタン
						int temp_ = fadeLevel * settings.optionLevel / 255;
						buttonSprites[0].setColor(settings.reserved, settings.optionFlags,
								settings.optionMode, temp_);
					}
					
					++ploop;
					ploop %= 3;

					// Back presses made while the page is busy are discarded rather than queued.
					if (p.isBusy()) {
						cancelRequested = false;
					} else {
						// ●TOUCH INPUT
						TouchEvent touchevent_ = AppState.inputManager.getState();
						if (touchevent_.pressed) {
							// 画面押下された場合のみ
							resetFocus();
						}
						TouchPoint touchpt_ = touchevent_.point;
						if (touchpt_.touched) {
							int x_ = (int) touchpt_.x;
							int y_ = (int) touchpt_.y;
							// ★押されたものの範囲
							int[] menuPos_ = { 30, 112, 180, 248 };
							// ★押されたもの
							butPos_ = -1;
							// 項目
							for (int i = 0; i < menuPos_.length; ++i) {
								// Entries span x 45 to 270 and 68 rows from each top, e.g. y = 150
								// lies in 112 to 179 and selects entry 1.
								if (x_ >= 45 && x_ <= 270 && y_ >= menuPos_[i]
										&& y_ <= menuPos_[i] + 67) {
									butPos_ = i; // index
									resetFocus();
									break;
								}
							}

							// 非フォーカスページの選択
							if (butPos_ >= 0 && butPos_ != selectedPage) {
								// Leaves the loop with butPos_ as the touched entry; touching the
								// already selected entry keeps waiting.
								resetFocus();
								break;
							}
							
							// 初期化ボタン
							if (x_ >= 59 && x_ <= 248 && y_ >= 325
									&& y_ <= 378) {
								// Touching the reset button area returns 99, which the caller
								// turns into the confirmation dialog.
								resetFocus();
								butPos_ = 99; // index
								break;
							}
						}
						// ●KEY INPUT
						FrameScheduler scheduler = AppState.frameScheduler;
						if (scheduler != null) {
							// Key 2 only raises the flag; the loop exits at the end of this frame.
							if (scheduler.isNewlyHeld(2)) {
								// 取り消しボタン
								cancelRequested = true;
							}
							if(!optionFocused) { // オプション画面にフォーカスがない時はフォーカスを当てる
								// The first key change while unfocused takes focus and shows the
								// cursor: cursor 1 on entry 4, cursor 0 elsewhere.
								if(scheduler.isChanged()) {
									scheduler.requestReset();
									optionFocused = true;
									subFocused = true;
									int cursorIndex = (selectedPage == 4) ? 1 : 0;
									cursorSprites[cursorIndex].setEnabled(true);
									cursorSprites[cursorIndex].setPosition(cursorX[selectedPage], cursorY[selectedPage]);
									animateFade();
									Logger.error("ck10");
								}
							} else if(optionFocused) { // オプション画面がフォーカスされているか確認
								boolean updatecursor = false;
								if(subFocused) { // サブオプションにフォーカスが移っているか
									animateFade();
									// Down wraps 4 to 0 and up wraps 0 to 4, swapping the cursor
									// sprite when entering or leaving entry 4.
									if(scheduler.isNewlyHeld(128)) { // 下
										++ selectedPage;
										if(selectedPage > 4) {
											selectedPage = 0;
										}
										if(selectedPage == 4) {
											cursorSprites[0].setEnabled(false);
											cursorSprites[1].setEnabled(true);
											cursorSprites[1].setPosition(cursorX[selectedPage], cursorY[selectedPage]);
										} else {
											cursorSprites[1].setEnabled(false);
											cursorSprites[0].setEnabled(true);
											cursorSprites[0].setPosition(cursorX[selectedPage], cursorY[selectedPage]);
										}
										updatecursor = true;
									}
									if(scheduler.isNewlyHeld(64)) { // 上
										-- selectedPage;
										if(selectedPage < 0) {
											selectedPage = 4;
										}
										if(selectedPage == 4) {
											cursorSprites[0].setEnabled(false);
											cursorSprites[1].setEnabled(true);
											cursorSprites[1].setPosition(cursorX[selectedPage], cursorY[selectedPage]);
										} else {
											cursorSprites[1].setEnabled(false);
											cursorSprites[0].setEnabled(true);
											cursorSprites[0].setPosition(cursorX[selectedPage], cursorY[selectedPage]);
										}
										updatecursor = true;
									}
									// Confirming on entry 4 returns 99; on other entries it hands
									// focus into the page by clearing subFocused.
									if(scheduler.isNewlyHeld(1)) {
										if(selectedPage == 4) {
											butPos_ = 99;
											break;
										} else if(selectedPage == 4);
										else {
											subFocused = false;
										}
										cursorSprites[0].setEnabled(false);
									}
									// Key 512 also hands focus into the page except on entry 4. It
									// resets the blink tween and hides cursor 0.
									if(scheduler.isNewlyHeld(512)) {
										if(selectedPage == 4);
										else {
											subFocused = false;
											Logger.error("ck3");
										}
										tween.start(0, 0, 0);
										cursorSprites[0].setEnabled(false);
									}
								}
								// Key 256 returns focus to the entry list and redraws the matching
								// cursor at the current entry.
								if(scheduler.isNewlyHeld(256)) {
									subFocused = true;
									if(selectedPage != 4) {
										cursorSprites[0].setPosition(cursorX[selectedPage], cursorY[selectedPage]);
										cursorSprites[0].setEnabled(true);
										cursorSprites[1].setEnabled(false);
									} else {
										cursorSprites[1].setPosition(cursorX[selectedPage], cursorY[selectedPage]);
										cursorSprites[1].setEnabled(true);
										cursorSprites[0].setEnabled(false);
									}
								}
								// Moving the cursor switches pages at once by returning the new
								// index.
								if(updatecursor && selectedPage != 99) {
									butPos_ = selectedPage;
									break;
								}
							}
						}
					}
					if(!cancelRequested) {
						continue;
					}
				}
				// Reached on cancel or when the task can no longer run; with cancel the caller
				// then gets -1.
				butPos_ = -1;
				break;
			}
			if(!cancelRequested) {
				result = butPos_;
			}
			return result;
		}
		
		Logger.error("TaskConfig::runWaitInput() 表示対象のページ(m_pageCurr)がnullです");
		return result;
	}
	/**
	 * Blinks the cursors while both focus flags are set. A finished tween restarts in the opposite
	 * direction over 400, chosen by its from value; otherwise it advances one tick and applies the
	 * scaled alpha.
	 */
	private void animateFade() {
		if(optionFocused && subFocused) {
			if(tween.isDone()) {
				if(tween.fromValue() == 255) {
					tween.start(0, 255, 400);
				} else {
					tween.start(255, 0, 400);
				}
			} else {
				tween.tick();
				for(int i = 0; i < cursorSprites.length; ++i) {
					if(cursorSprites[i] != null) {
						cursorSprites[i].setAlpha( (int)(tween.currentValue() * fadeScale) );
					}
				}
			}
		}
	}
	/**
	 * Yields frames until the dialog is dismissed. It returns false if the task stopped meanwhile,
	 * so the caller ignores any confirmation.
	 */
	private boolean waitForDialog()
	{
		while (canRun() && dialogShowing) {
			yieldNow();
		}
		return canRun();
	}

	/**
	 * Null arguments become empty strings, which isChanged treats as "no title set".
	 */
	public final void setTitles(final String titleText_, final String subText_)
	{
		titleText = (titleText_ != null) ? new String(titleText_) : "";
		subtitleText = (subText_ != null) ? new String(subText_) : "";
	}
	
	/**
	 * Takes effect only if called before execute3, which passes soundMode to the volume page when
	 * building it.
	 */
	public final void setSoundMode(final AudioScope mode_)
	{
		soundMode = mode_;
	}
	
	/**
	 * Compares only when a title or subtitle has been set. It is true if either differs from the
	 * saved one, e.g. titles "A" and saved "B" give true.
	 */
	public final boolean isChanged()
	{
		boolean result = false;
		if (titleText.length() > 0 || subtitleText.length() > 0) {
			SaveData data = SaveData.getInstance();
			
			int x = titleText.compareTo(data.getTitle());
			int y = subtitleText.compareTo(data.getSubtitle());
			
			if (x != 0 || y != 0) {
				result = true;
			}
		}
		return result;
	}

/*! タスク実行関数
 */
	@Override
	protected final void execute3()
	{		
		// ステート開始初期化
		cancelRequested = false;
		
		// リソース読み込み
		boolean success = true;
		
		// Registers this entry so the back button reaches execute2. On failure the screen still
		// runs but cannot be cancelled that way.
		if (pushItem(this) == false) {
			Logger.error("「戻るボタン」に反応するリスナを登録できなかった…");
		}
		// Clears anything left from an earlier run before building new resources.
		releaseResources();

		barTexture = new Texture();
		coverTexture = new Texture();
		
		barTexture.loadFile("sys/cg/config/tex_bar.png");
		coverTexture.loadFile("sys/cg/config/tex_blackcover.png");
		// Both loads are started first, then awaited one after the other.
		while (canRun() && !barTexture.isLoaded()) {
			yieldNow();
		}
		while (canRun() && !coverTexture.isLoaded()) {
			yieldNow();
		}
		
		// Only the first failed texture is logged; either failure skips building and the page
		// loop.
		if (barTexture.isFailed()) {
			Logger.error("tex_bar.pngが読めませんでした");
			success = false;
		} else if (coverTexture.isFailed()) {
			Logger.error("tex_blackcover.pngが読めませんでした");
			success = false;
		} else {
			// Layers count down from this value. Buttons take baseLayer and baseLayer - 1, and
			// cursors sit 10 below it.
			int baseLayer = getFlags();
			
			// 暗色表示
			barSprite = new Sprite();
			barSprite.setTexture(coverTexture, baseLayer);
			barSprite.setClip(0, 0, 714, 358);
			barSprite.setPosition(43, 32);
			barSprite.setAlpha(0);
			barSprite.setEnabled(true);
			
			// パネル
			panelSprites = new Sprite[3];

			for (int i = 0; i < panelSprites.length; ++i) {
				panelSprites[i] = new Sprite();
			}
			
			titleSprite = panelSprites[0];
			titleSprite.setTexture(barTexture, getFlags());
			titleSprite.setPosition(43, 41);
			titleSprite.setClip(264, 69, 237, 71);
			titleSprite.setAlpha(0);
			titleSprite.setEnabled(true);
			
			captionSprite = panelSprites[1];
			captionSprite.setTexture(barTexture, getFlags());
			captionSprite.setPosition(57, 323);
			captionSprite.setClip(289, 0, 193, 57);
			captionSprite.setAlpha(0);
			captionSprite.setEnabled(true);
			
			int vy_[] = { 360, 420 };
			for (int i = 0; i < 2; ++i) {
				Sprite p = buttonSprites[i] = new Sprite();
				p.setTexture(coverTexture, baseLayer - i);
				// Buttons sit directly under the 358-high cover at y 390, cut from texture rows
				// 360 and 420.
				p.setPosition(43, 32 + 358);
				p.setClip(0, vy_[i], 714, 59);
				
				if (i == 0) {
					p.setColor(settings.reserved, settings.optionFlags, settings.optionMode);
				} else {
					// 縁取りの方はそのまま表示
					p.setColor(255, 255, 255);
				}
				
				p.setAlpha(0);
				p.setEnabled(true);
			}
			// fader is still null here, so this only hides both buttons.
			setFadeLevel(0);
			// Cursor 0 is cut from the title panel region and cursor 1 from the caption panel
			// region, so each outlines the panel it marks.
			int[][] vec = { { 264, 69, 237, 71 }, { 289, 0, 193, 51 + 6 } };
			
			cursorSprites = new Sprite[2];
			for(int i = 0; i < cursorSprites.length; ++i) {
				cursorSprites[i] = new Sprite();
				cursorSprites[i].setTexture(barTexture, baseLayer - 10);
				cursorSprites[i].setClip(vec[i][0], vec[i][1], vec[i][2], vec[i][3]);
				cursorSprites[i].setAlpha(0);
				cursorSprites[i].setEnabled(false);
			}

			// A zero-length tween gives animateFade a known from value to alternate from.
			tween.start(0, 0, 0);
			
			success = canRun();
		}
		
		if (success) {
			// The fader and pages draw 5 layers below the screen's own layer, and the title and
			// caption one below that.
			int baseLayer = getFlags() - 4 - 1;
			fader = new ConfigPreviewPage(this);
			fader.setFlags(baseLayer);
			fader.start(CoRoutineManager.DEFAULT);
			
			// ページの生成
			pages = new PageTask[5];
			// Page order matches cursor order, so selectedPage indexes pages directly.
			pages[0] = new TextConfigPage(this, displayMode, barTexture, barSprite);
			pages[1] = new ConfigPageTask(this, barTexture, barSprite);
			pages[2] = new VolumeConfigPage(this, soundMode, barTexture, barSprite);
			pages[3] = new SysConfigPage(this, barTexture, barSprite);
			pages[4] = new SimplePageTask(this, barTexture, barSprite);
			for (int i = 0, ml = pages.length; i < ml; ++i) {
				pages[i].setFlags(baseLayer);
				pages[i].reload();
			}
			
			titleSprite.setPriority(baseLayer - 1);
			captionSprite.setPriority(baseLayer - 1);
			
			// Each run starts unfocused, with entry 0 as the first page and nothing shown yet.
			cancelRequested = false;
			optionFocused = false;
			subFocused = false;
			Logger.error("ck1");
			
			prevPage = null;
			
		/*	最初に表示すべきページを設定
			 */
			selectedPage = 0;
			currentPage = pages[selectedPage];
			
		/*	状態設定
			 */
			boolean firstPage = true;
			Phase phase = Phase.LoadResource;
			
			while (canRun() && success) {
				switch (phase) {
				case LoadResource:
					if (currentPage == null) {
						Logger.error("TaskConfig::runLoadResource() "
								+ "次に表示すべきページがnullです");
						success = false;
					} else {
						PageTask pagefile = currentPage;
						// A page still running from an earlier display is stopped and awaited
						// before begin is polled.
						if (pagefile.isStarted()) {
							pagefile.stop();
							while (canRun() && pagefile.isStarted()) {
								yieldNow();
							}
						}
						if (isStopRequested()) {
							success = false;
						} else {
							// begin is retried every frame until it reports ready.
							while (canRun() && !(pagefile.begin())) {
								yieldNow();
							}
							success = canRun();
						}
					}
					if (success) {
						phase = Phase.ChangeScreen;
					}
					break;
					
				case ChangeScreen:
					if (currentPage == null) {
						Logger.error("TaskConfig::runChangeScreen() "
								+ "次に表示すべきページがnullです");
						success = false;
					} else {
				/*		ページ変更開始
						 */
						int cycle = AppState.fpsToFrameCount(firstPage ? 200 : 150);
						
						for (int i = 0; canRun() && i <= cycle; ++i) {
							yieldNow();
							// Later switches use sine in and cosine out, e.g. halfway both give
							// about 180. The first page fades in linearly along with the buttons.
							int x = 255 * i / cycle;
							// nowOp
							int x2 = firstPage ? x : (int)(255 * Math
									.sin(Math.PI / 2 * i / cycle));
							// prevOp
							int x3 = firstPage ? 255 - x
									: (int)(255 * Math.cos(Math.PI / 2 * i
											/ cycle));
							if(firstPage) {
								setFadeLevel(x2);
							}
							if (prevPage != null && !firstPage) {
								prevPage.setState(x3);
							}
							currentPage.setState(x2);
							Logger.debug("Change Config Screen a = " + x2);
						}
						
						// After the loop, states are snapped to 255 and 0 in case it ended early.
						// The old page is stopped and the new one becomes prevPage.
						yieldNow();
						if (currentPage != null) {
							currentPage.setState(255);
						}
						if (prevPage != null) {
							prevPage.setState(0);
						}
						setFadeLevel(255);
						if (prevPage != null) {
							prevPage.stop();
						}
						prevPage = currentPage;
						currentPage = null;
						success = canRun();
					}
					
					// The newly shown page is started only after its fade, and only if not already
					// running.
					if (success && prevPage != null && !prevPage.isStarted()) {
						prevPage.start(CoRoutineManager.DEFAULT);
					}
					
					phase = Phase.WaitInput;
					firstPage = false;
					break;
					
				case WaitInput:
					int result = waitInput();
					if (result < 0) {
						phase = Phase.Finish;
					} else if (result == 99) {
						phase = Phase.WaitConfirmInit;
					} else {
						selectedPage = result;
						currentPage = pages[selectedPage];
						// A page whose begin already succeeds skips LoadResource and crossfades at
						// once.
						if (currentPage.begin()) {
							phase = Phase.ChangeScreen;
						} else {
							phase = Phase.LoadResource;
						}	
					}
					break;
					
				case WaitConfirmInit:
					// Without an activity, context and handler no dialog can be built, so the loop
					// returns to input.
					if (AppState.appContext == null || AppState.messageHandler == null
							|| AppState.activity == null) {
						Logger.error("TaskConfig : AndroidUIにアクセスするためのContext,Handlerがnullです");
					} else {
						dialogShowing = true;
						dialogConfirmed = false;
						// Flags are set before posting, so waitForDialog cannot see a stale
						// dismissal.
						AppState.messageHandler.post(new ConfirmDialog(this));
						if (waitForDialog() && dialogConfirmed) {
							// Reset and apply happen only if the dialog was confirmed and the task
							// still runs; the shown page then refreshes its controls.
							settings.reset();
							settings.applyAll();
							if (prevPage != null) {
								prevPage.refresh();
							}
						}
					}
					phase = Phase.WaitInput;
					break;
					
				case Finish:
					{
						// The return value is ignored because setting success to false ends the
						// loop either way.
						fadeOut();
					}
					success = false;
					break;
				}
			}
			
			// Stop is requested on everything first, then the loop below waits until none still
			// reports started.
			fader.stop();
			if (pages != null) {
				for (int i = 0, pl = pages.length; i < pl; ++i) {
					if (pages[i] != null) {
						pages[i].stop();
					}
				}
			}
			
			for (;;) {
				boolean runnable = false | fader.isStarted();
				if (pages != null) {
					for (int i = 0; i < pages.length; ++i) {
						if (pages[i] != null) {
							runnable |= pages[i].isStarted();
						}
					}
				}
				if (!runnable)
					break;
				yieldNow();
			}
		}
		
		// Runs on failure paths too, then drops the back-button registration.
		releaseResources();
		
		removeItem(this);
	}


/*! 戻るボタン押下時の処理
 */
	@Override
	public final void execute2()
	{
		// Only raises the flag; waitInput acts on it at the end of its current frame.
		cancelRequested = true;
	}

}

/*
 * Runs a debug menu: a full-screen colored backdrop with one touchable label per entry of
 * menuItems, plus unlabeled regions that step, stop or play test sounds. Each pass of execute3
 * polls the ButtonNavigator. Picking a label fades the menu out, runs that entry's scene as a
 * child until it ends or the bottom strip is touched, logs memory figures, then fades the menu
 * back in. waitForStop redraws the frame-rate digits from AppState.lastFps whenever it changes.
 * The scene does not free its own sprites and textures; StartupScene calls resetState once it has
 * stopped.
 */
package jp.co.sellenix.clannad.billing;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.util.Log;

import jp.co.sellenix.advsys.event.SceneThread;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.coroutine.CoRoutineManager;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.graphics.TextArea;
import jp.co.sellenix.androidlib.graphics.WaveSprite;
import jp.co.sellenix.androidlib.screen.ScreenBase;
import jp.co.sellenix.androidlib.util.ButtonNavigator;
import jp.co.sellenix.androidlib.util.Logger;
import jp.co.sellenix.androidlib.vibration.VibrationController;
import jp.co.sellenix.clannad.event.BillingPage;
import jp.co.sellenix.clannad.event.Event74Scene;
import jp.co.sellenix.clannad.event.EventFadeScene;
import jp.co.sellenix.clannad.event.LoadingScreen;
import jp.co.sellenix.clannad.event.SpdataEvent;

public final class DebugMenuScene extends ScreenBase {
	/**
	 * Integer division truncates at each step, so 1536 gives "1KB", and 5,000,000 gives 4882,
	 * still 1024 or more, so "4MB".
	 */
	private static String formatSize(long size) {
		if (size < 1024) {
			return String.valueOf(size) + "B";
		}
		size /= 1024;
		if (size < 1024) {
			return String.valueOf(size) + "KB";
		}
		size /= 1024;
		return String.valueOf(size) + "MB";
	}
	private Sprite fadeSprite = null;
	private Sprite[] digitSprites = null;
	private Texture selectTexture = null;
	int displayedValue = 0;
	ButtonNavigator buttons = null;
	TextArea[] labelSprites = null;
	/**
	 * Entry i is ButtonNavigator region i, because execute3 adds the label regions first. The
	 * entry with a null scene ends the menu instead of running anything.
	 */
	MenuItem2[] menuItems = new MenuItem2[] {
		new MenuItem2(this, "イベント８１", new SceneThread(new BillingPage())),
		new MenuItem2(this, "本編スクリプト", null),
		new MenuItem2(this, "イベント７７", new SceneThread(new SpdataEvent())),
		new MenuItem2(this, "イベント７８", new SceneThread(new EventFadeScene())),
		new MenuItem2(this, "イベント００", new SceneThread(new LoadingScreen())),
		new MenuItem2(this, "イベント７４", new SceneThread(new Event74Scene())),
	};
	String[] bgmFiles = {
		new String("bgm/bgm06.ogg"),
		new String("bgm/bgm08c.ogg"),
		new String("bgm/bgm03a.ogg"),
		new String("bgm/bgm04a.ogg"),
		new String("bgm/bgm05a.ogg"),
	};
	/**
	 * Only entry 5 is used: it is loaded in execute3 and played as the one-shot from the region at
	 * x 600.
	 */
	String[] seFiles = {
		"pcm/s/dogusi.ogg",
		"pcm/s/don.ogg",
		"pcm/s/door_1.ogg",
		"pcm/s/door_2.ogg",
		"pcm/s/door_3.ogg",
		"pcm/s/typing.ogg",
	};
	/** Index in bgmFiles of the BGM the test corners play last; -1 before the first. */
	int bgmIndex = -1;
	WaveSprite bgLayer = null;
	Texture bgTexture = null;
	/**
	 * Plays the next (step 1) or previous (step -1) entry of bgmFiles, wrapping at both ends.
	 */
	private void stepBgm(int step) {
		// Adding bgmFiles.length keeps the sum non-negative before the modulo. From the initial
		// -1, step 1 gives index 0 and step -1 gives (-1 - 1 + 5) % 5 = 3.
		bgmIndex = (bgmIndex + step + bgmFiles.length) % bgmFiles.length;
		AppState.soundManager.playBgm(bgmFiles[bgmIndex]);
	}
	/**
	 * コンストラクタ
	 */
	public DebugMenuScene(ScreenBase inParent) {
		super(inParent);
		AppState.logFps = false;
	}
	/**
	 * 画像をロードする
	 * @param t
	 * @param name
	 * @return
	 */
	private boolean loadTexture(Texture t, String name) {
		t.loadFile(name);
		// Polls once per frame. The result is false only when a stop was requested, not when
		// canRun turns false for another reason.
		while (t.isLoaded() == false && canRun()) {
			yieldNow();
		}
		return !isStopRequested();
	}
	/**
	 * FPS表示の数字スプライトを更新する
	 */
	private void waitForStop() {
		if (displayedValue == AppState.lastFps) {
			return;
		}
		Sprite[] ds = digitSprites;
		int v = AppState.lastFps;
		// Slots are laid out left to right from x 200, 10 px each: four digit positions from
		// thousands to ones, and a fifth when a minus sign takes slot 0 before a four-digit value.
		if (ds != null && ds.length >= 5) {
			int dw = 200;
			int cw = 10;
			boolean z = v < 0;
			v = Math.abs(v);
			// f becomes true at the first non-zero digit; earlier positions are placed but
			// disabled, which hides leading zeros.
			boolean f = false;
			int a = 0;
			int i = 0;
			while (i < 4) {
				int p = 1;
				for (int j = 0; j < 3 - i; ++j) {
					p *= 10;
				}
				int n = v / p;
				if (n != 0) {
					// 最初の有効桁の前にマイナス記号を置き、同じ桁をもう一度処理する
					if (f == false && z) {
						// Example for -42: the tens digit is reached at slot 2, x 220. The code
						// backs up to slot 1 at x 210 and draws the minus there, and continue
						// reruns the tens digit, with i unchanged, into slot 2 at x 220.
						if (a != 0) {
							--a;
							dw -= cw;
						}
						Sprite d = ds[a];
						d.setPosition(dw, 0);
						d.setClip(0, cw * 5, cw, 24);
						d.setSize(cw, 24);
						d.setEnabled(true);
						dw += cw;
						++a;
						z = false;
						continue;
					}
					f = true;
				}
				v -= p * n;
				Sprite d = ds[a];
				d.setPosition(dw, 0);
				d.setClip(0 + cw * n, 0, cw, 24);
				d.setSize(cw, 24);
				d.setEnabled(f);
				++a;
				++i;
				dw += cw;
			}
			// All four positions were zero, so the value is 0: back up to the last slot, x 230,
			// and show a single 0 from the digit row.
			if (f == false) {
				if (a != 0) {
					--a;
					dw -= cw;
				}
				Sprite d = ds[a];
				d.setPosition(dw, 0);
				d.setClip(0, 0, cw, 24);
				d.setSize(cw, 24);
				d.setEnabled(true);
			}
		}
		displayedValue = AppState.lastFps;
	}
	/**
	 * 使用したリソースを解放する
	 */
	public final void resetState() {
		// Each field is null-checked and then nulled, so this can run before execute3 has
		// allocated anything, or a second time.
		if (fadeSprite != null) {
			fadeSprite.release();
		}
		fadeSprite = null;
		int n = menuItems.length;
		if (labelSprites != null) {
			for (int i = 0; i < n; ++i) {
				if (labelSprites[i] != null) {
					labelSprites[i].setEnabled(false);
					labelSprites[i].release();
				}
				labelSprites[i] = null;
			}
		}
		labelSprites = null;
		if (digitSprites != null) {
			for (int i = 0; i < digitSprites.length; ++i) {
				if (digitSprites[i] != null) {
					digitSprites[i].release();
				}
				digitSprites[i] = null;
			}
			digitSprites = null;
		}
		if (selectTexture != null) {
			selectTexture.waitAndRelease();
			selectTexture = null;
		}
		if (bgLayer != null) {
			bgLayer.release();
			bgLayer = null;
		}
		if (bgTexture != null) {
			bgTexture.waitAndRelease();
			bgTexture = null;
		}
	}
	@Override
	protected final void execute3() {
		// 背景スプライトを確保
		if (fadeSprite == null) {
			fadeSprite = new Sprite();
		}
		buttons = new ButtonNavigator();
		// テキストスプライトを作成する
		labelSprites = new TextArea[menuItems.length];
		// テキスト数値のスプライトを生成する
		digitSprites = new Sprite[5];
		// 数字画像を読み込む
		selectTexture = new Texture();
		// The digit sprites, the one-shot sound and the background texture are set up only if the
		// digit texture loaded without a stop request; otherwise the five digit slots stay null.
		if (loadTexture(selectTexture, "sys/cg/adv/S_MSEL_PER01.png")) {
			for (int i = 0; i < digitSprites.length; ++i) {
				digitSprites[i] = new Sprite();
				digitSprites[i].setTexture(selectTexture, getFlags() - 100);
			}
			displayedValue = 0;
			AppState.soundManager.loadOneShot(seFiles[5]);
			bgTexture = new Texture();
			loadTexture(bgTexture, "cg/bg001.png");
		}
		int f = getFlags();
		int fadePriority = f - 1;
		int w = AppState.viewport.getDesignWidth();
		int h = AppState.viewport.getDesignHeight();
		// 背景スプライト生成
		if (fadeSprite == null) {
			fadeSprite = new Sprite();
		}
		fadeSprite.initSize(w, h, f);
		fadeSprite.setColor(60, 128, 128);
		fadeSprite.setPosition(0, 0);
		fadeSprite.setAlpha(255);
		fadeSprite.setEnabled(true);
		// テキストを構築
		int cw = 28;
		int dy = 30;
		int step = 50;
		buttons.clear();
		int mn = menuItems.length;
		for (int i = 0; i < mn; ++i) {
			// Labels start at x 100, y 30 and are 50 px apart. Each touch region is 28 px per
			// character wide and 28 * 40 / 28 = 40 px tall, so six entries cover y 30 to 320.
			labelSprites[i] = new TextArea(cw, 100, dy, 800, 480);
			labelSprites[i].setText(menuItems[i].label);
			labelSprites[i].setPriority(fadePriority);
			labelSprites[i].setAllCharAlpha(255);
			labelSprites[i].setEnabled(true);
			buttons.addRegion(100, dy, cw * labelSprites[i].getCharCount(), cw * 40 / 28, -1, -1, -1, -1);
			dy += step;
		}
		// 戻る領域
		buttons.addRegion(0, 480 - 40, 800, 40, -1, -1, -1, -1);
		// デバッグ操作の領域
		buttons.addRegion(0, 0, 64, 64, -1, -1, -1, -1);
		buttons.addRegion(800 - 64, 0, 64, 64, -1, -1, -1, -1);
		buttons.addRegion(600, 120, 256, 200, -1, -1, -1, -1);
		buttons.addRegion(0, 128, 64, 64, -1, -1, -1, -1);
		int[] keyCodes = {
			12, 22, 52, 1, 42, 118, 117, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109,
			119, 120,
		};
		boolean zf = false;
		while (canRun() && zf == false) {
			long t1 = System.currentTimeMillis();
			AppState.soundManager.releaseAll();
			// メニューの選択を行う
			int r = buttons.getSelected();
			// Region mn, the bottom strip, is ignored here and only cancels a running child scene.
			// The indices above mn are the unlabeled regions: mn+1 top-left, mn+2 top-right, mn+3
			// the 256x200 area at x 600, mn+4 the square at y 128.
			if (r != -1 && r != mn) {
				Logger.debug("Select:" + String.valueOf(r) + " Shake[0]");
				if (r == mn + 1) {
					stepBgm(1);
					buttons.select(-1);
					continue;
				} else if (r == mn + 2) {
					stepBgm(-1);
					buttons.select(-1);
					continue;
				} else if (r == mn + 3) {
					VibrationController.getInstance().stop();
					AppState.soundManager.playOneShot();
					buttons.select(-1);
					continue;
				} else if (r == mn + 4) {
					AppState.soundManager.bgmPlayer.stop();
					buttons.select(-1);
					continue;
				}
				ScreenBase r2 = menuItems[r].scene;
				buttons.select(-1);
				// The second entry has no scene, so choosing it leaves the loop and ends this
				// scene, and StartupScene goes on to the logo.
				if (r2 == null) {
					break;
				}
				final int FadeTime = 500;
				int fadeSteps = AppState.fpsToFrameCount(FadeTime);
				// Runs fadeSteps + 1 frames, and the last frame only yields. With 30 steps, frame
				// 15 sets 255 - 127 = 128 and frame 29 sets 8; the sprites are disabled right
				// after instead of reaching 0.
				for (int i = 0; i <= fadeSteps && canRun(); ++i) {
					if (i < fadeSteps) {
						int a = 255 - 255 * i / fadeSteps;
						fadeSprite.setAlpha(a);
						for (int j = 0; j < mn; ++j) {
							labelSprites[j].setAllCharAlpha(a);
						}
					}
					yieldNow();
					if (isStopRequested()) {
						zf = true;
						break;
					}
				}
				if (zf == false) {
					// 消してから…
					fadeSprite.setEnabled(false);
					for (int i = 0; i < mn; ++i) {
						labelSprites[i].setEnabled(false);
					}
					// シーンを実行する
					r2.start(CoRoutineManager.DEFAULT);
					// While the child coroutine runs, this loop keeps input and the FPS digits
					// updated and lets the bottom strip stop the child.
					while (r2.isStarted() && canRun() && zf == false) {
						// バックキーでキャンセル可能
						if (buttons.getSelected() == mn) {
							r2.stop();
						}
						yieldNow();
						buttons.updateInput();
						waitForStop();
						if (isStopRequested()) {
							zf = true;
							break;
						}
					}
				}
				if (zf == false) {
					// Logs free system memory from ActivityManager, then native heap allocated
					// plus Java heap in use (total minus free).
					Context cx = AppState.activity;
					// メモリ情報を出力
					String TAG = "TaskDebugMenu";
					Log.e(TAG, "--------------------");
					{
						ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
						ActivityManager activityManager = (ActivityManager)cx.getSystemService(Context.ACTIVITY_SERVICE);
						activityManager.getMemoryInfo(mi);
						Log.e(TAG, "空きLinuxヒープ>" + formatSize(mi.availMem));
					}
					// NOTE: メモリ使用量を出力
					{
						long ma = Debug.getNativeHeapAllocatedSize();
						Runtime rt = Runtime.getRuntime();
						long mf = rt.totalMemory() - rt.freeMemory();
						Log.e(TAG, "アプリケーションヒープ(ネイティブ+Java)>" + formatSize(ma + mf) + "(" + formatSize(ma) + "+" + formatSize(mf) + ")");
					}
					Log.e(TAG, "--------------------");
					fadeSprite.setEnabled(true);
					for (int i = 0; i < mn; ++i) {
						labelSprites[i].setEnabled(true);
					}
					int i = 0;
					while (i <= fadeSteps && canRun()) {
						if (i < fadeSteps) {
							// Using i + 1 makes the last drawn frame reach 255. i advances only on
							// frames that are not stalled, so the fade keeps its full number of
							// steps.
							int a = 255 * (i + 1) / fadeSteps;
							fadeSprite.setAlpha(a);
							for (int j = 0; j < mn; ++j) {
								if (labelSprites[j] != null) {
									labelSprites[j].setAllCharAlpha(a);
								}
							}
						}
						yieldNow();
						if (!isStalled()) {
							++i;
						}
						if (isStopRequested()) {
							zf = true;
							break;
						}
					}
				}
			}
			// コントロール処理
			buttons.updateInput();
			// FPS表示の更新
			waitForStop();
			yieldNow();
			if (isStopRequested()) {
				break;
			}
			long t2 = System.currentTimeMillis();
		}
	}
};

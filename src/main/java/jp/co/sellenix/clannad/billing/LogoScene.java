/*
 * Shows the two startup logos, or returns at once when suspend data exists. Both textures are
 * queued first, a full-screen white sprite fades in over a black clear color, and the code waits
 * for the loads. Each logo then fades in, is held and fades out, and a touch cuts the fade-in and
 * the hold short. Frame counts come from fpsToFrameCount and advance only on frames that are not
 * stalled. The finally block releases the sprites and textures on every exit path, early returns
 * included.
 */
package jp.co.sellenix.clannad.billing;

import jp.co.sellenix.advsys.backup.SaveDataManager;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.screen.ScreenBase;
import jp.co.sellenix.androidlib.input.TouchManager;

/** ロゴ画面を表示するシーン */
public final class LogoScene extends ScreenBase {

	/** コンストラクタ */
	public LogoScene(ScreenBase p) {
		super(p);
	}

	@Override
	protected final void execute3() {
		if (SaveDataManager.hasSuspendData()) {
			return;
		}
		// ロゴ画像を生成する
		int f = getFlags();
		String[] fs = {
			"grp/logo_va.png",
			"grp/logo_key.png",
		};
		Texture[] t = new Texture[fs.length];
		// A logo whose load could not be queued is not waited for.
		boolean[] queued = new boolean[fs.length];
		Sprite b = new Sprite();
		Sprite p = new Sprite();
		// 背景を黒で初期化する
		AppState.viewport.setClearColor(0, 0, 0);
		try {
			{
				// ロゴを読み込む
				for (int i = 0; i < t.length; ++i) {
					t[i] = new Texture();
					queued[i] = t[i].loadFile(fs[i]);
				}
			}
			// ロゴ背景スプライトを生成する
			b.initSize(AppState.viewport.getDesignWidth(), AppState.viewport.getDesignHeight(), f);
			b.setPosition(0, 0);
			b.setColor(255, 255, 255);
			b.setAlpha(0);
			b.setEnabled(true);
			// 白へフェードインする
			int st = AppState.fpsToFrameCount(500);
			int step = 0;
			while (step < st && canRun()) {
				yieldNow();
				if (isStalled()) {
					continue;
				}
				// 255 * step / st stops just short of full: with st 30 the last value is 255 * 29
				// / 30 = 246.
				b.setAlpha(255 * step / st);
				++step;
			}
			if (isStopRequested()) {
				return;
			}
			// 白に戻す
			AppState.viewport.setClearColor(255, 255, 255);
			// ロゴ画像のロードを待機する
			for (int i = 0; i < t.length && canRun(); ++i) {
				while (queued[i] && t[i].isLoaded() == false && canRun()) {
					yieldNow();
				}
			}
			if (isStopRequested()) {
				return;
			}
			if (canRun() == false) {
				return;
			}
			// ロゴを順番に表示する
			for (int i = 0; i < t.length && canRun(); ++i) {
				p.setTexture(t[i], f - 1);
				p.setPosition(0, 0);
				p.setAlpha(0);
				p.setEnabled(true);
				int mt = AppState.fpsToFrameCount(666);
				int dt = AppState.fpsToFrameCount(3000);
				if (i == 2) {
					mt = AppState.fpsToFrameCount(1500);
					dt = AppState.fpsToFrameCount(1500 + 2500);
				}
				// しばらく待機する
				for (int j = 0; j < 4; ++j) {
					yieldNow();
				}
				// 明転
				int j = 0;
				while (j < mt && canRun()) {
					yieldNow();
					if (isStalled()) {
						continue;
					}
					p.setAlpha(255 * j / mt);
					++j;
					// A touch ends the fade-in early, after which alpha is forced to 255. If the
					// touch is still held, the hold loop below also ends at once; the fade-out
					// cannot be skipped.
					if (TouchManager.getInstance().getState().pressed) {
						break;
					}
				}
				p.setAlpha(255);
				// 消えるのを待機する
				for (int k = 0; k < dt && canRun() && !TouchManager.getInstance().getState().pressed; ++k) {
					yieldNow();
				}
				// 暗転
				int m = 0;
				while (m < mt && canRun()) {
					yieldNow();
					if (isStalled()) {
						continue;
					}
					p.setAlpha(255 - 255 * m / mt);
					++m;
				}
				yieldNow();
				p.release();
			}
			AppState.viewport.setClearColor(255, 255, 255);
			if (isStopRequested()) {
				return;
			}
		} finally {
			b.release();
			p.release();
			for (int i = 0; i < t.length; ++i) {
				if (t[i] != null) {
					t[i].waitAndRelease();
				}
				t[i] = null;
			}
		}
	}
};

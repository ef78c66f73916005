/*
 * Base for a config page that opens setting windows on touch. Each frame, execute3 polls the touch
 * point, finds the first HitArea containing it and runs runTransition. runTransition loads the
 * window, fades it and the page sprite in, and keeps it running until it closes, execute2 asks to
 * cancel, or the close region is touched; it then fades out and releases the window. Subclasses
 * provide loading (resetState), readiness (waitForStop), refresh (waitForTurn), cleanup (unload)
 * and the state reaction (onStateChanged); reload, begin and release drive them. hitAreas is
 * locked on its own monitor by addHitArea, execute3, reload and release.
 */
package jp.co.sellenix.advsys.advconfig.settings;

import java.util.ArrayList;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.StackEntry;
import jp.co.sellenix.androidlib.coroutine.CoRoutineManager;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.touch.TouchPoint;
import jp.co.sellenix.androidlib.screen.ScreenBase;
import jp.co.sellenix.androidlib.util.Logger;

/**
 * コンフィグ設定画面ベース。
 * 
 */
public abstract class PageTask extends ScreenBase implements StackEntry {

    /** テクスチャ */
    protected Texture texture = null;

    /**
     * Page sprite whose alpha follows the window fades and whose priority begin sets.
     */
    private Sprite sprite = null;

    /** 処理中であることを示す */
    private boolean busy = false;

    /** ヒットエリア設定配列 */
    ArrayList hitAreas = null;

    /** 表示中のウィンドウ */
    SettingWindow activeView = null;

    /** 中断要求 */
    private boolean cancelRequested = false;

    /** 現在の状態表記 */
    private int state = 0;

    /**
     * 
     * @param parent
     * @param texture
     * @param sprite
     */
    public PageTask(ScreenBase parent, Texture texture, Sprite sprite) {
        super(parent);
        this.texture = texture;
        this.sprite = sprite;
        // Starts empty with room for six; subclasses fill it through addHitArea.
        hitAreas = new ArrayList(6);
    }

    /**
     * getFlags()を基準にした表示優先度
     * 
     * @return 優先度
     */
    private int getContentHeight() {
        // Seven below getFlags: with getFlags 100 this gives 93, with getAnchorY at 96 and the
        // window priority getListY at 88.
        return getFlags() - 1 - 3 - 3;
    }

    /**
     * 状態遷移
     */

    protected abstract void onStateChanged(int newState);

    /**
     * 当たり判定の追加
     * 
     * @param view
     * @param y
     * @param height
     */
    protected final void addHitArea(SettingWindow view, int y, int height) {
        synchronized (hitAreas) {
            HitArea area = new HitArea(this);

            area.list = view;
            // Fixed column: x spans 488..748 inclusive because execute3 tests with <=; only y and
            // height vary per area.
            area.x = 488;
            area.y = y;
            area.width = 260;
            area.height = height;

            hitAreas.add(area);
        }
    }

    /**
     * 処理中であることを示す
     * 
     * @param bool
     */
    protected final void setBusy(boolean bool) {
        busy = bool;
    }

    /**
     * リソースの読み込み開始
     * 
     * @return
     */
    protected abstract boolean resetState();

    /**
     * 実処理
     * 
     * @param view
     *            表示するウィンドウ
     * @return 表示結果
     */
    protected boolean runTransition(SettingWindow view) {
        if (view == null)
            return false;

        final int initialFadeFrames = AppState.fpsToFrameCount(150);
        final int releaseFadeFrames = AppState.fpsToFrameCount(150);

        // Pushed before anything can fail; the finally block always pops it and clears activeView
        // and busy.
        pushItem(this);

        busy = true;
        activeView = view;
        try {
            // 表示中であれば閉じるまで待機
            if (view.isStarted()) {
                // A window still running from before is stopped and then polled, one frame per
                // yield, until it reports stopped.
                view.stop();

                while (view.isStarted()) {
                    yieldNow();
                }
            }

            // ウィンドウの初期化
            view.release();
            view.setValue(0);
            view.setFlags(getContentHeight() - 5);

            // 読み込みを開始できない場合
            if (!view.prepare()) {
                // When prepare fails, the method returns false with no fade, and execute3 then
                // logs an error and stops.
                return false;// finally 句あり
            }

            // 読み込みが完了するまで待機
            while (canRun() && !view.tryBuildControls()) {
                yieldNow();
            }
            if (isStopRequested()) { // 中断要求があった場合
                // A stop request skips the fade and display; the result is whether the task can
                // still run.
                return canRun();// finally 句あり
            }

            view.refreshControls();

            // フェードイン処理を行う
            for (int i = 0; canRun() && i <= initialFadeFrames; i++) {
                yieldNow();

                // Runs initialFadeFrames+1 frames with alpha = 255*i/frames; with 10 frames, i=5
                // gives 127 and the last frame gives 255.
                final int alpha = (255 * i) / initialFadeFrames;
                sprite.setAlpha(alpha);
                view.setValue(alpha);
            }

            // After start, cancelRequested is cleared, so an execute2 call made before this point
            // is discarded.
            view.start(CoRoutineManager.DEFAULT);

            // 中止のリセット
            cancelRequested = false;

            // ウィンドウが閉じられるまで待機
            int frame = 0;
            while (canRun() && view.isStarted()) {
                yieldNow();

                view.inputHandler.dispatch();
                // frame cycles through 0, 1 and 2, so waitForTurn refreshes the page every third
                // frame, starting with the first.
                if (frame == 0) {
                    waitForTurn();
                }
                frame++;
                frame %= 3;

                {
                    boolean cancelEnabled = false;

                    // 中止処理
                    cancelEnabled |= cancelRequested;

                    // 中止判定
                    TouchPoint dev = AppState.inputManager.getState().point;

                    if (dev.touched) // タッチされた
                    {
                        final int x = (int) dev.x;
                        final int y = (int) dev.y;

                        // ×ボタンこだわらず位置で判定
                        if (x >= 582 && x <= 582 + 54 && y >= 58 && y <= 58 + 53) {
                            // The box is x 582..636 and y 58..111 inclusive; a touch anywhere in
                            // it closes the window.
                            cancelEnabled = true;
                        }
                    }

                    if (cancelEnabled) {
                        break;
                    }
                }
            }

            if (view.isStarted()) {
                view.stop();
                while (view.isStarted()) {
                    yieldNow();
                }
            }

            // フェードアウト処理を行う
            for (int i = 0; canRun() && i <= releaseFadeFrames; i++) {
                yieldNow();

                // Mirror of the fade-in: alpha falls from 255 at i=0 to 0 on the last frame.
                final int alpha = 255 - (255 * i) / releaseFadeFrames;
                sprite.setAlpha(alpha);
                view.setValue(alpha);
            }

            view.release();
        } finally {
            activeView = null;

            busy = false;
            removeItem(this);
        }
        // False when the task may no longer run, which makes execute3 log an error and leave its
        // loop.
        return canRun();
    }

    /**
     * 各種画面の状態変更が求められた場合実処理
     * 
     * @param newState
     *            新しい状態
     */
    public final void setState(int newState) {
        state = newState;
        onStateChanged(newState);
    }

    /**
     * 表示準備が完了していればtrueが返る
     * 
     * @return 準備完了ならtrue
     */
    protected abstract boolean waitForStop();

    /**
     * 表示内容を更新する
     */
    protected abstract void waitForTurn();

    /**
     * 解放処理
     * 
     * @return 結果
     */
    protected abstract boolean unload();

    @Override
    protected void execute3() {
        busy = false;

        while (canRun()) {
            // 1フレーム待機
            yieldNow();
            // タッチ状態を取得
            final TouchPoint dev = AppState.inputManager.getState().point;

            // タッチされたウィンドウ
            SettingWindow activeList = null;

            if (dev.touched) {
                final int x = (int) dev.x;
                final int y = (int) dev.y;

                synchronized (hitAreas) {
                    // ヒットエリアに入っているかの判定する
                    final int max = hitAreas.size();
                    // Areas are tested in insertion order and the first one containing the point
                    // wins; both bounds are inclusive.
                    for (int i = 0; i < max; i++) {
                        final HitArea area = (HitArea) hitAreas.get(i);

                        // 指定されたボタンの範囲内かどうか
                        if (x >= area.x && x <= area.x + area.width) {
                            if (y >= area.y && y <= area.y + area.height) {
                                activeList = area.list;
                                break;
                            }
                        }
                    }
                }
            }

            // ヒットしたウィンドウを表示する
            if (activeList != null) {
                // runTransition yields frame by frame and returns only after the window has
                // closed, so no other area is hit meanwhile.
                if (!runTransition(activeList)) {
                    Logger.error("TaskPageBase::execute() コンフィグ設定画面のダイアログ表示中にエラー発生");
                    break;
                }
            }
        }
    }

    @Override
    public final void execute2() {
        // Only raises the flag; runTransition checks it on each frame of a running window.
        cancelRequested = true;
    }

    /**
     * @return texture
     */
    protected final Texture getTexture() {
        return texture;
    }

    /**
     * @return sprite
     */
    protected final Sprite getSprite() {
        return sprite;
    }

    /**
     * 項目スプライト用の表示優先度
     * 
     * @return 優先度
     */
    protected final int getAnchorY() {
        return getFlags() - 1 - 3;
    }

    /**
     * ウィンドウ用の表示優先度
     * 
     * @return 優先度
     */
    protected final int getListY() {
        return getContentHeight() - 5;
    }

    /**
     * 画面リロード
     * 
     * @return 結果
     */
    public boolean reload() {
        synchronized (hitAreas) {
            hitAreas.clear();
            // resetState runs inside the lock; addHitArea can still lock hitAreas from it because
            // Java monitors are reentrant.
            return resetState();
        }
    }

    /**
     * 画面処理開始
     * 
     * @return 準備完了ならtrue
     */
    public final boolean begin() {
        // begin can be polled: it returns false until waitForStop reports ready, and only then
        // refreshes the display and sets the page sprite priority.
        final boolean done = waitForStop();
        if (done) {
            waitForTurn();

            final int contentHeight = getContentHeight();
            sprite.setPriority(contentHeight);
        }
        return done;
    }

    /**
     * 終了処理
     */
    public final void release() {
        synchronized (hitAreas) {
            final int max = hitAreas.size();

            for (int i = 0; i < max; i++) {
                final HitArea area = (HitArea) hitAreas.get(i);
                if (area.list != null) {
                    // Each area's window is released here, so a window registered for several
                    // areas is released once per area.
                    area.list.release();
                }
            }
            hitAreas.clear();
        }
        unload();
    }

    /**
     * 処理中
     */
    public final boolean isBusy() {
        return busy;
    }

    /**
     * 表記更新
     */
    public final void refresh() {
        waitForTurn();
    }

    /**
     * 中断状態をリセット
     */
    protected final void resetCancel() {
        cancelRequested = false;
    }

    /**
     * 中止判定
     * 
     * @return cancelRequested
     */
    protected final boolean isCancelRequested() {
        return cancelRequested;
    }
}

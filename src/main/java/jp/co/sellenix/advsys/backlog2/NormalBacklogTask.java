/*
 * Shows a log panel that slides down over the screen, scrolls by drag or fling, lets a tap or the
 * keys pick an entry and replay its voice, and slides away again. A fixed ring of panels is
 * recycled: slots headIndex..lastIndex hold consecutive entries wrapCount..lastLoaded, stacked
 * upward from the footer line scrollOffset. fillFrames loads entries at whichever end runs short,
 * while shiftFrames and clampFrames move the stack and keep it in bounds. Calls are expected in
 * this order: onLoad starts the texture, initResources is polled until it returns true, canStart
 * lays out the panels and picks the first state, onStep runs each frame and onFinish cleans up.
 * onStep is a state machine over ScrollState that goes through SlideIn, Normal, SlideOut or
 * DragKnob, then ToFinish, which calls stop.
 */
package jp.co.sellenix.advsys.backlog2;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import jp.co.sellenix.advsys.backlog.BacklogData;
import jp.co.sellenix.advsys.backlog.BacklogTask;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.StackEntry;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.d.FrameScheduler;
import jp.co.sellenix.androidlib.screen.ScreenBase;
import jp.co.sellenix.androidlib.touch.TouchEvent;
import jp.co.sellenix.androidlib.util.LinearScroller;
import jp.co.sellenix.androidlib.util.Logger;
import jp.co.sellenix.androidlib.util.Scroller;
import jp.co.sellenix.androidlib.util.SharedInstance;

/**
 * バックログ表示用のタスク
 */
public final class NormalBacklogTask extends BacklogTask implements StackEntry {
    /** 起動中のバックログタスク */
    static BacklogTask activeTask = null;
    /** テクスチャ */
    private Texture backlogTexture = null;
    /** 背景板 */
    private Sprite header = null;
    /** フッターパネル */
    private Sprite footer = null;
    /** 選択カーソル */
    private Sprite scrollBar = null;
    /** オーバーレイ */
    private Sprite overlay = null;
    /** 選択画面 */
    private SelectionPanel[] frames = null;
    /** 表示画面の先頭 */
    private int headIndex = 0;
    /** 表示画面の末端 */
    private int lastIndex = 0;
    /** 先頭フレームに読み込んだ要素番号 */
    private int wrapCount = 0;
    /** 読み込んだ最後の要素番号 */
    private int lastLoaded = 0;
    /** スクロール位置。表示領域の末端のY座標 */
    private int scrollOffset = 0;
    /** フリック追跡用 */
    private Scroller flickTracker = new Scroller(Objects.requireNonNull(SharedInstance.instance));
    /** フェード用 */
    private LinearScroller fade = new LinearScroller(Objects.requireNonNull(SharedInstance.instance));
    /** スライド用、移動量 */
    private int slideDistance = 0;
    /** スライド用、移動ステップ */
    private int slideStep = 0;
    /** ドラッグ開始済フラグ */
    private boolean dragActive = false;
    /** ドラッグ操作基準位置 */
    private float dragPos;
    /** ドラッグ操作基準位置 */
    private float dragAnchor;
    /** 画面終了フラグ */
    private boolean finishRequested = false;
    /** 現在のスクロール状態 */
    private ScrollState state = ScrollState.None;
    /** 背景板のアルファ値 */
    private int layer = 191;
    /** 選択フレームが無いことを表す番号 */
    private static final int NO_INDEX = -1;
    /** 選択中ユニットの番号 */
    private int selectedIndex = NO_INDEX;

    /**
     * コンストラクタ
     */
    public NormalBacklogTask(ScreenBase screen) {
        super(screen);
    }

    /**
     * 画面のスクロール量を設定します<br>
     * 
     * @param offset スクロール量
     */
    private void setScrollOffset(int offset) {
        // The footer's top edge sits on the offset and the header's bottom edge one pixel below
        // it, so both edges move together. Frames are not moved here, so code that slides the
        // panel also calls shiftFrames with the same delta.
        this.scrollOffset = offset;
        if (footer != null) {
            footer.setPosition(footer.getX(), offset);
        }
        if (header != null) {
            header.setPosition(header.getX(), offset - header.getHeight() + 1);
        }
    }

    /**
     * フレームをスクロール<br>
     * 
     * @param offset スクロールする量
     */
    private void shiftFrames(int offset) {
        // Walks the in-use slots from headIndex to lastIndex, wrapping modulo the ring size. The
        // loop body runs at least once, so the in-use range always has at least one slot.
        int index = headIndex;
        while (true) {
            SelectionPanel frame = frames[index];
            frame.layout(frame.getLeft(), frame.getTop() + offset);
            if (index == lastIndex) {
                break;
            }
            index = (index + 1) % frames.length;
        }

        int viewHeight = AppState.viewport.getDesignHeight();

        // 使われていないフレームだけ画面下端の外に移動する
        index = (lastIndex + 1) % frames.length;
        // Unused slots are those after lastIndex up to headIndex. When the ring is full (lastIndex
        // just before headIndex), this loop runs zero times.
        while (index != headIndex) {
            SelectionPanel frame = frames[index];
            frame.layout(frame.getLeft(), viewHeight + 100);
            index = (index + 1) % frames.length;
        }

        // The cursor sprite moves with the frames, so it stays over the selected panel until
        // onStep re-fits it.
        if (scrollBar != null) {
            int x = scrollBar.getX();
            int y = scrollBar.getY() + offset;
            scrollBar.setPosition(x,y);
        }
    }

    /**
     * フレームが表示範囲内に存在するかどうかを判定する
     */
    private boolean isFrameVisible(int frameIndex) {
        boolean result = false;
        AppState.viewport.getDesignHeight();
        // True only when the whole panel lies between the screen top (0) and the footer line. A
        // partly hidden panel counts as not visible, and an index outside the ring gives false.
        int limit = scrollOffset;

        if (0 <= frameIndex && frameIndex < frames.length) {
            SelectionPanel frame = frames[frameIndex];
            int top = frame.getTop();
            int bottom = top + frame.getPanelHeight();

            if (top >= Integer.MIN_VALUE && bottom <= limit && top >= 0) {
                result = true;
            }
        }

        return result;
    }

    /**
     * 表示位置を移動して指定番号の要素を画面内に含める
     */
    private void scrollToFrame(int frameIndex) {
        // Moves all frames by the smallest amount that brings the panel fully into view. For
        // example, with limit 440 and a panel spanning 420..500, this calls shiftFrames(-60). A
        // panel taller than the area ends up bottom-aligned, because the bottom check comes first.
        int limit = scrollOffset;

        if (0 <= frameIndex && frameIndex < frames.length) {
            SelectionPanel frame = frames[frameIndex];
            int top = frame.getTop();
            int bottom = top + frame.getPanelHeight();

            if (limit < bottom) {
                shiftFrames(limit - bottom);
            }
            else if (top < 0) {
                shiftFrames(-top);
            }
        }
    }

    /**
     * フッターの高さから、つまみとして扱う幅を求めます
     */
    private int getScrollRange() {
        // Footer height minus 2. Both footers built in initResources are 42 high, so this gives
        // 40; it is 0 before the footer exists.
        int result = footer == null ? 0 : footer.getHeight() - 2;
        return result;
    }

    /**
     * 選択カーソルにフェードを適用する
     */
    private void applyFade() {
        // Advances the fade one tick and copies its value to the cursor alpha. onStep calls this
        // first in every state, so each fade.start elsewhere shows from the next step.
        if (scrollBar != null) {
            fade.tick();
            scrollBar.setAlpha(fade.currentValue());
        }
    }

    /**
     * 場面を構成するフレームが範囲外から動いて良い範囲にあるかを調べる<br>
     * 
     */
    private void clampFrames() {
        int viewHeight = AppState.viewport.getDesignHeight();
        int limit = scrollOffset;

        // 最先頭のフレーム
        if (wrapCount == 0) {
            // wrapCount 0 means the bottom slot holds entry 0. Its bottom may not rise above the
            // footer line, so any gap is closed by shifting everything down: bottom 400 with limit
            // 440 gives a shift of +40.
            SelectionPanel frame = frames[headIndex];
            int top = frame.getTop();
            int bottom = top + frame.getPanelHeight();

            if (bottom < limit) {
                shiftFrames(limit - bottom);
            }
        }

        // 最終フレーム
        int lastNum = getEntryCount() - 1;
        if (lastNum >= 0) {
            // Applies only when the top slot holds the last entry: its top may not drop below 0.
            // This runs after the head check, so a short log is pinned to the top. For example, a
            // stack 100 high with limit 440 is first moved to 340..440, then shifted by -340 to
            // 0..100.
            if (lastNum == lastLoaded) {
                SelectionPanel frame = frames[lastIndex];
                int top = frame.getTop();

                if (top > 0) {
                    shiftFrames(-top);
                }
            }
        }

        // 画面端を合わせる
        if (scrollOffset + getScrollRange() >= viewHeight) {
            // 全フレームを表示設定
            int count = frames.length;
            // Once the footer reaches the screen bottom (scrollOffset + range ≥ view height), the
            // panel is fully in and every slot is shown, parked ones included.
            for (int i = 0; i < count; i++) {
                frames[i].setVisible(true);
            }
        }
        else {
            // 表示範囲にかかる最も下のフレームが下に飛び出さないようにする
            SelectionPanel frame = findFocusFrame();
            // While the panel is only partly in, the lowest panel overlapping the area is kept
            // from reaching below the footer line.
            if (frame != null) {
                int top = frame.getTop();
                int bottom = top + frame.getPanelHeight();
                if (bottom > limit) {
                    shiftFrames(limit - bottom);
                }
            }

            // A panel is shown only when its top is above the footer line, so panels still behind
            // the footer during a slide stay hidden.
            int focusIndex = headIndex;
            while (true) {
                // 表示範囲より上にあるフレームだけ表示設定
                SelectionPanel item = frames[focusIndex];
                int top = item.getTop();
                item.setVisible(top < limit);

                if (focusIndex == lastIndex) {
                    break;
                }
                else {
                    focusIndex = (focusIndex + 1) % frames.length;
                }
            }
        }
    }

    /**
     * フレームを空いている領域に充填する<br>
     */
    private void fillFrames() {
        int viewHeight = AppState.viewport.getDesignHeight();
        int lastNum = getEntryCount() - 1;
        // Loading reaches a third of the view height beyond each edge, so panels are ready before
        // they scroll in. With view height 480, the band runs from -160 to 640.
        int limit1 = -(viewHeight / 3);
        int limit2 = viewHeight + (viewHeight / 3);

        int nextSrc;
        int nextDest;
        int wc;
        int top;
        int bottom;
        SelectionPanel frame;

        // 先頭の位置埋め
        nextSrc = lastLoaded;
        // Upper end: while the top panel still starts inside the band and entries remain, the next
        // entry goes into the following slot, directly above it.
        nextDest = lastIndex;
        top = frames[nextDest].getTop();
        while (top > limit1 && nextSrc < lastNum) {
            BacklogData logData = getLogData2(nextSrc + 1);
            if (logData == null) {
                break;
            }
            nextSrc++;
            nextDest = (nextDest+1) % frames.length;
            // The ring is full, so the slot about to be reused is the bottom one. The head moves
            // up, and wrapCount counts one more entry dropped from the bottom.
            if (nextDest == headIndex) {
                headIndex = (headIndex+1) % frames.length;
                wrapCount++;
            }
            frame = frames[nextDest];
            frame.loadChoices(nextSrc, logData);
            // top follows the new panel's top edge, so each panel's bottom touches the previous
            // panel's top.
            top -= frame.getPanelHeight();
            frame.layout(frame.getLeft(), top);
        }
        lastLoaded = nextSrc;
        lastIndex = nextDest;

        // 末尾の位置詰め
        wc = wrapCount;
        // Lower end: while the bottom panel ends above the band's lower edge and earlier entries
        // exist (wc > 0), entry wc-1 goes into the slot before headIndex, directly below it.
        nextDest = headIndex;
        frame = frames[nextDest];
        bottom = frame.getTop() + frame.getPanelHeight();
        while (bottom < limit2 && wc > 0) {
            BacklogData logData = getLogData2(wc - 1);
            if (logData == null) {
                break;
            }
            wc--;
            if (nextDest > 0) {
                nextDest--;
            }
            else {
                nextDest = frames.length-1;
            }
            // Stepping back onto lastIndex means the ring is full. The top slot is given up, so
            // lastIndex and lastLoaded both go back by one.
            if (nextDest == lastIndex) {
                if (lastIndex > 0) {
                    lastIndex--;
                } else {
                    lastIndex = frames.length - 1;
                }
                lastLoaded--;
            }
            frame = frames[nextDest];
            frame.loadChoices(wc, logData);
            frame.layout(frame.getLeft(), bottom);
            bottom += frame.getPanelHeight();
        }
        // Counters are written back only after each loop. A null from getLogData2 therefore leaves
        // them at the last entry actually loaded.
        wrapCount = wc;
        headIndex = nextDest;
    }

    /**
     * 表示範囲にかかるフレームのうち、最も下にあるものを検索する
     */
    private SelectionPanel findFocusFrame() {
        SelectionPanel resultItem = null;
        int limit = scrollOffset;

        // Returns null when the footer line is at or above 0, as at the start of a slide-in. Among
        // panels overlapping 0..limit it keeps the one with the largest top, the lowest on screen.
        // On equal tops the later slot in ring order wins, because of the >=.
        if (limit > 0) {
            int lastTop = Integer.MIN_VALUE;
            int focusIndex = headIndex;

            while (true) {
                SelectionPanel item = frames[focusIndex];
                int top = item.getTop();
                int bottom = top + item.getPanelHeight();

                // 表示範囲にかかるフレームの中で一番下に配置されたもの
                if (top >= lastTop && bottom > 0 && top < limit) {
                    resultItem = item;
                    lastTop = top;
                }

                if (focusIndex == lastIndex) {
                    break;
                }
                else {
                    focusIndex = (focusIndex + 1) % frames.length;
                }
            }
        }

        return resultItem;
    }

    /**
     * 現在のフレーム選択状態をリセット<br>
     */
    private void resetSelection() {
        selectedIndex = NO_INDEX;
        // A fade from 0 to 0 makes applyFade set the cursor alpha to 0, hiding it until a new
        // selection starts a fade.
        fade.start(0,0,0);
    }

    /**
     * 指定位置がフッター（つまみ）の判定範囲内かどうかを返します
     */
    @Override
    public final boolean step(float delta) {
        // 判定しきい値の設定
        float requestLevel = getScrollRange() * 1.5f;

        // Accepts positions up to 1.5 times the knob range, e.g. 60 for a range of 40. canStart
        // uses this on the raw touch Y to tell whether a press is on the knob, which at that
        // moment sits at the top of the screen.
        return delta <= requestLevel;
    }

    /**
     * メインタスクへの帰還
     */
    @Override
    public final void execute2() {
        // Only raises the flag; Normal acts on it at its next step. SlideIn clears it when it
        // completes, so a request made during the slide-in is dropped.
        finishRequested = true;
    }

    /**
     * 表示を初期化し、このタスクが実行開始可能かどうかを判定します<br>
     * 
     * @return 起動可能な場合、true
     */
    @Override
    protected final boolean canStart() {
        boolean doContinue = false;
        long t1 = System.nanoTime();

        AppState.viewport.getDesignWidth();
        int viewHeight = AppState.viewport.getDesignHeight();

        // activeTask is set before the resource check, so it points here even when the start is
        // refused.
        activeTask = this;

        // header and frames exist only once initResources has finished. Starting earlier logs an
        // error and returns false.
        if ((header == null) || (frames == null)) {
            Logger.error("TaskBacklogNormal::onInit() \u30ea\u30bd\u30fc\u30b9\u306e\u521d\u671f\u5316\u304c\u5b8c\u4e86\u3057\u3066\u3044\u306a\u3044\u306e\u3067\u3001\u30d0\u30c3\u30af\u30ed\u30b0\u30bf\u30b9\u30af\u3092\u8d77\u52d5\u3067\u304d\u307e\u305b\u3093");
        }
        else {
            // Registered here and removed again by removeItem in onFinish.
            pushItem(this);

            // ---------------------------
            // 状態はすべてリセット
            // ---------------------------
            finishRequested = false;

            // ---------------------------
            // 表示位置を決める
            // ---------------------------
            setScrollOffset(0);
            // scrollOffset 0 puts the footer at the top of the screen with the panel entirely
            // above it, ready for SlideIn to bring it down.
            selectedIndex = NO_INDEX;
            int nextFrame = scrollOffset;

            // ---------------------------
            // 初期フレーム配置
            // ---------------------------
            int limit = nextFrame - (viewHeight * 2); // 画面外マージン含む

            // Panels stack upward from the footer line: entry 0 directly above it, each further
            // entry above the previous one. Stacking stops at twice the view height above the line
            // (-960 for a height of 480), when the slots run out, or when getLogData2 returns
            // null.
            headIndex = 0;
            lastIndex = 0;
            wrapCount = 0;
            lastLoaded = 0;

            int index = 0;
            int countMade = 0;
            while (index < frames.length) {

                // The limit is checked before a panel is placed, so the last panel may reach past
                // it.
                if (nextFrame < limit) {
                    break;
                }

                SelectionPanel item = frames[index];
                BacklogData logData = getLogData2(index);
                if (logData == null) {
                    break;
                }
                item.loadChoices(index, logData);
                nextFrame -= item.getPanelHeight();

                item.layout(0, nextFrame);
                lastIndex = index;
                lastLoaded = index;
                index++;
                countMade++;
            }

            // ---------------------------
            // その他のパーツ初期化
            // ---------------------------
            if (header != null) {
                header.setEnabled(true);
            }

            if (footer != null) {
                footer.setEnabled(true);
            }

            if (scrollBar != null) {
                scrollBar.setAlpha(0);
                scrollBar.setEnabled(true);
            }

            // Applies the end constraints to the fresh layout and sets each panel's visibility
            // before the first step.
            clampFrames();

            if (AppState.debugMode) {
                long t2 = System.nanoTime();
                long spentMillis = TimeUnit.NANOSECONDS.toMillis(t2 - t1);

                Logger.info("TaskBacklogNormal::onInit() " + spentMillis + "ms");
                Logger.info("TaskBacklogNormal::onInit() max frame num = " + frames.length);
                Logger.info("TaskBacklogNormal::onInit() \u521d\u671f\u30c7\u30fc\u30bf\u4f5c\u6210\u4ef6\u6570 = " + countMade + ", \u7dcf\u30ed\u30b0\u4ef6\u6570 = " + getEntryCount());
            }

            // ---------------------------
            // スライド量決定
            // ---------------------------
            slideStep = (int)(viewHeight / 6.f);
            // A sixth of the view height per step, e.g. 480 gives 80, so a full slide takes about
            // six steps. Heights under 6 round to 0 and fall back to 10.
            if (slideStep <= 0) {
                slideStep = 10;
            }

            // ---------------------------
            // タッチ値クリア
            // ---------------------------
            flickTracker.stop();

            // 各種データクリア
            fade.reset();

            // インクリメンタルドラッグ量計算するときの起点位置をクリア
            dragActive = false;

            // ---------------------------
            // アクションプランを決定する
            // ---------------------------

            TouchEvent touch = AppState.inputManager.getState();
            // A press already held near the top when the log opens goes straight to DragKnob, so
            // the panel follows the finger. Otherwise the panel slides in by slideStep per step.
            if (touch.pressed && step(touch.tracker.rawY)) {
                // リアルタイム追従
                dragAnchor = dragPos = touch.tracker.rawY;
                // Lowering dragPos by the range makes DragKnob's first step pull the panel down by
                // the range. For example, a press at 50 with range 40 gives dragPos 10, and the
                // first step moves the panel 40.
                if (dragPos > getScrollRange()) {
                    dragPos -= getScrollRange();
                }
                state = ScrollState.DragKnob;
            }
            else {
                // 一旦登場してから主処理に遷移
                slideDistance = slideStep;
                state = ScrollState.SlideIn;
            }

            doContinue = canRun();

        }

        return doContinue;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onFinish() {
        // Undoes canStart. removeItem matches pushItem, the fade is reset and applied once so the
        // cursor alpha follows it, panels are reset, the sprites are disabled, and a voice started
        // by a tap is stopped.
        removeItem(this);

        fade.reset();
        applyFade();

        // 使用フレームをリセット
        if (frames != null) {
            int count = frames.length;
            for (int i = 0; i < count; i++) {
                SelectionPanel item = frames[i];
                if (item != null) {
                    item.reset();
                }
            }
        }

        if (header != null) {
            header.setEnabled(false);
        }

        if (footer != null) {
            footer.setEnabled(false);
        }

        if (scrollBar != null) {
            scrollBar.setEnabled(false);
        }

        AppState.soundManager.voicePlayer.stop();

        activeTask = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onStep() {
        // The fade advances in every state, so a cursor fade keeps running during the slide-out.
        applyFade();

        switch (state) {
        case None:
            break;
        case Normal:
        {
            TouchEvent touch = AppState.inputManager.getState();
            AppState.viewport.getDesignHeight();
            FrameScheduler fs = AppState.frameScheduler;
            
            // Both the return request and isNewlyHeld(2) start the slide-out and clear the
            // selection. break leaves the switch, so nothing else in Normal runs this step.
            if (finishRequested) {
                slideDistance = -slideStep;
                state = ScrollState.SlideOut;
                resetSelection();
                break;
            }
            else
            if (fs.isNewlyHeld(2)) {
                // キャンセルボタン押下。退場後に終了
                slideDistance = -slideStep;
                state = ScrollState.SlideOut;
                resetSelection();
                break;
            }
            else if (touch.point.touched) {
                // タップした位置のフレームのボイスを再生
                int startX = (int)touch.point.x;
                int startY = (int)touch.point.y;
                flickTracker.stop();

                SelectionPanel selectedFrame = null;

                // Finds the first in-use slot, in ring order, whose vertical span contains the tap
                // Y. Only Y is compared, and a pixel shared by two panels goes to the earlier
                // slot.
                int index = headIndex;
                while (true) {
                    SelectionPanel item = frames[index];
                    item.getLeft();
                    int top = item.getTop();
                    item.getMaxItemWidth();
                    int bottom = top + item.getPanelHeight();
                    if ((top <= startY) && (startY <= bottom)) {
                        // クリック座標に存在する項目を見つけた
                        selectedFrame = item;
                        break;
                    }
                    else
                    if (index == lastIndex) {
                        // すべてのアイテムを調べ終わる
                        break;
                    }
                    else {
                        index = (index + 1) % frames.length;
                    }
                }

                // A tap that lands on no panel logs an error and resets the fade, without touching
                // the voice.
                if (selectedFrame == null) {
                    // ありえないが...
                    Logger.error("("+startX+", "+startY+")\u306e\u5834\u6240\u306b\u30ed\u30b0\u8868\u793a\u30d5\u30ec\u30fc\u30e0\u304c\u5b58\u5728\u3057\u306a\u304b\u3063\u305f\uff1f\uff1f\uff1f\u30dc\u30a4\u30b9\u518d\u751f\u3067\u304d\u307e\u305b\u3093\u3002");
                    fade.reset();
                } else {
                    // The voice plays even for a panel without text. Only panels with text get the
                    // cursor fitted over them and a fade from 128 down to 0.
                    selectedFrame.playVoice();

                    if (selectedFrame.hasText() == false) {
                        fade.reset();
                    } else {
                        int top = selectedFrame.getTop();
                        int height = selectedFrame.getPanelHeight();

                        // サイズ決定
                        if (scrollBar != null) {
                            scrollBar.setPosition(0, top);
                            scrollBar.setSize(AppState.viewport.getDesignWidth(), height);
                        }

                        // フェードアウト速度調整
                        fade.start(128, 0, 500);
                    }
                }

            }
            else if (fs.isNewlyHeld(1))
            {
                // 決定ボタン処理

                if (selectedIndex != NO_INDEX)
                {
                    // The confirm key replays the voice of the keyboard selection with the same
                    // flash as a tap. With no selection it does nothing.
                    SelectionPanel selectedFrame = frames[selectedIndex];

                    selectedFrame.playVoice();

                    if (selectedFrame.hasText() == false) {
                        fade.reset();
                    } else {
                        int top = selectedFrame.getTop();
                        int height = selectedFrame.getPanelHeight();

                        // サイズ決定
                        if (scrollBar != null) {
                            scrollBar.setPosition(0, top);
                            scrollBar.setSize(AppState.viewport.getDesignWidth(), height);
                        }

                        // フェードアウト速度調整
                        fade.start(128, 0, 500);
                    }
                }
            }

            // Both direction keys act on a first press and on repeat pulses, so holding a key
            // keeps stepping. selectedIndex is used as a slot index into frames; initResources
            // gives each panel its slot number through setFocus.
            if (fs.isNewlyHeld(128) || fs.isPulsed(128)) {
                // 選択対象を上に移動する
                if (selectedIndex == NO_INDEX && findFocusFrame() == null) {
                    // 表示範囲にかかる要素が無いので何もしない
                } else if (selectedIndex == NO_INDEX) {
                    // 選択項目が無いので、今見えている要素を選択対象とする
                    selectedIndex = findFocusFrame().getFocus();
                    // A new selection starts a fade from 0 to 255; the cursor code at the end of
                    // Normal then keeps it pulsing.
                    fade.start(0, 255, 400);

                    // 画面外になるかもしれない
                    for (int n = 0; n < frames.length && isFrameVisible(selectedIndex) == false; n++) {
                        // Walks the ring, at most once round, until it reaches a slot that lies
                        // fully inside the visible area.
                        selectedIndex = (selectedIndex + 1) % frames.length;
                    }
                }
                else if (selectedIndex == 0 && wrapCount == 0) {
                    // 先頭行なので上に行けない。何もしない
                } else {
                    // 現在の選択肢を上に回す
                    if (selectedIndex > 0) {
                        // Stepping below slot 0 wraps to the last slot. scrollToFrame then pulls
                        // the newly selected panel fully into view.
                        selectedIndex--;
                    } else {
                        selectedIndex = frames.length - 1;
                    }

                    // 画面外になるかもしれない
                    if (isFrameVisible(selectedIndex) == false) {
                        scrollToFrame(selectedIndex);
                    }
                }
            }

            if (fs.isNewlyHeld(64) || fs.isPulsed(64)) {
                // 選択肢を下に移動する
                if (selectedIndex == NO_INDEX && findFocusFrame() == null) {
                    // 表示範囲にかかる要素が無いので何もしない
                } else if (selectedIndex == NO_INDEX) {
                    // 選択項目が無いので、今見えている要素を選択対象とする
                    selectedIndex = findFocusFrame().getFocus();
                    fade.start(0, 255, 400);

                    // 画面外になるかもしれない
                    for (int n = 0; n < frames.length && isFrameVisible(selectedIndex) == false; n++) {
                        selectedIndex = (selectedIndex + 1) % frames.length;
                    }
                }
                else if (frames[selectedIndex].getSelectedIndex() >= getEntryCount() - 1) {
                    // 最終行なので下に行けない。何もしない
                } else {
                    // 現在の選択肢を下に回す
                    selectedIndex = (selectedIndex + 1) % frames.length;

                    // 画面外になるかもしれない
                    if (isFrameVisible(selectedIndex) == false) {
                        // Moving the other way stops once the selected panel reports the last
                        // entry number (getEntryCount()-1). Otherwise the next slot is selected
                        // and, if not fully shown, scrolled into view.
                        scrollToFrame(selectedIndex);
                    }
                }
            }

            // Any press clears the keyboard selection and stops inertia; a release ends the drag.
            if (touch.pressed == false) {
                dragActive = false;
            } else {
                // 選択状態クリア
                resetSelection();

                flickTracker.stop();

                int limit = scrollOffset;
                float currentPos = touch.tracker.rawY;

                // インクリメンタルドラッグ処理用の
                // 基準値の保持
                if (dragActive == false) {
                    // The first pressed step records the reference points. Later steps keep them,
                    // so movement is measured from the press.
                    dragPos = touch.tracker.rawY;
                    dragAnchor = currentPos;
                }

                // 押された位置でフッター（つまみ）を押したか
                if (dragActive == false
                    && currentPos >= limit
                    && currentPos <= (limit + getScrollRange())) {
                    // A press that starts on the knob band, from the footer line to the footer
                    // line plus the range, hands over to DragKnob. break skips the rest of Normal
                    // for this step, fillFrames included.
                    state = ScrollState.DragKnob;
                    break;
                } else {
                    // パネル上で指を移動させた場合
                    // ドラッグ操作をインクリメンタルに処理追従
                    dragActive = true;
                }
            }

            if (dragActive) {
            	// dragAnchor plus the total travel gives the finger position, and each step shifts
            	// only the travel since the last one. For example, anchor 300, totalY 25 and
            	// previous dragPos 310 give a shift of 15 and a new dragPos of 325.
            	float dragPos2 = dragAnchor + touch.tracker.totalY;
                // ドラッグ操作を処理に追従させる
                shiftFrames((int)(dragPos2 - dragPos));
                dragPos = dragPos2;

                // 場面を構成するフレームが範囲外から動いて良い範囲にあるかを調べる
                clampFrames();
            }

            // Either gesture flag starts inertia with the gesture's vertical velocity.
            if (touch.flags.longPressed || touch.flags.tapped) {
                // フリックに関わるフラグ類
                flickTracker.fling(touch.flags.velocityY);
            }

            // While inertia runs, its getPosition value is applied as this step's shift, and the
            // result is clamped.
            if (flickTracker.isMoving()) {
                // フレームを慣性で移動させる
                shiftFrames((int)(float)flickTracker.getPosition());

                // 場面を構成するフレームが範囲外から動いて良い範囲にあるかを調べる
                clampFrames();
            }

            // tick runs after the shift, so the value used above comes from the previous tick.
            // fillFrames runs after all movement, so loading works on the final positions.
            flickTracker.tick();

            // 空いた領域に要素を充填する
            fillFrames();

            // 選択カーソル再配置
            if (selectedIndex != NO_INDEX) {
                // The cursor is re-fitted to the selected panel every step, since dragging,
                // inertia or scrollToFrame may have moved it.
                SelectionPanel frame = frames[selectedIndex];
                int top = frame.getTop();
                int height = frame.getPanelHeight();

                // サイズ決定
                if (scrollBar != null) {
                    scrollBar.setPosition(0, top);
                    scrollBar.setSize(AppState.viewport.getDesignWidth(), height);
                }

                // フェードが終了していれば明滅を繰り返す
                if (fade.isDone()) {
                    // A finished fade restarts in the other direction, so the cursor blinks. A
                    // fade that ended after starting at 0 restarts as 255 to 0, and one that
                    // started at 255 restarts as 0 to 255.
                    if (fade.fromValue() == 255) {
                        // フェードイン
                        fade.start(0, 255, 400);
                    } else {
                        // フェードアウト
                        fade.start(255, 0, 400);
                    }
                }
            }
        }
            break;
        case SlideIn:
        {
            // SlideIn needs a positive distance. Zero is replaced by -slideStep, a negative value
            // is kept, and either way the state becomes SlideOut.
            if (slideDistance <= 0) {
                // 登場モードなら移動量が必ず正のはず
                Logger.error("\u30b9\u30e9\u30a4\u30c9\u30b9\u30d4\u30fc\u30c9\u304c\u8aa4\u3063\u305f\u5024\u3067\u3059");
                if (slideDistance == 0) {
                    slideDistance = -slideStep;
                }
                state = ScrollState.SlideOut;
                break;
            }

            int viewHeight = AppState.viewport.getDesignHeight();
            int contentHeight = getScrollRange();
            // current is the bottom of the knob band, moved by slideDistance but not past the
            // screen bottom. For example, view 480, range 40, scrollOffset 400 and distance 80
            // give current 440, a target capped to 480, posDiff 40 and scrollOffset 440.
            int current = scrollOffset + contentHeight;
            int target = slideDistance + current;

            if (target > viewHeight) {
                // 台座を全部見せる
                target = viewHeight;
            }

            // 画面位置を変える
            int posDiff = target - current;
            shiftFrames(posDiff);
            setScrollOffset(posDiff + scrollOffset);

            // 場面を構成するフレームが範囲外から動いて良い範囲にあるかを調べる
            clampFrames();

            // Reaching the screen bottom ends the slide. The drag flag and finishRequested are
            // both cleared here.
            if (target < viewHeight) {
                // 全部出切っていない
            } else {
                // 完全に登場し切った
                dragActive = false;
                finishRequested = false;
                state = ScrollState.Normal;
            }
        }
            break;
        case SlideOut:
        {
            // Mirror of the SlideIn check: SlideOut needs a negative distance. Zero becomes
            // +slideStep, a positive value is kept, and the state turns to SlideIn. A DragKnob
            // flick slower than 30 gives distance 0 and so slides in.
            if (slideDistance >= 0) {
                //  退場モードなら移動量が必ず負
                Logger.error("\u30b9\u30e9\u30a4\u30c9\u30b9\u30d4\u30fc\u30c9\u304c\u8aa4\u3063\u305f\u5024\u3067\u3059");
                if (slideDistance == 0) {
                    slideDistance = slideStep;
                }
                state = ScrollState.SlideIn;
                break;
            }

            int contentHeight = getScrollRange();

            // 画面位置を変える
            shiftFrames(slideDistance);
            setScrollOffset(scrollOffset + slideDistance);

            // 場面を構成するフレームが範囲外から動いて良い範囲にあるかを調べる
            clampFrames();

            // The panel moves by slideDistance each step with no cap, and counts as gone once the
            // footer line is at or above minus the range. From 440 with -80 it goes 360, 280, 200,
            // 120, 40, -40, reaching ToFinish after six steps.
            if (scrollOffset > -contentHeight) {
                // 完全には見えていない
            } else {
                // 画面外に消えた
                state = ScrollState.ToFinish;
            }
        }
            break;
        case DragKnob:
        {
            int limit = scrollOffset;
            int viewHeight = AppState.viewport.getDesignHeight();

            // タッチ情報
            TouchEvent touch = AppState.inputManager.getState();

            // The gesture flags set the slide distance to the velocity divided by 30, e.g. -900
            // gives -30 per step. If the sign does not fit the chosen state, the check at the top
            // of that state switches it.
            if (touch.flags.tapped) {
                // 上フリックしたらアウトに移る
                Logger.info("\u4e0a\u30d5\u30ea\u30c3\u30af\u306b\u3088\u308a\u753b\u9762\u3092\u30b9\u30e9\u30a4\u30c9\u30a2\u30a6\u30c8");

                slideDistance = (int)(touch.flags.velocityY / 30.0F);
                state = ScrollState.SlideOut;
            } else if (touch.flags.longPressed) {
                Logger.info("\u4e0b\u30d5\u30ea\u30c3\u30af\u306b\u3088\u308a\u753b\u9762\u3092\u30b9\u30e9\u30a4\u30c9\u30a4\u30f3");

                slideDistance = (int)(touch.flags.velocityY / 30.0F);
                state = ScrollState.SlideIn;
            } else if (touch.pressed == false) {
                // On release, the panel finishes whichever move is nearer. A footer line above
                // half the view height slides out, otherwise it slides in; with view 480, limit
                // 200 goes out and 300 comes in.
                Logger.info("\u6307\u304c\u96e2\u3055\u308c\u307e\u3057\u305f");

                // 指が離されたので現在画面位置で正式な状態に戻る
                // 画面の上下半分どちらにいるかで状態を使い分ける
                if (limit < (viewHeight / 2)) {
                    // 上半分に居た
                    slideDistance = -slideStep;
                    state = ScrollState.SlideOut;
                } else {
                    // 下半分に居た
                    slideDistance = slideStep;
                    state = ScrollState.SlideIn;
                }
            } else {
                // ドラッグ操作をインクリメンタルに処理追従
                float currentPos = dragAnchor + touch.tracker.totalY;

                // 画面位置を変える
                int contentHeight = getScrollRange();
                // newPos is first the wanted knob bottom, capped at the screen bottom, then turned
                // into a delta. For example, limit 200, range 40 and 30 of new travel give 270 and
                // a delta of 30. With limit 430 the sum would be 500, capped to 480, for a delta
                // of 10.
                int newPos = (int)(limit + contentHeight + (currentPos - dragPos));

                if (newPos > viewHeight) {
                    // 台座を全部見せる
                    newPos = viewHeight;
                }

                newPos -= (limit + contentHeight);
                shiftFrames(newPos);
                setScrollOffset(scrollOffset + newPos);

                // ドラッグ操作基準位置をシフトさせる
                dragPos = currentPos;

                // 場面を構成するフレームが範囲外から動いて良い範囲にあるかを調べる
                clampFrames();

            }
        }
            break;
        case ToFinish:
            this.stop();
            break;
        }
    }

    /**
     * 可能な限り非同期な、リソースの読み込みを開始します。
     */
    public final boolean onLoad() {
        // Earlier resources are released first, which also clears header so that initResources
        // rebuilds everything. The texture load is only started here.
        release();

        // テクスチャのロード
        backlogTexture = new Texture();
        backlogTexture.loadFile("sys/cg/tex_backlog.pt2");

        return true;
    }

    /**
     * 表示に必要なリソースの初期化を確認、実行します。
     */
    public final boolean initResources() {
        long t1 = System.nanoTime();

        // Sprite の初期化
        if (header == null) {

            // ---------------------------
            // テクスチャの準備
            // ---------------------------
            // テクスチャが未ロードなら待機
            if (backlogTexture != null) {
                // Returns false while the texture is still loading and builds nothing, so the
                // caller has to keep calling until true.
                if (backlogTexture.isLoaded() == false) {
                    return false;
                }
                else if (backlogTexture.isFailed()) {
                    // A texture that failed to load is released and cleared here. Everything below
                    // then sees a null texture, and the footer is built in the plain-colour branch.
                    backlogTexture.waitAndRelease();
                    backlogTexture = null;
                }
            }

            // ---------------------------
            // 各種定数
            // ---------------------------
            int flags = getFlags();
            // Panels get getFlags() minus 3, the cursor minus 1 and the footer minus 5 (minus 8
            // when textured); the header gets getFlags() itself.
            int flags1 = flags - 1;
            int flags3 = flags - 3;
            int flags5 = flags - 5;
            int viewWidth = AppState.viewport.getDesignWidth();
            int viewHeight = AppState.viewport.getDesignHeight();

            // ---------------------------
            // 選択フレームの初期化
            // ---------------------------
            // フレーム数：(画面の高さ / 58 + 1) の２倍
            int frameNum = (viewHeight / 58 + 1) * 2;
            // Twice the number of 58-pixel rows that fit the view, plus one before doubling: for
            // example, 480 gives (8 + 1) × 2 = 18 slots, each parked below the screen until
            // loaded.
            frames = new SelectionPanel[frameNum];

            int count = frameNum;
            for (int i = 0; i < count; i++) {
                frames[i] = new SelectionPanel();
                frames[i].initialize(backlogTexture, flags3);
                frames[i].setFocus(i); // 選択肢を識別するための番号

                // 画面外に配置
                frames[i].layout(0, viewHeight + 100);
            }

            long t2 = System.nanoTime();

            // ---------------------------
            // header の背景板作成
            // ---------------------------

            header = new Sprite();
            // The header is a black rectangle 20 larger than the view, offset by -10, with alpha
            // taken from layer (191). setScrollOffset later places its bottom edge on the footer
            // line.
            header.initSize(viewWidth + 20, viewHeight + 20, flags);
            header.setPosition(-10, -10);
            header.setColor(0, 0, 0);

            // 背景板のアルファ値
            int headerAlpha = layer;
            header.setAlpha(headerAlpha);

            // ---------------------------
            // footer の作成
            // ---------------------------
            if (backlogTexture == null) {
                // テクスチャが無ければテクスチャを使わない
                footer = new Sprite();
                // Without a texture the footer is a plain-coloured bar; with one it is a texture
                // clip stretched to the view width. Both are 42 high, which fixes the knob range
                // at 40.
                footer.initSize(viewWidth, 42, flags5);
                footer.setColor(0x82, 0x8f, 0x9f, 255);
                footer.setPosition(0, viewHeight - footer.getHeight());
            } else {

                footer = new Sprite();
                footer.setTexture(backlogTexture, flags5 - 3);
                footer.setClip(3, 1, 16, 42);
                footer.setSize(viewWidth, 42);
                footer.setPosition(0, viewHeight - footer.getHeight());
            }

            // ---------------------------
            // 選択カーソル作成
            // ---------------------------
            scrollBar = new Sprite();
            // The cursor starts at full view size and transparent; onStep and the tap handling
            // resize it to the selected panel.
            scrollBar.initSize(viewWidth, viewHeight, flags1);
            scrollBar.setColor(255, 255, 255, 0);

            // フェードの準備
            fade.start(0,0,0);

            long t3 = System.nanoTime();

            if (AppState.debugMode) {
                long spentMillis2 = TimeUnit.NANOSECONDS.toMillis(t2 - t1);
                long spentMillis3 = TimeUnit.NANOSECONDS.toMillis(t3 - t2);

                Logger.info("TaskBacklogNormal::checkInit() \u30d5\u30ec\u30fc\u30e0\u521d\u671f\u5316 " + spentMillis2 + "ms, " + "\u30b9\u30d7\u30e9\u30a4\u30c8\u4f5c\u6210 "
                            + spentMillis3 + "ms");
            }

            // header is what the check at the top tests. Once it exists, every later call returns
            // true at once until release clears it.
            return true;
        }
        else {
            // 既に初期化済
            return true;
        }
    }

    /**
     * 作成したリソースを破棄します
     */
    public final void release() {
        // 選択画面
        if (frames != null) {
            // Each object is released and its field set to null, leaving the task as it was before
            // onLoad. Each step checks for null, so a second call does no further work.
            int num = frames.length;
            for (int i = 0; i < num; i++) {
                if (frames[i] != null) {
                    frames[i].release();
                }
                frames[i] = null;
            }
        }
        frames = null;

        // header の背景板破棄
        if (header != null) {
            header.release();
        }
        header = null;

        // footer の破棄
        if (footer != null) {
            footer.release();
        }
        footer = null;

        // 選択カーソルの破棄
        if (scrollBar != null) {
            scrollBar.release();
        }
        scrollBar = null;

        // オーバーレイ
        if (overlay != null) {
            overlay.release();
        }
        overlay = null;

        // テクスチャ
        if (backlogTexture != null) {
            backlogTexture.waitAndRelease();
        }
        backlogTexture = null;
    }

}

/*
 * Window with two horizontal sliders that edit the automatic wait time and the message speed delay
 * in the shared system settings. waitForStop starts loading resources. Once the label texture and
 * background are ready, waitForTurn builds the frame, bar and arrow sprites plus the touch sliders
 * and step buttons. The resetState loop then handles keys: up and down move among the sliders and
 * the close entry, and left and right step the selected value. Each change goes through a
 * ValueSlot into the save data, and refreshControls then resizes the bar and moves the arrow.
 */
package jp.co.sellenix.advsys.advconfig.settings;

import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.advsys.save.SystemSettings;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.d.FrameScheduler;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.screen.ScreenBase;
import jp.co.sellenix.androidlib.ui.TouchTarget;

/**
 * 各種待ち時間の変更を行うウィンドウ
 *
 */
public final class WaitTimeWindow extends OptionMenuBase {

    /**
     * スライダーの最大値をまとめた配列
     * 添字はslotsに対応
     */
    private static final int[] waitLimits = { 500, 3000 };

    
    /**
     * Number of sliders; a selectedIndex equal to this value means the close button, so the
     * selection cycles through 0, 1 and 2.
     */
    private int buttonCount = 2;

    /**
     * スライダーの描画に使う、外部から渡されたテクスチャ
     */
    private Texture bodyTexture = null;
    
    /**
     * Window image loaded in waitForStop and released in releaseResources; bodyTexture, by
     * contrast, is never released here.
     */
    private Texture labelTexture = null;

    /**
     * ウィンドウ本体の画像が設定されたスプライト
     */
    private Sprite windowFrame = null;
    
    /**
     * スライダーバーの塗り部分が設定されたスプライト
     */
    private Sprite[] barSprites = new Sprite[2];

    /**
     * スライダーのつまみ部分が設定されたスプライト
     */
    private Sprite[] arrowSprites = new Sprite[2];

    /**
     * 関連するセーブデータ領域へのエイリアス
     */
    SystemSettings saveData = SaveData.getInstance().settings;
    
    
    /**
     * この設定画面の各種項目へアクセスするためのインターフェースの実装
     */
    ValueSlot[] slots = { new TimeBeginSlot(this), new TimeEndSlot(this) };

    /**
     * コンストラクタ
     * @param parent 派生関係の親コンテキストとなるScreenBase
     * @param bodyTexture スライダー描画用のテクスチャ
     */
    public WaitTimeWindow(ScreenBase parent, Texture bodyTexture) {
        super(parent);
        this.bodyTexture = bodyTexture;
    }

    
    /**
     * refreshControls runs first, so the arrow sprites already sit at the new value's position
     * when the focus marker reads their coordinates.
     */
    private void clearSpriteFocus() {
        refreshControls();
        
        if (this.selectedIndex == this.buttonCount) {
            setFocus (FocusType.FORCUS_CLOSE, this.closeX, this.closeY);
        }
        else if (this.selectedIndex != -1) {
            setFocus(FocusType.FORCUS_BAR, arrowSprites[selectedIndex].getX(), arrowSprites[selectedIndex].getY());
        }
    }

    /**
     * ステートマシンの状態遷移に基づくループ
     */
    @Override
    protected final void resetState () {
        // 終了要求が来るまでループ
        for (; canRun();) {
            // 他の処理へ実行を譲る
            yieldNow();
            // キー入力の状態にアクセスする
            FrameScheduler currentFrame = AppState.frameScheduler;
            if (currentFrame != null) {
                // アクティブ状態の場合
                if (this.active) {
                    resetOnCancel();
                    animateFade ();
                    
                    // 下方向を受け付け
                    if (currentFrame.isNewlyHeld(128)) {
                        // Down wraps forward: 0 to 1, 1 to 2 (close), and 2 back to 0.
                        this.selectedIndex = (selectedIndex + 1) % (buttonCount + 1);
                        clearSpriteFocus();
                    }
                    // 上方向を受け付け
                    if (currentFrame.isNewlyHeld(64)) {
                        // Java's remainder keeps the sign, so moving up from 0 gives -1 % 3 = -1,
                        // which the check below turns into the close index 2.
                        this.selectedIndex = (selectedIndex - 1) % (buttonCount + 1);
                        if (this.selectedIndex < 0) {
                            this.selectedIndex = buttonCount;
                        }
                        clearSpriteFocus();
                    }
                    
                    // スライダーが選択されている場合
                    if (this.selectedIndex < buttonCount && this.selectedIndex >= 0) {
                        // 1回の操作での増減量
                        int amount = waitLimits[this.selectedIndex] / 100;
                        // The step is one hundredth of the limit, which is 5 for the wait time and
                        // 30 for the delay; a limit under 100 would give 0, so 1 is used.
                        if (amount <= 0)
                            amount = 1;
                        
                        // 左方向を受け付け（押し続けで連続入力）
                        if (currentFrame.isNewlyHeld(256)
                                || currentFrame.isPulsed(256)) {
                            // Pulsed input repeats while the key stays down; the result is clamped
                            // at 0, so 3 minus 5 becomes 0.
                            int newValue = this.slots[this.selectedIndex].getValue() - amount;
                            if (newValue < 0) {
                                newValue = 0;
                            }
                            this.slots[this.selectedIndex].setValue(newValue);
                            clearSpriteFocus();
                        }
                        // 右方向を受け付け（押し続けで連続入力）
                        if (currentFrame.isNewlyHeld(512)
                                || currentFrame.isPulsed(512)) {
                            // Clamped at the slot's limit, so a delay of 2990 plus 30 becomes 3000
                            // rather than 3020.
                            int newValue = this.slots[this.selectedIndex].getValue() + amount;
                            if (newValue > waitLimits[this.selectedIndex]) {
                                newValue = waitLimits[this.selectedIndex];
                            }
                            this.slots[this.selectedIndex].setValue(newValue);
                            clearSpriteFocus();
                        }
                    }
                    // 閉じるボタン選択中に決定を受け付け
                    else if (currentFrame.isNewlyHeld(1)) {
                        // Confirm on the close entry leaves the loop, ending this state.
                        break;
                    }
                }
                
                // キー入力があった場合
                if (currentFrame.isChanged()) {
                    // 非アクティブなら選択を初期化
                    if (!this.active) {
                        // The active block above was skipped this frame, so the first key change
                        // only activates the window and selects the first slider.
                        this.active = true;
                        this.selectedIndex = 0;
                    }
                    clearSpriteFocus();
                }
            }
        }
    }

    /**
     * アルファ値の更新時に呼ばれる
     * @param newValue 新しいアルファ値
     */
    @Override
    protected final void setAlpha(int newValue) {
        // Sprites are null-checked because alpha may change before waitForTurn builds them or
        // after releaseResources clears them.
        if (this.windowFrame != null) {
            this.windowFrame.setAlpha(newValue);
        }
        if (this.barSprites != null) {
            for (int i = 0, count = this.barSprites.length; i < count; ++i) {
                if (this.barSprites[i] != null) {
                    this.barSprites[i].setAlpha(newValue);
                }
            }
        }
        if (this.arrowSprites != null) {
            for (int i = 0, count = this.arrowSprites.length; i < count; ++i) {
                if (this.arrowSprites[i] != null) {
                    this.arrowSprites[i].setAlpha(newValue);
                }
            }
        }
        super.setAlpha(newValue);
    }
    

    /**
     * Unlike the font window, this uses the caller's index as the initial selection.
     */
    @Override
    protected final void onEnter(int newIndex) {
        this.active = true;
        this.selectedIndex = newIndex;
        clearSpriteFocus();
    }


    /**
     * Starts loading the window texture and returns the base class background load unchanged,
     * passing a flag four below this window's own.
     */
    @Override
    protected final boolean waitForStop() {
        labelTexture = new Texture ();
        labelTexture.loadFile ("sys/cg/config/tex_win_waittime.png");
        return super.loadBackground(this.getFlags() - 2 - 2);
    }

    /**
     * リソースが揃うのを待ち、コントロールを構築する
     * @return 処理中の場合はfalseが返り構築が完了した場合はtrue
     */
    @Override
    protected final boolean waitForTurn() {
        // A non-null windowFrame marks a finished build, so later calls return true at once; until
        // the label texture and the base class are ready, false is returned and nothing is built.
        if (this.windowFrame != null) {
            return true;
        } else if (labelTexture.isLoaded() == false) {
            return false;
        } else if (super.waitForTurn()) {
            int newFlags = this.getFlags();
            // Bars use a flag two below the frame's, and arrows use one below that.
            int captionFlags = newFlags - 2;

            this.windowFrame = new Sprite ();
            this.windowFrame.setTexture(this.labelTexture, newFlags);
            this.windowFrame.setClip(0, 0, 506, 337);
            this.windowFrame.setPosition(147, 45);
            this.windowFrame.setAlpha(this.getValue());
            this.windowFrame.setEnabled(true);


            int offsetY = 18;
            // Each bar takes its own 246-pixel-wide strip of bodyTexture, at texture y 18 and 35,
            // and sits at screen y 266 and 326.
            for (int i = 0; i < 2; ++i) {
                this.barSprites[i] = new Sprite ();
                this.barSprites [i].setTexture(this.bodyTexture, captionFlags);
                this.barSprites [i].setClip (1, offsetY, 246, 16);
                this.barSprites [i].setPosition(344, 266 + i * 60);
                this.barSprites [i].setAlpha(this.getValue());
                this.barSprites [i].setEnabled(true);

                offsetY += 17;
            }
            offsetY = 246;
            // Arrows share one texture region and start at x 328, the bar's zero position, at y
            // 246 and 306, 60 pixels apart like the bars.
            for (int i = 0; i < 2; ++i) {
                this.arrowSprites [i] = new Sprite ();
                this.arrowSprites [i].setTexture (this.bodyTexture, captionFlags - 1);
                this.arrowSprites [i].setClip (249, 1, 39, 36);
                this.arrowSprites [i].setPosition(328, offsetY);
                this.arrowSprites [i].setAlpha(this.getValue());
                this.arrowSprites [i].setEnabled(true);

                offsetY += 60;
            }


            // Clearing the touch list first keeps a rebuild from stacking a second set of sliders
            // and buttons on top of the old ones.
            this.inputHandler.releaseAll ();
            // スライダーの追加
            int[] sliderPositions = { 246, 306 };
            // Four entries, two per slider: index 2i holds the decrease button at x 302, and 2i+1
            // holds the increase button at x 595.
            TouchTarget[] buttons = new TouchTarget[2 * 2];
            int[] buttonPositions = {256, 316};
            for (int i = 0; i < 2; ++i) {
                // If building a slider or its buttons throws, the trace is printed only in debug
                // mode and that pair of button entries stays null.
                try {
                    final SliderBar bar = new SliderBar (this, this, this.slots[i], 328, sliderPositions[i]);
                    bar.setMinMax2 (waitLimits[i]);
                    bar.setValue(this.slots[i].getValue());
                    this.inputHandler.add(bar);

                    buttons[2 * i + 0] = new DecreaseButton(this, this, this.slots[i], bar, 302, buttonPositions[i]);
                    buttons[2 * i + 1] = new IncreaseButton(this, this, this.slots[i], bar, 595, buttonPositions[i]);
                } catch (Exception e) {
                    if (AppState.debugMode) {
                        e.printStackTrace();
                    }
                }
            }

            for (int i = 0; i < buttons.length; ++i) {
                this.inputHandler.add(buttons[i]);
            }
            
            return true;
        }
        return false;
    }


    /**
     * 関連する描画リソースを解放する
     */
    @Override
    protected final void releaseResources() {
        // スプライトを解放する
        if (this.windowFrame != null) {
            this.windowFrame.release();
        }
        // Array entries are set to null after release, so setAlpha and refreshControls skip them
        // and a later build starts fresh.
        if (barSprites != null) {
            for (int i = 0, count = barSprites.length; i < count; ++i) {
                if (this.barSprites[i] != null) {
                    this.barSprites [i].release ();
                }
                this.barSprites[i] = null;
            }
        }
        if (arrowSprites != null) {
            for (int i = 0, count = arrowSprites.length; i < count; ++i) {
                if (this.arrowSprites [i] != null) {
                    this.arrowSprites [i].release ();
                }
                this.arrowSprites[i] = null;
            }
        }
        if (labelTexture != null) {
            labelTexture.waitAndRelease ();
        }
        // Clearing windowFrame lets the next waitForTurn rebuild everything; bodyTexture is left
        // as given.
        this.windowFrame = null;
        this.labelTexture = null;
        super.releaseResources();
    }


    /**
     * 子コントロールの状態を設定する
     */
    @Override
    protected final void refreshControls() {
        final int[] offsetYs = {18, 35};
        for (int i = 0; i < 2; ++i) {
            final Sprite bar = this.barSprites[i];
            final Sprite arrow = this.arrowSprites[i];
            final int value = this.slots[i].getValue();
            final int max = waitLimits [i];
            
            if (bar != null) {
                // The width is 246 times the value over the limit, multiplied before dividing so
                // integer math keeps precision; a wait time of 250 out of 500 gives 123 pixels.
                bar.setClip(1, offsetYs[i], 246 * value / max, 16);
            }
            if (arrow != null) {
                // The arrow travels 240 pixels from x 328, so the same 250 out of 500 puts it at
                // 448.
                arrow.setX (328 + (240 * value / max));
            }
        }
    }

}

/*
 * Window for choosing one of four font options, laid out as a 2x2 grid of tiles, plus a close
 * entry. The resetState loop polls touch and keys every frame. Touching a tile, or confirming the
 * selected one, saves the settings and writes the option through fontSlot. Options 1 and 2 are
 * checked against font files on storage, and option 3 or a missing file posts an application
 * message. refreshControls moves the preview sprite over the stored option's tile.
 * clearSpriteFocus places the focus marker, and the updating flag stops that refresh from
 * resetting focus.
 */
package jp.co.sellenix.advsys.advconfig.settings;

import java.io.File;

import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.advsys.save.SystemSettings;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.d.FrameScheduler;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.screen.ScreenBase;
import jp.co.sellenix.androidlib.touch.TouchPoint;
import jp.co.sellenix.androidlib.util.Logger;

/**
 * フォントの変更を行うウィンドウ
 *
 */
public final class FontSelectWindow extends OptionMenuBase {
    
    /**
     * フォントダウンロード時のアーカイブファイル名
     */
    public static String[] fontArchiveNames = {"", "ipag00302.zip", "ipam00302.zip", "./" };

    /**
     * フォント保存時のファイル名
     */
    public static String[] fontFileNames = {"", "ipag.ttf", "ipam.ttf", "./" };


    /**
     * Single texture holding both the window image and the option tile images; it is loaded in
     * waitForStop and released in releaseResources.
     */
    private Texture fontTexture = null;

    /**
     * ウィンドウ本体の画像が設定されたスプライト
     */
    private Sprite windowFrame = null;    

    /**
     * 選択中のフォント項目を示すスプライト
     */
    private Sprite previewSprite = null;

    /**
     * 閉じるボタンの選択インデックス
     */
    private int cancelIndex = 5;
    /**
     * Top-left screen corners of the four option tiles in reading order; the touch hit test
     * repeats these numbers, and each tile is 222 by 78 pixels.
     */
    protected final int[][] optionPositions = { { 168, 158 }, { 407, 158 }, { 168, 251 }, { 407, 251 } };

    /**
     * Accessor for the stored font option, 0 to 3; selection changes this value and
     * refreshControls displays it.
     */
    private ValueSlot fontSlot = null;

    /**
     * 関連するセーブデータ領域へのエイリアス
     */
    private SystemSettings saveData = SaveData.getInstance().settings;
    
    
    /**
     * コンストラクタ
     * @param parent 派生関係の親コンテキストとなるScreenBase
     */
    public FontSelectWindow(ScreenBase parent, ValueSlot fontSlot) {
        super (parent);
        this.fontSlot = fontSlot;
    }

    
    /**
     * Option 0 needs no file and returns true. Options 1 and 2 check fixed files under the storage
     * root, and 3 checks the path stored in settings. Any other value leaves the path null and
     * yields false, as does a null stored path.
     */
    private static boolean isFontAvailable (int value) {
        if (value < 0)
            return false;
        if (value == 0)
            return true;
        String filepath = null;

        // 選択肢に対応するフォントファイルのパス
        switch (value) {
        case 1:
            filepath = AppState.sdRootPath + "fonts/ipam.ttf";
            break;
        case 2:
            filepath = AppState.sdRootPath + "fonts/ipag.ttf";
            break;
        case 3:
            filepath = SaveData.getInstance().settings.fontPath;
            break;
        }
        return filepath != null && new File(filepath).exists();
    }
    
    
    /**
     * Focus is set first, then refreshControls runs with updating raised, so it skips resetFocus
     * and keeps the marker just placed; a selection of -1 moves no focus.
     */
    private void clearSpriteFocus() {
        if (this.selectedIndex == this.cancelIndex) {
            setFocus (FocusType.FORCUS_CLOSE, this.closeX, this.closeY);
        }
        else if (this.selectedIndex != -1) {
            setFocus (FocusType.FORCUS_FOURSELECT, this.optionPositions[selectedIndex][0], this.optionPositions[selectedIndex][1]);
        }
        this.updating = true;
        refreshControls();
        this.updating = false;
    }

    /**
     * ステートマシンの状態遷移に基づくループ
     */
    @Override
    protected final void resetState () {
        // Counts 0, 1, 2 and wraps, so a full refresh happens on the first pass and on every third
        // pass after it.
        int cycleCount = 0;
        
        // 終了要求が来るまでループ
        for (; canRun();) {
            // 他の処理へ実行を譲る
            yieldNow();
            
            if (cycleCount == 0) {
                this.updating = true;
                refreshControls ();
                this.updating = false;
            }
            ++cycleCount;
            cycleCount %= 3;
            
            int selectIndex = -1;

            // タッチ状態を受け付け
            {
                TouchPoint mainTouch = AppState.inputManager.getState().point;
                if (mainTouch.touched) {
                    final int nearX = (int) mainTouch.x;
                    final int nearY = (int) mainTouch.y;

                    final int[] offsetXs = { 168, 407, 168, 407 };
                    final int[] offsetYs = { 158, 158, 251, 251 };

                    // The hit test runs on every frame the screen is touched, not only on first
                    // contact, and uses inclusive bounds; a touch at (300, 200) lands in tile 0,
                    // since 300 lies in 168 to 390 and 200 in 158 to 236.
                    for (int i = 0; i < 4; ++i) {
                        if (nearX >= offsetXs[i] && nearX <= offsetXs[i] + 222 && nearY >= offsetYs[i] && nearY <= offsetYs[i] + 78) {
                            selectIndex = i;
                            break;
                        }
                    }
                    if (selectIndex >= 0) {
                        // 押下ボタン所定範囲の場合
                        if (selectIndex == 3) {
                            // フォント選択画面を開く
                            Logger.info("フォント選択画面を開きます");
                            // Option 3 is stored and message 89 is posted whatever the current
                            // value is.
                            this.saveData.save ();
                            this.fontSlot.setValue (selectIndex);
                            AppState.postEmptyMessage (89);
                        }
                        else {
                            // Comparing with the stored value means a held touch acts only on its
                            // first frame; later frames find the value already equal and do
                            // nothing.
                            if (selectIndex != this.fontSlot.getValue()) {
                                // 登録
                                this.saveData.save ();
                                this.fontSlot.setValue (selectIndex);
                                switch (selectIndex) {
                                case 0:
                                    Logger.info ("標準フォントに即時切替");
                                    break;
                                case 1:
                                case 2:
                                    // Options 1 and 2 take effect at once when their file exists;
                                    // otherwise message 88 is posted.
                                    if (isFontAvailable (selectIndex)) {
                                        Logger.info ("IPAフォントに即時切替");
                                    }
                                    else {
                                        Logger.info ("フォントのダウンロード画面を開きます");
                                        AppState.postEmptyMessage (88);
                                    }
                                    break;
                                }
                            }
                            // Called without the updating flag, so refreshControls also resets
                            // focus.
                            this.refreshControls();
                        }
                    }
                }
            }
            
            // キー入力の状態にアクセスする
            FrameScheduler currentFrame = AppState.frameScheduler;
            if (currentFrame != null) {
                // アクティブ状態の場合
                if (this.active) {
                    animateFade ();
                    
                    // 下方向を受け付け
                    if (currentFrame.isNewlyHeld(128)) {
                        // Down moves by row: close goes to 1, the bottom row (2, 3) goes to close,
                        // and the top row goes 0 to 2 and 1 to 3.
                        if (this.selectedIndex == this.cancelIndex) {
                            this.selectedIndex = 1;
                        }
                        else if (this.selectedIndex == 2 || this.selectedIndex == 3) {
                            this.selectedIndex = this.cancelIndex;
                        }
                        else {
                            this.selectedIndex += 2;
                        }
                        clearSpriteFocus();
                    }
                    // 上方向を受け付け
                    if (currentFrame.isNewlyHeld(64)) {
                        // Up mirrors down: close goes to 3, the top row goes to close, and the
                        // bottom row goes 2 to 0 and 3 to 1.
                        if (this.selectedIndex == this.cancelIndex) {
                            this.selectedIndex = 3;
                        }
                        else if (this.selectedIndex == 0 || this.selectedIndex == 1) {
                            this.selectedIndex = this.cancelIndex;
                        }
                        else {
                            this.selectedIndex -= 2;
                        }
                        clearSpriteFocus();
                    }
                    
                    if (this.selectedIndex != this.cancelIndex) {
                        // 左方向を受け付け
                        if (currentFrame.isNewlyHeld(256)) {
                            // With two columns, left and right both toggle the column within the
                            // row: 0 and 1 swap, and 2 becomes (3 % 2) + 2 = 3.
                            if (this.selectedIndex < 2) {
                                this.selectedIndex = (selectedIndex + 1) % 2;
                            }
                            else {
                                this.selectedIndex = (selectedIndex + 1) % 2 + 2;
                            }
                            clearSpriteFocus();
                        }
                        // 右方向を受け付け
                        if (currentFrame.isNewlyHeld(512)) {
                            if (this.selectedIndex < 2) {
                                this.selectedIndex = (selectedIndex + 1) % 2;
                            }
                            else {
                                this.selectedIndex = (selectedIndex + 1) % 2 + 2;
                            }
                            clearSpriteFocus();
                        }
                        // 決定を受け付け
                        if (currentFrame.isNewlyHeld(1)) {
                            if (this.selectedIndex >= 0) {
                                // 押下ボタン所定範囲の場合
                                if (this.selectedIndex == 3) {
                                    // フォント選択画面を開く
                                    Logger.info("フォント選択画面を開きます");
                                    this.saveData.save ();
                                    this.fontSlot.setValue (this.selectedIndex);
                                    AppState.postEmptyMessage (89);
                                }
                                else {
                                    int currentValue = this.fontSlot.getValue ();
                                    if (this.selectedIndex != currentValue) {
                                        // 登録
                                        this.saveData.save ();
                                        this.fontSlot.setValue (this.selectedIndex);
                                        switch (this.selectedIndex) {
                                        case 0:
                                            Logger.info ("標準フォントに即時切替");
                                            break;
                                        case 1:
                                        case 2:
                                            if (isFontAvailable (this.selectedIndex)) {
                                                Logger.info ("IPAフォントに即時切替");
                                            }
                                            else {
                                                Logger.info ("フォントのダウンロード画面を開きます");
                                                AppState.postEmptyMessage (88);
                                            }
                                            break;
                                        }
                                    }
                                    this.refreshControls();
                                }
                            }
                        }
                    }
                    else
                    // 閉じるボタン選択中に決定を受け付け
                    if (currentFrame.isNewlyHeld(1)) {
                        // Confirm while close is selected leaves the loop, ending this state.
                        break;
                    }
                }
                
                // キー入力があった場合
                if (currentFrame.isChanged()) {
                    // 非アクティブなら現在の設定値を選択
                    if (!this.active) {
                        // The active block above was skipped this frame, so the first key change
                        // on an inactive window only activates it and preselects the stored font
                        // option.
                        this.active = true;
                        this.selectedIndex = this.fontSlot.getValue ();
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
        // Sprites exist only between waitForTurn and releaseResources, so alpha changes outside
        // that span reach only the base class.
        if (this.windowFrame != null) {
            this.windowFrame.setAlpha(newValue);
        }
        if (this.previewSprite != null) {
            this.previewSprite.setAlpha(newValue);
        }
        super.setAlpha(newValue);
    }


    /**
     * アクティブ化開始時に呼び出される
     * @param newIndex このウィンドウでは使用せず、現在の設定値を選択する
     */
    @Override
    protected final void onEnter(int newIndex) {
        this.active = true;
        this.selectedIndex = this.fontSlot.getValue ();
        clearSpriteFocus();
    }


    /**
     * Starts the texture load and returns the base class background load, passing a flag four
     * below this window's own.
     */
    @Override
    protected final boolean waitForStop() {
        this.fontTexture = new Texture ();
        this.fontTexture.loadFile ("sys/cg/config/tex_win_font.png");
        return super.loadBackground(this.getFlags() - 2 - 2);
    }

    /**
     * リソースが揃うのを待ち、コントロールを構築する
     * @return 処理中の場合はfalseが返り構築が完了した場合はtrue
     */
    @Override
    protected final boolean waitForTurn() {
        // A non-null windowFrame marks the build as done; the texture must be loaded, and then the
        // base class ready, before any sprite is made.
        if (this.windowFrame != null) {
            return true;
        } else if (fontTexture.isLoaded() == false) {
            return false;
        } else if (super.waitForTurn()) {
            int newFlags = this.getFlags();

            this.windowFrame = new Sprite ();
            // The frame uses the full 506 by 337 top-left region of the texture at screen position
            // (147, 45), with the current alpha.
            this.windowFrame.setTexture(this.fontTexture, newFlags);
            this.windowFrame.setClip(0, 0, 506, 337);
            this.windowFrame.setPosition(147, 45);
            this.windowFrame.setAlpha(this.getValue());
            this.windowFrame.setEnabled(true);


            this.previewSprite = new Sprite ();
            // The preview sits two flag values below the frame; its clip and position come from
            // refreshControls on the next line.
            this.previewSprite.setTexture(this.fontTexture, newFlags - 2);

            this.refreshControls();

            {
                this.previewSprite.setAlpha(this.getValue());
                this.previewSprite.setEnabled(true);
            }

            // 構築した回はfalseを返し、次回の呼び出しでtrueを返す
            return false;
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
        if (this.previewSprite != null) {
            this.previewSprite.release ();
        }
        if (this.fontTexture != null) {
            this.fontTexture.waitAndRelease ();
        }
        // References are nulled after release, so waitForTurn rebuilds and setAlpha and
        // refreshControls skip the sprites.
        this.windowFrame = null;
        this.previewSprite = null;
        this.fontTexture = null;
        super.releaseResources();
    }


    /**
     * 子コントロールの状態を設定する
     */
    @Override
    protected final void refreshControls() {
        // Focus is reset unless clearSpriteFocus or the periodic refresh raised updating.
        if (!this.updating) {
            this.resetFocus();
        }

        Sprite currentSprite = this.previewSprite;
        if (currentSprite != null) {
            // Each option takes its 222 by 78 tile image from a 2x2 block of the texture starting
            // at (1, 341) and moves it onto the matching screen tile; values outside 0 to 3 leave
            // the sprite unchanged.
            switch (this.fontSlot.getValue()) {
            case 0:
                currentSprite.setClip(1, 341, 222, 78);
                currentSprite.setPosition(this.optionPositions[0][0], this.optionPositions[0][1]);
                break;
            case 1:
                currentSprite.setClip(224, 341, 222, 78);
                currentSprite.setPosition(this.optionPositions[1][0], this.optionPositions[1][1]);
                break;
            case 2:
                currentSprite.setClip(1, 420, 222, 78);
                currentSprite.setPosition(this.optionPositions[2][0], this.optionPositions[2][1]);
                break;
            case 3:
                currentSprite.setClip(224, 420, 222, 78);
                currentSprite.setPosition(this.optionPositions[3][0], this.optionPositions[3][1]);
                break;
            }
        }
    }

}

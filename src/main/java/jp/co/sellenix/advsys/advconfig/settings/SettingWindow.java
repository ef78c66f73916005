/*
 * Abstract base for setting windows that holds a fade alpha value and a list of touch targets, and
 * routes the screen's execute3 state to the subclass input loop. Callers use prepare to clear old
 * touch targets and start loading, then call tryBuildControls until it returns true. Calling
 * release drops touch targets and drawing resources.
 */
package jp.co.sellenix.advsys.advconfig.settings;

import jp.co.sellenix.androidlib.screen.ScreenBase;
import jp.co.sellenix.androidlib.ui.TouchTargetList;

/**
 * 設定ウィンドウの基底クラス
 *
 */
public
abstract class SettingWindow extends ScreenBase {

    /**
     * ボタンなどのタッチイベント先を保持するリスト
     */
    protected TouchTargetList inputHandler = new TouchTargetList();

    /**
     * アルファ値
     */
    private int value = 0;

    
    /**
     * コンストラクタ
     * @param parent 派生関係の親コンテキストとなるScreenBase
     */
    public SettingWindow(ScreenBase parent) {
        super (parent);
    }

    
    /**
     * ステートマシンの状態遷移に基づくループ
     */
    protected abstract void resetState ();

    /**
     * アルファ値の更新時に呼ばれる
     * @param alpha 新しいアルファ値
     */
    protected abstract void setAlpha(int alpha);

    /**
     * リソースの読み込みを開始する
     */
    protected abstract boolean waitForStop ();

    /**
     * リソースの準備ができたらコントロールを構築する
     * @return 構築が完了していればtrue
     */
    protected abstract boolean waitForTurn ();

    /**
     * 関連する描画リソースを解放する
     */
    protected abstract void releaseResources();


    
    /**
     * execute3ステートハンドラ<br>
     * resetStateを呼び出す
     * @see jp.co.sellenix.androidlib.screen.ScreenBase#execute3()
     */
    @Override
    protected final void execute3() {
        this.resetState();
    }

    /**
     * 子コントロールの表示を現在の値に合わせて更新する
     */
    protected abstract void refreshControls ();


    /**
     * アルファ値のアクセサ
     * @param newValue 新しいアルファ値
     */
    public final void setValue(int newValue) {
        // The field is stored before setAlpha runs, so a subclass that reads getValue while
        // applying alpha sees the new value.
        this.value = newValue;
        this.setAlpha(newValue);
    }

    /**
     * 
     * @return 現在のアルファ値
     */
    public final int getValue() {
        return value;
    }
    
    
    /**
     * Touch targets are cleared before loading starts, so handlers from an earlier build do not
     * linger.
     */
    public final boolean prepare() {
        this.inputHandler.releaseAll();
        return this.waitForStop();
    }
    
    public final boolean tryBuildControls() {
        return this.waitForTurn();
    }
    
    public final void release() {
        this.inputHandler.releaseAll ();
        this.releaseResources();
    }
}

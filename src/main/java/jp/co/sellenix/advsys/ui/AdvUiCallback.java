package jp.co.sellenix.advsys.ui;

import android.content.Context;

/**
 * Hooks used by a selection screen: init with a context, checkPath to validate a path, selectEntry
 * when an entry is chosen, and reset.
 */
public interface AdvUiCallback {
    
    /**
     * 初期化処理
     * 
     * @param context コンテキスト
     */
    public abstract void init(Context context);
    
    /**
     * パスチェック処理
     * 
     * @param filePath パス
     * 
     * @return チェック結果
     */
    public abstract boolean checkPath(String filePath);
    
    /**
     * エントリ選択時処理
     *
     * @param entry エントリ
     *
     * @return 処理結果
     */
    public abstract boolean selectEntry(SelectEntry entry);
    
    /**
     * リセット処理
     */
    public abstract void reset();
}

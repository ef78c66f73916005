package jp.co.sellenix.advsys.advconfig.settings;

/**
 * 設定値へアクセスするためのインターフェース
 *
 */
public
interface ValueSlot {
    /**
     * 
     * @return 現在の設定値
     */
    public int getValue ();
    
    /**
     * 
     * @param newValue 新しい設定値
     */
    public void setValue (int newValue);
}

/*
 * Touch rectangle mapped to the SettingWindow that opens when a touch lands inside it;
 * PageTask.addHitArea fills in the fields.
 */
package jp.co.sellenix.advsys.advconfig.settings;

/**
 * ヒットエリア設定
 * 
 */
public final class HitArea {

    /** X */
    public int x;

    /** Y */
    public int y;

    /** 幅 */
    public int width;

    /** 高さ */
    public int height;

    /** ヒット時に表示するウィンドウ */
    public SettingWindow list = null;

    final PageTask owner;

    /**
     * @param c
     */
    protected HitArea(PageTask c) {
        owner = c;
        list = null;
    }
}

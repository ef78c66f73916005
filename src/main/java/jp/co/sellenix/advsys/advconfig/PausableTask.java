/*
 * Screen task base whose only state is one static volatile flag shared by every instance and
 * thread: resetState raises it, waitForTurn lowers it and waitForStop reads it without changing
 * it.
 */
package jp.co.sellenix.advsys.advconfig;

import jp.co.sellenix.androidlib.screen.ScreenBase;

/**
 * 一時停止対応画面タスク
 * 
 */
public abstract class PausableTask extends ScreenBase {

    /** 全タスク共通のフラグ */
    private static volatile boolean paused = false;

    /**
     * @param parent
     */
    public PausableTask(ScreenBase parent) {
        super(parent);
    }

    /**
     * フラグを立てる
     */
    public static void resetState() {
        paused = true;
    }

    /**
     * 
     * @return フラグの状態
     */
    public static boolean waitForStop() {
        return paused;
    }

    /**
     * フラグを下ろす
     */
    public static void waitForTurn() {
        paused = false;
    }
}

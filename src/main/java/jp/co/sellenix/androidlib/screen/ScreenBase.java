/*
 * Base for screen tasks that run as coroutines, with static helpers that reach the current
 * Activity's file downloader and back stack through AppState. Each screen carries an int flag
 * value that a child derives from its parent at construction.
 */
package jp.co.sellenix.androidlib.screen;

import jp.co.sellenix.androidlib.Activity;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.BackStack;
import jp.co.sellenix.androidlib.StackEntry;
import jp.co.sellenix.androidlib.coroutine.CoRoutine;
import jp.co.sellenix.androidlib.download.FileDownloader;
import jp.co.sellenix.androidlib.graphics.Texture;

/**
 * 画面処理用のタスクの基底クラス.
 */
public abstract class ScreenBase extends CoRoutine {
	/** 画面の値。親がある場合は親の値から32を引いたものになる。*/
	private int flags = 134217727;

	/**
	 * 画面を作成する.
	 * 不要ならnullでよい
	 * @param parent 先行して実行しているタスク（なければnull）
	 */
	public ScreenBase(ScreenBase parent) {
		super(parent);
		if (parent != null) {
			int pf = parent.getFlags();
			// A child gets its parent's value minus 32: 134217727 becomes 134217695 for a child
			// and 134217663 for a grandchild.
			this.setFlags(pf - 32);
		}
	}
	
	/**
	 * 現在のActivityが持つ状態を取得する.
	 * @return 状態（Activityがなければnull）
	 */
	public static FileDownloader getScreenState() {
		FileDownloader ss = null;
		Activity currActivity = AppState.activity;
		if (currActivity != null) {
			ss = currActivity.getFileDownloader();
		}
		return ss;
	}

	/**
	 * スタックを検索する.
	 * @return 履歴
	 */
	private static BackStack findBackStack() {
		BackStack bstack = null;
		Activity activity = AppState.activity;
		if (activity != null) {
			bstack = activity.getBackStack();
		}
		return bstack;
	}

	/**
	 * スタックへ項目を積む.
	 * @param entry 項目
	 * @return 成功すればtrue
	 */
	protected static boolean pushItem(StackEntry entry) {
		// Returns false, and pushes nothing, when entry is null or no Activity or back stack is
		// available.
		boolean ret = false;
		if (entry != null) {
			BackStack bstack = findBackStack();
			if (bstack != null) {
				bstack.push(entry);
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * スタックから項目を取り除く.
	 * @param front 取り除く項目
	 */
	protected static void removeItem(StackEntry front) {
		if (front != null) {
			BackStack bstack = findBackStack();
			if (bstack != null) {
				bstack.remove(front);
			}
		}
	}
	
	/**
	 * 画面のフラグ.
	 * @return フラグ
	 */
	public final int getFlags() {
		return flags;
	}
	
	/**
	 * テクスチャが読み込み完了するまで待機する.
	 * タスクが実行できなくなった場合は読み込み完了前でも戻る.
	 *
	 * @param tex テクスチャ
	 * @return タスクがまだ実行可能なら true
	 */
	protected final boolean waitForTexture(Texture tex) {
		if (tex == null) {
			return canRun();
		}
		// Yields on each round until the texture is loaded or the task can no longer run, so the
		// caller must check the result before using the texture.
		while (canRun() && !tex.isLoaded()) {
			yieldNow();
		}
		return canRun();
	}

	/**
	 * 画面のフラグを設定する.
	 * @param flg 新しいフラグ
	 */
	public final void setFlags(int flg) {
		flags = flg;
	}
}

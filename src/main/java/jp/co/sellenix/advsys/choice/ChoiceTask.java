package jp.co.sellenix.advsys.choice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.sellenix.androidlib.screen.ScreenBase;
import jp.co.sellenix.androidlib.util.Logger;

/**
 * 選択肢基本クラス
 *
 */
public abstract class ChoiceTask extends ScreenBase {
	/**
	 * コンストラクタ
	 */
	public ChoiceTask() {
		// Created with no parent screen.
		super(null);
	}

	protected abstract void resetState();

	private List choices;		// 選択肢リスト
	private int selectedIndex;	// 選択項目のインデックス
	private int currentIndex;	// 選択項目のインデックス
	private boolean enabled;	// 有効フラグ


	{
		enabled = true;
		// -1 means nothing is selected or being processed; clearChoices restores the same values.
		selectedIndex = -1;
		currentIndex = -1;
		// Wrapped as a synchronized list so single add, get, size and clear calls are atomic;
		// iterating still needs a lock on the list.
		choices = Collections.synchronizedList(new ArrayList());
	}

	/**
	 * 選択されたインデックスを設定
	 * @param val 設定値
	 */
	public final void setSelectedIndex(int val) {
		selectedIndex = val;
	}

	/**
	 * 有効フラグ設定
	 * @param val 設定値
	 */
	public final void setEnabled(boolean val) {
		enabled = val;
	}

	/**
	 * 選択肢を追加
	 * @param text 表示テキスト
	 * @param enabled 有効フラグ
	 * @param jumpTarget ジャンプ対象ラベル
	 * @return true 成功
	 */
	public final boolean addChoice(String text, boolean enabled, int jumpTarget) {
		choices.add(new Choice(this, enabled, text, jumpTarget));
		return true;
	}

	/**
	 * 選択されたインデックスを取得
	 * @return 選択されたインデックス
	 */
	public final int waitForStop() {
		return selectedIndex;
	}

	/**
	 * 処理中のインデックスを設定
	 * @param val 設定値
	 */
	protected final void setCurrentIndex(int val) {
		currentIndex = val;
	}

	/**
	 * 処理中のインデックスを取得
	 * @return 処理中のインデックス
	 */
	public final int waitForTurn() {
		return currentIndex;
	}

	/**
	 * 状態を設定
	 * @param val 設定値
	 */
	public final void setPosition(int val) {
		super.setFlags(val);
	}

	/**
	 * 処理中のインデックスを取得
	 * @return 処理中のインデックス
	 */
	public int getIndex() {
		return currentIndex;
	}

	/**
	 * 選択肢を取得
	 * @param index
	 * @return 選択肢
	 */
	public final Choice getChoice(int index) {
		// An out-of-range index, including -1, returns null instead of throwing.
		return (index >= 0 && index < getChoiceCount()) ? (Choice)choices.get(index) : null;
	}

	@Override
	protected final void execute3() {
		Logger.debug("選択肢開始  ================");

		// Reset before the count check so a run with no choices still ends at -1.
		currentIndex = -1;

		getFlags();

		// With an empty list, resetState is not called and the end log is not written.
		if (getChoiceCount() > 0) {
			resetState();
			Logger.debug("選択肢終了  ================");
		}
	}

	/**
	 *  選択肢をクリアする
	 */
	public final void clearChoices() {
		Logger.debug("選択肢クリア  ================");

		choices.clear();
		currentIndex = -1;
		selectedIndex = -1;
	}

	/**
	 *  選択肢の数を取得する
	 */
	public final int getChoiceCount() {
		return choices.size();
	}
}

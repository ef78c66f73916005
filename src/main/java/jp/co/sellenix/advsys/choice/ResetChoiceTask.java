/*
 * Holds one ChoiceTask instance, created eagerly in a static initializer, whose resetState sets
 * the current index back to -1.
 */
package jp.co.sellenix.advsys.choice;

/**
 * 選択肢タスクの単一インスタンス
 *
 */
public final class ResetChoiceTask extends ChoiceTask {
	private static ResetChoiceTask instance;	// インスタンス


	static
	{
		instance = new ResetChoiceTask();
	}

	/**
	 * コンストラクタ
	 */
	protected ResetChoiceTask() {
	}

	/**
	 * インスタンスの取得
	 * @return このクラスのインスタンス
	 */
	public static ResetChoiceTask getInstance() {
		return instance;
	}

	@Override
	protected final void resetState() {
		setCurrentIndex(-1);
	}
}

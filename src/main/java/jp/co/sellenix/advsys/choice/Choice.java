package jp.co.sellenix.advsys.choice;

/**
 * 選択肢
 *
 */
public final class Choice {
	/**
	 * コンストラクタ
	 * @param owner 所有者
	 * @param enabled 有効フラグ
	 * @param text 表示テキスト
	 * @param jumpTarget ジャンプ対象ラベル
	 */
	public Choice(ChoiceTask owner, boolean enabled, String text, int jumpTarget) {
		this.owner = owner;
		this.enabled = enabled;
		// Null text is stored as an empty string, so text is never null right after construction.
		this.text = text != null ? text : "";
		this.jumpTarget = jumpTarget;
	}

	final ChoiceTask owner;	// 所有者
	public boolean enabled;	// 有効フラグ
	public String text;		// 表示テキスト
	public int jumpTarget;	// ジャンプ対象ラベル
}

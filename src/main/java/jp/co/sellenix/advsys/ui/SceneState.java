package jp.co.sellenix.advsys.ui;

/**
 * ゲームプレイの全体的なステートを表す列挙型。
 *
 */
public enum SceneState {

	/**
	 * ロゴ表示中
	 */
	InLogo,

	/**
	 * TITLEシーン表示中<br>
	 */
	InTitle,

	/**
	 * ADV表示中<br>
	 */
	InADV,


	/**
	 * システムメニュー表示中
	 */
	InSysMenu,

	/**
	 * TITLEシーン復帰中。
	 *
	 */
	ReturnTtile,

	/**
	 * おまけ表示中
	 */
	InOmake,

	/**
	 * 開発メニュー実行中
	 */
	InDevMenu

}

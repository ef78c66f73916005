package jp.co.sellenix.advsys.advconfig.settings;

/**
 * フォーカスの位置を表す列挙型
 *
 */
enum FocusTarget {

	/** タブフォーカス */
	FORCUS_TAB,
	/** 設定リストフォーカス */
	FORCUS_INI,
	/** アイテムフォーカス */
	FORCUS_ITEM,
	/** ドラッグフォーカス */
	FORCUS_DRACK
}

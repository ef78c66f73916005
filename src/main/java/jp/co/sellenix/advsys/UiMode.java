package jp.co.sellenix.advsys;

/**
 * ゲームモードフラグ.
 */
enum UiMode
{
	/** UIモードなし */
	NONE,
	/** ノーマルテキストモード */
	NORMAL,
	/** configモード */
	CONFIG,
	/** システムメニューモード */
	SYSMENU,
	/** バックログモード */
	BACKLOG,
	/** セーブモード */
	SAVE,
	/** ロードモード */
	LOAD,
	/** CGモード */
	CGMODE,
	/** LOAD待機モード */
	WAIT_LOAD,
	/** サスペンドモード */
	SUSPEND_LOADCANCEL,
	/** エラーダイアログ */
	ERROR_DLG,
}

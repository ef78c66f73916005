package jp.co.sellenix.advsys.advconfig.settings;

/**
 * States of the loop in runTask. Finish fades out, then ends the loop.
 */
enum Phase {
	LoadResource, //!< リソースロード
	ChangeScreen, //!< 画面遷移
	WaitInput, //!< 入力待ち
	WaitConfirmInit, //!< ダイアログ開始
	Finish //!< 終了
}

package jp.co.sellenix.advsys;

/**
 * 実行ステート定数リストです。
 *
 */
public enum RunState {
	/** 未定義状態 */
	NONE,
	
	/** 実行準備待ち */
	READY,
	
	/** ウェイト状態 */
	WAIT,
	
	/** BGMを待機中 */
	WAITBGM,
	
	/** PCM音声を待機中 */
	WAITPCM,
	
	/** ロールバック待機中 */
	WAIT_ROLLBACK,
	
	/** メッセージボックスのクローズを待機中 */
	WAITMSGCLOSE,
	
	/** テキストアニメーションの完了を待機中 */
	WAITTEXTANIME,
	
	/** ボタン入力を待機中 */
	WAITBUTTON,
	
	/** スクリプトの読み込み完了を待機中 */
	WAITLOADSCRIPT,
	
	/** BGMの読み込み完了を待機中 */
	WAITLOADBGM,
	
	/** PCM音声の読み込み完了を待機中 */
	WAITLOADPCM,

	/** ボイスの読み込み完了を待機中 */
	WAITLOADVOICE,

	/** 画面シェイクが終わるのを待機中 */
	WAITSHAKE,
	
	/** 選択肢処理中 */
	MSGSEL,
	
	/** 更新処理中 */
	UPDATE,
	
	/** フェード完了を待機中 */
	WAITFADE,
	
	/** オフスクリーンレンダリング完了を待機中 */
	WAIT_RENDER_OFFSCRENN,
	
	/** CGのフェード処理中 */
	CGFADE,
	
	/** フレームスキップ用のエフェクト処理中 */
	FRAMESKIPEFF,
	
	/** CGバッファの更新完了を待機中 */
	WAITCGBUFFUPDATE,
	
	/** CGバッファの読み込み処理中 */
	CGBUFFLOAD,
	
	/** CGバッファの更新中 */
	UPDATECGBUFF,
	
	/** システムメニュー呼び出し処理中 */
	SYSMENU,
	
	/** バックログ表示中 */
	BACKLOG,
	
	/** CG表示モード */
	CGSHOW_MODE,
	
	/** チャプターダイアログ表示処理中 */
	CHAPTERDIALOG,
	
	/** タイトル画面への復帰 */
	RET_TITLE,
	
	/** スクリプトの終端 */
	EOF,
	
	/** エラー状態 */
	ERROR;
}

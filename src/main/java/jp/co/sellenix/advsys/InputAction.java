package jp.co.sellenix.advsys;

/**
 * プレイヤーからの操作リクエスト.
 */
enum InputAction
{
	/** 次の処理へリクエストあり */
	NEXT,
	/** スキップモードリクエストあり */
	SKIP,
	/** 強制スキップモードリクエストあり */
	FORCE_SKIP,
	/** 巻き戻しモードリクエストあり */
	ROLLBACK,
	/**
	 * EnumSet keeps entries in declaration order, so reordering changes its iteration order.
	 */
	UP,
	DOWN,
	/** OKリクエストあり */
	OK;
}

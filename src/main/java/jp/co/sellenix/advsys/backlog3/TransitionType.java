package jp.co.sellenix.advsys.backlog3;

/**
 * 遷移タイプ.
 */
enum TransitionType {
	/**
	 * No transition; declared first, so its ordinal is 0.
	 */
	None,
    /** 通常遷移 */
    Normal,
    /** 終了へ遷移 */
    ToFinish,
    /** スライドイン */
    SlideIn,
    /** スライドアウト */
    SlideOut,
    /** つまみのドラッグ中 */
    DragKnob,
}

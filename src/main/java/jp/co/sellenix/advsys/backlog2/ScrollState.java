package jp.co.sellenix.advsys.backlog2;

/**
 * スクロール状態
 */
enum ScrollState {
    /**
     * Initial value only; onStep does nothing in it, and canStart leaves it.
     */
    None,
    Normal, // 通常の操作中
    ToFinish, // 処理終了
    SlideIn, // 画面の登場演出
    SlideOut, // 画面の退場演出
    DragKnob, // つまみのドラッグ中
    ;
}

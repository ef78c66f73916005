package jp.co.sellenix.androidlib;

/**
 * 描画スレッドとビューの状態を同期するためのモニタ
 *
 */
final class SyncToken {
}

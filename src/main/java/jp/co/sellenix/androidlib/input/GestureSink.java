package jp.co.sellenix.androidlib.input;

/** ゼスチャを受け取る側を表すマーカーインターフェース. */
public interface GestureSink {
	
}

/*
 * A thread that, when run, shows a long Toast on the app context reporting an audio track
 * initialization failure with the player's sample rate, format, buffer size and channel count.
 */
package jp.co.sellenix.androidlib.sound;

import android.widget.Toast;

import jp.co.sellenix.androidlib.AppState;

/**
 * オーディオトラックの初期化失敗を通知するスレッド
 */
final /* package */ class InitErrorNotifier extends Thread 
{
	final player player;
	InitErrorNotifier(player _player)
	{
		super();
		player = _player;
	}

	public final void run()
	{
		Toast.makeText(
			AppState.appContext, 
			"オーディオトラックの初期化に失敗した\n" 
			+ player.sampleRate + " ," 
			+ player.audioFormat + ","
			+ player.bufferSize + " channels" 
			+ player.channelCount, 
			Toast.LENGTH_LONG
			).show();
	}
}

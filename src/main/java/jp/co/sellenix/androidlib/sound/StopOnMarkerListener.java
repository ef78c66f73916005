/*
 * Stops an AudioTrack when it reaches its notification marker, but only if it is still playing;
 * periodic notifications are ignored.
 */
package jp.co.sellenix.androidlib.sound;

import android.media.AudioTrack;

/**
 * マーカー到達時に再生中のトラックを停止するリスナ
 */
final /* package */  class StopOnMarkerListener implements android.media.AudioTrack.OnPlaybackPositionUpdateListener
{

	final player player;
	StopOnMarkerListener(player _player){
		player = _player;
	}
	public final void onMarkerReached(AudioTrack t) 
	{
		if (t.getPlayState()==AudioTrack.PLAYSTATE_PLAYING)
		{
			t.stop();
		}
	}
	public final void onPeriodicNotification(AudioTrack t) 
	{
	}

}

/*
 * Pairs an AudioTrack with its owning player, plus an active flag that starts true and a position
 * that starts at 0.
 */
package jp.co.sellenix.androidlib.sound;

import android.media.AudioTrack;

/**
 * AudioTrackを保持しておくためのクラス
 */
final /* package */class TrackHolder 
{
	final player owner;

	AudioTrack 	track; 	// 音源を鳴らすときに使用する枠
	public boolean 	active;	// 再生中
	public long 	position; // 再生ポジション
	TrackHolder(player _owner,AudioTrack _track)
	{
		owner = _owner;
		track = _track;
		active = true;
		position = 0;
	}
		
}

package jp.co.sellenix.androidlib.sound;

/**
 * 再生位置を追跡するリスナ
 */
final /* package */ class PlaybackPositionTracker 
	implements android.media.AudioTrack.OnPlaybackPositionUpdateListener {
	
	final player owner;
	private int sampleRate = 0;
	private int channels = 0;
	private long playedFrames = 0;
	private long notifiedFrames = 0;
	public PlaybackPositionTracker(player _owner,int sr, int nch){
		owner 		= _owner;
		playedFrames 	= 0;
		notifiedFrames 	= 0;
		sampleRate 	= sr;
		channels	= nch;
	}
	public final void reset(){
		playedFrames = 0;
		notifiedFrames = 0;
	}
	public final int getPositionMs(){
		if ((sampleRate > 0) && (channels > 0)) {
			// Float division keeps fractions, e.g. 88200 frames / 44100 * 1000 = 2000 ms. A frame
			// holds every channel, so the channel count does not divide it. A zero rate or channel
			// count returns 0.
			return (int)((float)playedFrames / sampleRate * 1000);
		} else {
			return 0;
		}
	}
	public final void onMarkerReached(android.media.AudioTrack track){
		// Frames already counted by periodic notifications are removed, then the marker position
		// is added. The guard keeps the count from going negative.
		if (playedFrames >= notifiedFrames) {
			playedFrames -= notifiedFrames;
		}
		playedFrames += track.getNotificationMarkerPosition();
	}
	public final void onPeriodicNotification(android.media.AudioTrack track)
	{
		playedFrames += track.getPositionNotificationPeriod();
		notifiedFrames += track.getPositionNotificationPeriod();
	}
}

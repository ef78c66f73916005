/*
 * Stand-in (host only, not part of the app): the audio device for Robolectric. A shadow of
 * android.media.AudioTrack, registered in robolectric.properties. Robolectric's ShadowAudioTrack
 * takes byte and ByteBuffer writes but not write(short[]), which the sound player uses for its
 * 16-bit PCM. This shadow keeps everything of ShadowAudioTrack, accepts the short samples as well
 * and advances the playback position by the frames they hold. Nothing is sounded.
 */
package jp.co.sellenix.androidlib.sound;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

@Implements(AudioTrack.class)
public class AudioTrackStandIn extends ShadowAudioTrack {
	@RealObject
	private AudioTrack track;

	/** Frames taken through write(short[]). */
	private int shortFrames;

	@Implementation
	protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format,
			boolean isBlocking) {
		final int channels = Math.max(1, track.getChannelCount());
		shortFrames += sizeInShorts / channels;
		return sizeInShorts;
	}

	@Implementation
	@Override
	protected int getPlaybackHeadPosition() {
		return super.getPlaybackHeadPosition() + shortFrames;
	}
}

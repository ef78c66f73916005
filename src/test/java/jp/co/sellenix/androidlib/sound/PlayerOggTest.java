package jp.co.sellenix.androidlib.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import standin.HostRunner;

/**
 * Ogg decoding through the player and libprot. tone_stereo.ogg was made with oggenc from 11025
 * frames of 16-bit stereo PCM at 22050 Hz (0.5 s of two sine tones).
 */
@RunWith(HostRunner.class)
public class PlayerOggTest {
	private static final int FRAMES = 11025;

	private static byte[] readOgg() throws Exception {
		final InputStream in = PlayerOggTest.class.getResourceAsStream("tone_stereo.ogg");
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final byte[] chunk = new byte[4096];
		int n;
		while ((n = in.read(chunk)) > 0) {
			out.write(chunk, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	@Test
	public void oneShotDecodesTheWholeSoundIntoPcm() throws Exception {
		final byte[] ogg = readOgg();
		// The sound sits inside a larger shared buffer, as in AudioManager's regions.
		final int offset = 700;
		final ByteBuffer buffer = ByteBuffer.allocateDirect(offset + ogg.length + 300);
		buffer.position(offset);
		buffer.put(ogg);
		buffer.position(offset);

		final player p = new player(2);
		// AudioManager.loadOneShot passes the length, then the offset.
		assertTrue(p.playBuffer(buffer, ogg.length, offset));
		assertEquals(FRAMES, p.oggInfo[1]);
		assertEquals(22050, p.oggInfo[2]);
		assertEquals(2, p.oggInfo[3]);
		// Interleaved shorts: two per frame.
		assertEquals(FRAMES * 2, p.bytesWritten);
		assertEquals(500, p.getDuration());
		// The audio device took every frame.
		assertEquals(FRAMES, p.primaryTrack.getPlaybackHeadPosition());
		p.release();
	}

	@Test
	public void streamingLoopWrapsAndKeepsPlaying() throws Exception {
		final byte[] ogg = readOgg();
		final ByteBuffer buffer = ByteBuffer.allocateDirect(ogg.length);
		buffer.put(ogg);
		buffer.position(0);

		final player p = new player(1);
		assertTrue(p.playLoopRange(buffer, ogg.length, 0, 1000, 5000, 0));
		// The loop (frames 1000..5000) never ends, so the track gets far more than the sound holds.
		final long deadline = System.currentTimeMillis() + 5000;
		while (p.primaryTrack.getPlaybackHeadPosition() < FRAMES * 3 && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
		}
		assertTrue(p.primaryTrack.getPlaybackHeadPosition() >= FRAMES * 3);
		assertTrue(p.isPlaying());
		p.release();
	}
}

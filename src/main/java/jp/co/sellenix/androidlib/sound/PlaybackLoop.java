/*
 * Runs a player's playback thread: it idles in 33 ms steps until player.state becomes 3, then
 * decodes Ogg frames from memBuffer or sourceBuffer into pcmBuffer and writes them to
 * primaryTrack, applying fades as it goes. Playback starts after the first frame is written, with
 * a PlaybackPositionTracker attached to count played frames. When decoding ends it closes the
 * decoder and, unless stopped, waits for the track to play out before stopping it and setting
 * state to 0. The whole cycle repeats until player.stopping is set; stopRequested ends only the
 * current playback.
 */
package jp.co.sellenix.androidlib.sound;

import java.util.concurrent.TimeUnit;

/**
 * オーディオ再生スレッドの処理
 */
final /* package */ class PlaybackLoop implements Runnable 
{

	final player player;
	PlaybackLoop(player _owner)
	{
		player = _owner;
	}

	public final void run() 
	{
		Thread.currentThread().getId();
			while(!player.stopping )
			{
				// オーディオ再生　スレッド
				while(!player.stopping )
				{
					// まず待機する、（再生要求がある場合はここを抜ける)
					try {
						Thread.sleep(33);
						Thread.yield();
					} catch (InterruptedException e) {
						// An interrupt only prints and the loop carries on; stopping is the only
						// way out.
						System.out.println("Exception " + e);
					}

					// Under volumeLock, a track that is not asked to play (state other than 3) and
					// not already stopped is stopped and flushed, so it stays silent while idle.
					synchronized ( player.volumeLock )
					{
						
						if ( player.primaryTrack != null && player.primaryTrack.getState() == android.media.AudioTrack.STATE_INITIALIZED )
						{
							// 再生要求があればループを抜けて再生に移る
							if (player.state == 3)
								break;
							if (player.primaryTrack.getPlayState() != android.media.AudioTrack.PLAYSTATE_STOPPED)
							{
								// 停止させる。
								player.primaryTrack.stop();
								player.primaryTrack.flush();
							}
						}
					}
					// A stop request while idle resets state to 0 and releases the decoder.
					if ( player.stopRequested )
					{
						player.state = 0;
						player.releaseDecoder(); // release decoder resources
					}
				}
				if ( !player.stopping )
				{
					boolean firstRun = true;
					PlaybackPositionTracker currentTracker = null;
					while(!player.stopRequested && !player.stopping)
					{
						int numBytesRead = 0;
						// memBuffer takes priority over sourceBuffer; a read of 0 or less, or
						// neither source set, ends the decode loop.
						if ( player.memBuffer != null )
							numBytesRead = player.readOggFrame(player.workMemory, player.pcmBuffer, player.oggInfo, player.memBuffer);
						else if ( player.sourceBuffer != null )
							numBytesRead = player.readOggFrameFromByteBuffer(player.workMemory, player.pcmBuffer, player.oggInfo, player.sourceBuffer);
						if ( numBytesRead <= 0 )
							break;

						// デコードしたPCMを書き込む
			        	int res = player.primaryTrack.write(player.pcmBuffer, 0, numBytesRead);
			        	// A short write is retried every 16 ms from the unwritten offset until the
			        	// frame is fully written or a stop arrives.
			        	int offset = res > 0 ? res : 0;
			        	// 書き込みきれなかった残りは、一時停止中でなければ再度書き込む
			        	if(res < numBytesRead){
			        		while(!player.stopRequested && !player.stopping){
								try {
									Thread.sleep(16);
								} catch (InterruptedException e) {
								}
			        			// While state is 2 no write is attempted, so the rest of the frame
			        			// waits until state changes.
			        			if (player.state == 2)
			        			{
			        				continue;
			        			}
					            res = player.primaryTrack.write(player.pcmBuffer, offset, numBytesRead - offset);
			        			if(res > 0){
					                offset += res;
					                if ( offset == numBytesRead )
					                	break;
			        			}
			        		}
			        	}
			        	
			        	// 書き込み量の更新とフェードの音量操作
			        	player.bytesWritten += numBytesRead;
			        	player.bufferedCount = player.oggInfo[4];
			        	if ( player.fadeStartTime != 0 )
			        	{
		        			// Progress is elapsed time over fadeDuration, clamped at 1, and the
		        			// volume moves linearly: start 100, target 0 and half the time gone
		        			// give 50, so a leftVolume of 255 reaches the track as 0.5.
		        			float duration = (float) (System.currentTimeMillis() - player.fadeStartTime);
		        			float fadeTime = duration / player.fadeDuration;
		        			if ( fadeTime >= 1 )
		        			{
		        				fadeTime = 1.0f;
		        				player.disableFade();
		        				// When the fade completes with fading set, the track is silenced
		        				// and stopped, completeFadeOut runs and the decode loop ends.
		        				if ( player.fading )
		        				{
		        					player.primaryTrack.setStereoVolume(0, 0);
		        					player.primaryTrack.stop();
		        					player.completeFadeOut();
		        					break;
		        				}
		        			}
		        			player.currentVolume = (int) ((player.fadeTargetVolume - player.fadeStartVolume) * fadeTime + player.fadeStartVolume);
		        			float fVolume = player.currentVolume / 100.0f;
		            		player.primaryTrack.setStereoVolume(player.leftVolume / 255.0f * fVolume, player.rightVolume / 255.0f * fVolume);
			        	}
				        // 再生フェーズに移る
				        if ( firstRun )
				        {
				        	// The tracker and play() come after the first write, so the track
				        	// starts with data queued; the tracker uses the track's own rate and
				        	// channel count.
				        	firstRun = false;
				            currentTracker = new PlaybackPositionTracker(player,player.primaryTrack.getPlaybackRate(), player.primaryTrack.getChannelCount());
				            currentTracker.reset();
				            player.primaryTrack.setPlaybackPositionUpdateListener(currentTracker);

				            if ( player.primaryTrack.getPlayState() != android.media.AudioTrack.PLAYSTATE_PLAYING )
								player.primaryTrack.play();
				            player.state = 1;
				            player.playStartTime = System.currentTimeMillis();
				            player.updateMarkerInterval();
				        }
					}

					// デコーダを閉じる
					if ( player.memBuffer != null )
						player.OggMemClose(player.workMemory);
					else if ( player.sourceBuffer != null )
						player.OggByteBufClose(player.workMemory);

					// 停止リクエストがなければ、再生し切るまで待機する
					if(!player.stopRequested && !player.stopping && 
							player.primaryTrack != null && currentTracker != null && player.primaryTrack.getPlayState() == android.media.AudioTrack.PLAYSTATE_PLAYING){
						// Waits in 16 ms steps while the tracker is below dur and getPosition
						// below twice dur; the last test binds only when dur is at least 30000, so
						// dur 10000 waits until tracker 10000 or getPosition 20000, and dur 40000
						// until tracker or getPosition reaches 40000.
						int dur = player.getDuration();
						while(!player.stopRequested && !player.stopping && 
							currentTracker.getPositionMs() < dur && 
							player.getPosition() < dur * 2 &&
							(30000 > dur || player.getPosition() < dur)){
							try {
								TimeUnit.MILLISECONDS.sleep(16);
							} catch (InterruptedException e) {
							}
			        	}
					}

					// The listener is detached before the stop, and state returns to 0 before the
					// idle loop begins again.
					player.primaryTrack.setPlaybackPositionUpdateListener(null);
					player.primaryTrack.stop(); 
					player.state = 0;
				}
			}
	}
}

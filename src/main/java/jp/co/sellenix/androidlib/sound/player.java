/*
 * Plays Ogg sound data through Android AudioTrack, decoding it with native methods, in one of two
 * modes fixed at construction. In mode 1, playLoopRange opens a looping decoder, builds one
 * streaming track and starts a PlaybackLoop thread on the player; the volatile state field,
 * stopRequested and stopping coordinate that thread with stop() and release(). In mode 2,
 * playBuffer decodes the whole sound once into two static tracks, and resume() starts them in turn
 * so a new start can overlap the previous one. Volume is kept as 0..255 per channel, and fades
 * scale it by a 0..100 level that updateFade recomputes from the clock. Calls go: construct,
 * playLoopRange (or playBuffer then resume), then pause, resume, fadeOut or stop, and release
 * last.
 */
package jp.co.sellenix.androidlib.sound;

import android.media.AudioFormat;
import android.media.AudioTrack;

import java.nio.ByteBuffer;

import jp.co.sellenix.androidlib.AppState;

public class player {

    int audioFormat;
    int bufferSize;
    int channelCount;
    int sampleRate;
    private final int channels;
    private final boolean looping;
    private int mode;
    private int setupType;
    /**
     * Playback phase, one of the five constants below; volatile because stop() polls it in a loop,
     * waiting for another thread to set it back to idle.
     */
    public volatile int state;

    AudioTrack primaryTrack;
    private Object threadLock;
    private Thread playThread;
    private AudioTrack secondaryTrack;

    /**
     * Clock time in milliseconds when the running fade began; 0 means no fade is running, which
     * startFade, updateFade and the isFading methods test.
     */
    long fadeStartTime;
    /**
     * Fade levels use a 0..100 scale and multiply the 0..255 channel volumes rather than replacing
     * them.
     */
    int fadeStartVolume;
    int fadeTargetVolume;
    int fadeDuration;

    /**
     * When true, the running fade ends by muting and stopping playback instead of holding its
     * target level.
     */
    boolean fading;

    /**
     * Moved forward by each pause so getPosition leaves paused time out; 0 means playback has not
     * started.
     */
    long playStartTime;
    long pauseTime;


    private int sampleOffset;
    /**
     * Filled by the native open calls; this class reads index 1 as the sample count, 2 as the
     * sample rate and 3 as the channel count.
     */
    int[] oggInfo;
    /**
     * Scratch chunk of 2048 shorts that each decode call fills before the data is copied onward.
     */
    short[] pcmBuffer;
    private int totalSamples;
    int rightVolume;
    int leftVolume;

    private boolean prepared;
    private boolean loaded;
    int bytesWritten;
    int bufferedCount;

    private native void OggInit();
    private native int OggGetWorkMemorySize();
    private native boolean OggByteBufOpenLoopRange(byte[] work, int[] info, ByteBuffer source, int offset, int length, int loopStart, int loopEnd);
    private native boolean OggMemOpenLoopRange(byte[] work, int[] info, byte[] source, int offset, int length, int loopStart, int loopEnd);
    private native boolean OggByteBufOpenLoopLength(byte[] work, int[] info, ByteBuffer source, int offset, int length, int loopStart, int loopLength);
    private native boolean OggMemOpenLoopLength(byte[] work, int[] info, byte[] source, int offset, int length, int loopStart, int loopLength);
    private native boolean OggByteBufOpen(byte[] work, int[] info, ByteBuffer source, int offset, int length);
    private native boolean OggMemOpen(byte[] work, int[] info, byte[] source, int offset, int length);

    final native void OggByteBufClose(byte[] work);

    final native int OggByteBufGetData(byte[] work, short[] out, int outOffset, int[] info, ByteBuffer source);

    final native void OggMemClose(byte[] work);

    final native int OggMemGetData(byte[] work, short[] out, int outOffset, int[] info, byte[] source);

    private static boolean oggInitialized = false;

    byte[] memBuffer;
    ByteBuffer sourceBuffer;
    /**
     * Native decoder state, sized by the library in the constructor and passed to every open,
     * decode and close call.
     */
    byte[] workMemory;
    /**
     * Two holders for mode 2's static tracks; trackIndex picks the one resume() starts next and
     * flips between 0 and 1.
     */
    private TrackHolder[] tracks;
    private int trackIndex;

    private final int stateIdle = 0;
    private final int statePlaying = 1;
    private final int statePaused = 2;
    private final int stateLooping = 3;
    private final int stateEnded = 4;

    /**
     * Raised by release() while it joins the playback thread and lowered once the join returns.
     */
    volatile boolean stopping;

    public player(int playMode) {
		looping = false;
		channels = 1;
		this.sampleRate = 44100;
		this.channelCount = 3;
        bufferSize = 0;
		this.audioFormat = AudioFormat.ENCODING_PCM_16BIT;
		mode = 0;
		state = stateIdle;
		primaryTrack = null;
		threadLock = new Object();
		playThread= null;
		volumeLock = new Object();
		stopRequested = false;
		secondaryTrack = null;
		oggInfo = new int[16];
		rightVolume = 255;
		leftVolume = 255;
		playStartTime = 0;
		pauseTime = 0;
		totalSamples = 0;
		sampleOffset = 0;
		bytesWritten = 0;
		bufferedCount = 0;
		prepared = false;
		loaded = false;
		pcmBuffer = new short[2048];
		memBuffer = null;
		sourceBuffer = null;
		workMemory = null;
		tracks=new TrackHolder[2];
		fadeStartTime = 0;
		setupType = 0;
		trackIndex = 0;
        // The static flag makes OggInit run once per process, before the first work memory size is
        // requested.
        if (!oggInitialized) {
            OggInit();
            oggInitialized = true;
        }
        mode = playMode;
        bufferSize = 0;
        stopping = false;
        workMemory = new byte[OggGetWorkMemorySize()];
        // The mode is checked last, so an invalid mode still runs native initialisation and
        // allocates work memory before the exception.
        if (mode != 1 && mode != 2) {
            throw new IllegalArgumentException("sound: mode err");
        }
    }

	// Clamps both channels to 0..255 and applies them to the tracks.
	private void applyVolume(int left, int right) {
		if (left < 0) {
			left = 0;
		}
		if (left > 255) {
			left = 255;
		}
		if (right < 0) {
			right = 0;
		}
		if (right > 255) {
			right = 255;
		}
		// Clamped values are applied as gains, e.g. 128 becomes 128/255, about 0.502; 300 is
		// stored as 255, and later resume and fade steps reuse these stored values.
		if (primaryTrack != null) {
			primaryTrack.setStereoVolume((float) left / 255.0F, (float) right / 255.0F);
		}
        if (secondaryTrack != null) {
            secondaryTrack.setStereoVolume((float) left / 255.0F, (float) right / 255.0F);
        }
        rightVolume = right;
        leftVolume = left;
    }

    /**
     * Replaces any existing tracks with ones built for the given rate, channel count and mode,
     * then reapplies the stored volume; sampleCount is the value read from oggInfo[1].
     */
    private void setupTrack(int sampleRate, int channels, int playMode, int sampleCount) {
        this.sampleRate = sampleRate;
        this.channelCount = channels;

        // Old tracks are stopped and released under volumeLock, the lock updateFade holds while
        // changing volume, so a fade step cannot touch a track mid-release.
        if (primaryTrack != null) {
            synchronized (volumeLock) {
                int playState = primaryTrack.getPlayState();
                if (playState != AudioTrack.PLAYSTATE_STOPPED) {
                    primaryTrack.stop();
                }
                primaryTrack.release();
                primaryTrack = null;
            }
        }
        if (secondaryTrack != null) {
            synchronized (volumeLock) {
                if (secondaryTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                    secondaryTrack.stop();
                }
                secondaryTrack.release();
                secondaryTrack = null;
            }
        }
        int channelConfig = channels != 1 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        if (playMode == 1) {
            // Streaming track: buffer capped at one second of audio
            int minBufferSize = AudioTrack.getMinBufferSize(this.sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
            // Example: 44100 Hz stereo with 100000 samples gives 200000 bytes, over the one-second
            // cap of 176400, so bufferSize becomes 176400 (already a multiple of 4), then is
            // raised to the platform minimum if that is larger.
            int sizeTemp = sampleCount * 2 * channels / 2;
            int maxBufferSize = (this.sampleRate * channels * 1) * 2;
            if (sizeTemp > maxBufferSize) {
                sizeTemp = maxBufferSize;
            }
            bufferSize = (sizeTemp / 4) * 4;
            if (bufferSize < minBufferSize) {
                bufferSize = minBufferSize;
            }
            synchronized (volumeLock) {
                primaryTrack = new AudioTrack(android.media.AudioManager.STREAM_MUSIC, this.sampleRate, channelConfig, audioFormat, bufferSize, AudioTrack.MODE_STREAM);
                // An uninitialised track is still kept; in debug mode an InitErrorNotifier is
                // posted to the app's message handler.
                if (primaryTrack.getState() == AudioTrack.STATE_UNINITIALIZED && AppState.debugMode) {
                    AppState.messageHandler.post(new InitErrorNotifier(this));
                }
                primaryTrack.setNotificationMarkerPosition(bufferSize);
                primaryTrack.setPositionNotificationPeriod(1024);
            }
        } else if (playMode == 2) {
            // Static tracks: two copies of the whole sample, used alternately
            bufferSize = channels * sampleCount * 2;
            int minBufferSize = AudioTrack.getMinBufferSize(this.sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
            if (bufferSize < minBufferSize) {
                bufferSize = minBufferSize;
            }
            // If any track fails to initialise, it and every track built before it are released,
            // the holders are cleared and the method returns with primaryTrack and secondaryTrack
            // null, which playBuffer checks.
            int i = 0;
            int arrayLength = tracks.length;
            while (true) {
                if (i >= arrayLength) {
                    break;
                }
                AudioTrack track = new AudioTrack(android.media.AudioManager.STREAM_MUSIC, this.sampleRate, channelConfig, audioFormat, bufferSize, AudioTrack.MODE_STATIC);
                if (track.getState() != AudioTrack.STATE_UNINITIALIZED) {
                    track.setPlaybackPositionUpdateListener(new StopOnMarkerListener(this));
                    track.setNotificationMarkerPosition(bufferSize);
                    tracks[i] = new TrackHolder(this, track);
                    i++;
                } else {
                    track.release();
                    for (int j = 0; j < arrayLength; j++) {
                        if (j < i) {
                            tracks[j].track.release();
                        }
                        tracks[j] = null;
                    }
                    return;
                }
            }
            primaryTrack = tracks[0].track;
            secondaryTrack = tracks[1].track;
        }
        // The early return above skips both this and the volume reapply, so setupType changes only
        // once the tracks exist.
        setupType = playMode;
        applyVolume(leftVolume, rightVolume);
    }
    Object volumeLock;
    volatile boolean stopRequested;

    /**
     * Fades start only while playing or looping; a startVolume of -1 continues from the level
     * updateFade last reached (100 if no fade runs), so a fade-out that interrupts a fade-in at 40
     * starts from 40 instead of jumping.
     */
    private void startFade(int startVolume, int targetVolume, int duration, boolean stopAfter) {
        if (state == statePlaying || state == stateLooping) {
            if (startVolume == -1) {
                if (fadeStartTime != 0) {
                    fadeStartVolume = currentVolume;
                } else {
                    fadeStartVolume = 100;
                }
            } else {
                fadeStartVolume = startVolume;
            }
            fadeStartTime = System.currentTimeMillis();
            fadeTargetVolume = targetVolume;
            fadeDuration = duration;
            fading = stopAfter;
        }
    }

    /**
     * Decodes into the static tracks without starting them, passing 0 as the length to playBuffer.
     */
    private boolean loadBuffer(ByteBuffer byteBuffer, int offset) {
        return playBuffer(byteBuffer, offset, 0);
    }

    /**
     * Stops playback, then joins the playback thread under threadLock before releasing the tracks;
     * each track's position listener is detached before its release.
     */
    public final void release() {
		stop();
		synchronized(threadLock) {
			if(playThread!=null) {
				stopping=true;
				try {
					playThread.join();
				} catch(Exception e) {
					System.out.println("Error:"+e);
				}
			}
			playThread=null;
			stopping=false;
		}
        if (primaryTrack != null) {
            int playState = primaryTrack.getPlayState();
            if (playState != AudioTrack.PLAYSTATE_STOPPED) {
                primaryTrack.stop();
            }
            primaryTrack.setPlaybackPositionUpdateListener(null);
            primaryTrack.release();
            primaryTrack = null;
        }
        if (secondaryTrack != null) {
            int playState2 = secondaryTrack.getPlayState();
            if (playState2 != AudioTrack.PLAYSTATE_STOPPED) {
                secondaryTrack.stop();
            }
            secondaryTrack.setPlaybackPositionUpdateListener(null);
            secondaryTrack.release();
            secondaryTrack = null;
        }
        tracks[0] = null;
        tracks[1] = null;
        prepared = false;
        loaded = false;
    }

	public final void setVolume(int vol) {
		applyVolume(vol, vol);
	}

	/**
	 * In mode 2, decodes the whole sound into both static tracks without starting them, leaving
	 * that to resume(); returns false in mode 1, when the source won't open, or when track setup
	 * fails.
	 */
	public final boolean playBuffer(ByteBuffer sound, int pos, int len) {
        boolean result = false;
        if (mode == 2) {
            if (OggByteBufOpen(workMemory, oggInfo, sound, pos, len)) {
                int i;
                totalSamples = oggInfo[1];
                setupTrack(oggInfo[2], oggInfo[3], mode, totalSamples);
                if (primaryTrack == null || secondaryTrack == null) {
                    OggByteBufClose(workMemory);
                    prepared = false;
                    return false;
                }
                // Sized as samples times channels plus 4 shorts, e.g. 1000 stereo samples give
                // 2004 shorts.
                short[] buf = new short[(((totalSamples * oggInfo[3]) + 4))];
                // Each call decodes into pcmBuffer and the chunk is appended at offset i, until
                // the decoder returns 0.
                int decodedSamples = OggByteBufGetData(workMemory, pcmBuffer, 0, oggInfo, sound);
                System.arraycopy(pcmBuffer, 0, buf, 0, decodedSamples);
                i = decodedSamples;
                while (decodedSamples != 0) {
                    decodedSamples = OggByteBufGetData(workMemory, pcmBuffer, 0, oggInfo, sound);
                    System.arraycopy(pcmBuffer, 0, buf, i, decodedSamples);
                    i += decodedSamples;
                }
                // Both tracks get the same data so either can be started; bytesWritten holds the
                // count of shorts, not bytes.
                primaryTrack.write(buf, 0, i);
                secondaryTrack.write(buf, 0, i);
                bytesWritten=i;
                OggByteBufClose(workMemory);
                prepared = true;
                loaded = true;
                // Marks the data as fresh, so the first resume() on each track plays without
                // rewinding.
                for (i = 0; i < tracks.length; i++) {
                    tracks[i].active = true;
                }
                result = true;
            } else {
                prepared = false;
            }
        }
        return result;
    }

    /**
     * In mode 1, opens a looping decoder and streams it through the playback thread; in mode 2,
     * loads the sound once if needed and starts the next static track, ignoring the loop and fade
     * arguments.
     */
    public final boolean playLoopRange(ByteBuffer sound, int pos, int len, int loopStart, int loopEnd, int fadeIn) {
        // Stopping first brings the thread to idle before its track is rebuilt and the counters
        // reset.
        stop();
        sampleOffset = 0;
        bytesWritten = 0;
        playStartTime = 0;
        pauseTime = 0;
        totalSamples = 0;
        fading = false;
        boolean result = false;
        if (mode == 1) {
            if (OggByteBufOpenLoopRange(workMemory, oggInfo, sound, pos, len, loopStart, loopEnd)) {
                // Source, track and state change under threadLock, which updateFade and release
                // also take.
                synchronized(threadLock) {
                    sourceBuffer = sound;
                    setupTrack(oggInfo[2], oggInfo[3], mode, oggInfo[1]);
                    totalSamples = oggInfo[1];
                    state = stateLooping;
                    // A positive fadeIn fades from 0 to 100 over that many milliseconds, starting
                    // muted; a negative value starts muted with no fade, leaving silence until
                    // setVolume; 0 plays at the stored volume.
                    if (fadeIn != 0) {
                        if (fadeIn > 0) {
                            startFade(0, 100, fadeIn, false);
                        }
                        primaryTrack.setStereoVolume(0.0f, 0.0f);
                    } else {
                        primaryTrack.setStereoVolume(((float) leftVolume) / 255.0f, ((float) rightVolume) / 255.0f);
                    }
                    // One thread serves successive playbacks: it is created when none exists, and
                    // release() joins it.
                    if(playThread==null) {
                        playThread = new Thread(new PlaybackLoop(this));
                        playThread.start();
                    }
                    result=true;
                }
            }
        } else {
            if (!prepared) {
                if (!loadBuffer(sound, pos)) {
                    return result;
                }
                prepared = true;
            }
            result = resume();
        }
        return result;
    }

    /**
     * A non-positive duration stops at once; otherwise the level fades from where it is to 0, and
     * updateFade stops playback when the fade ends.
     */
    public final void fadeOut(int fadeOut) {
		if(state==statePlaying||state==stateLooping) {
			if(fadeOut<=0) {
				stop();
			} else {
				startFade(-1,0,fadeOut,true);
			}
		}
	}

	public final boolean resume() {
		boolean flag = false;
        if (mode == 2) {
            TrackHolder currentTrack;
            // Example: the first call starts track 0, the second track 1 and the third track 0
            // again, so a new start can overlap the previous sound.
            currentTrack = tracks[trackIndex];
            if (currentTrack != null) {
                trackIndex = trackIndex ^ 1;
                // An inactive track has played before, so it is stopped if still sounding and its
                // static data is reloaded to rewind it; fresh data from playBuffer skips this.
                if (!currentTrack.active) {
                    if (currentTrack.track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                        currentTrack.track.stop();
                    }
                    if (currentTrack.track.getPlayState() == AudioTrack.PLAYSTATE_STOPPED) {
                        currentTrack.track.reloadStaticData();
                    }
                }
                currentTrack.active = false;
                playStartTime = System.currentTimeMillis();
                pauseTime = 0;
                currentTrack.position = playStartTime;
                currentTrack.track.setStereoVolume(((float) leftVolume) / 255.0f, ((float) rightVolume) / 255.0f);
                currentTrack.track.play();
                flag = true;
            }
        } else if (playThread != null && (primaryTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED || state == statePaused)) {
            primaryTrack.setStereoVolume(((float) leftVolume) / 255.0f, ((float) rightVolume) / 255.0f);
            primaryTrack.play();
            // Example: started at 1000 ms, paused at 4000 and resumed at 6000 gives playStartTime
            // 3000, so at 7000 getPosition reports 4000.
            playStartTime += System.currentTimeMillis() - pauseTime;
            state = statePlaying;
            flag = true;
        }
        return flag;
    }

	/**
	 * Mode 2 stops every playing or paused static track. Mode 1 asks the playback thread to
	 * finish, blocks until state is idle, then stops and flushes the track; the result is always
	 * true.
	 */
	public final boolean stop() {
		boolean result = true;
        if (mode == 2) {
            int i = 0;
            int arrayLength = tracks.length;
            while (i < arrayLength) {
                TrackHolder currentTrack = tracks[i];
                if (currentTrack != null) {
                    // This local shadows the state field and holds the track's play state.
                    int state = currentTrack.track.getPlayState();
                    if (state == AudioTrack.PLAYSTATE_PLAYING || state == AudioTrack.PLAYSTATE_PAUSED) {
                        currentTrack.track.stop();
                    }
                }
                i++;
            }
        } else if (playThread != null) {
        	if ( state == stateIdle) {
				fadeStartTime =0;
			} else {
				if( state == statePaused) {
					// A paused track is muted and flushed so queued audio does not sound while
					// playback winds down.
					primaryTrack.setStereoVolume(0.0f,0.0f);
					primaryTrack.flush();
				}
				stopRequested=true;
				// Wait for the playback thread to reach the idle state
				do {
					try {
						// Polls every 16 ms with no timeout, so a call from the thread that is
						// meant to set state back to idle would never return.
						Thread.sleep(16);
						Thread.yield();
					} catch (Exception e) {
						System.out.println("sleep: exception " + e.getMessage());
					}
				} while (state != stateIdle);

				primaryTrack.stop();
				primaryTrack.flush();
				fadeStartTime = 0;
				fading = false;
				stopRequested=false;
			}
        }
        return result;
    }

	public final boolean isPlaying() {
		boolean playing = false;

		// Looping counts as playing.
		if( state == statePlaying || state == stateLooping) {
			playing = true;
		}
		return playing;
	}

	public final boolean pause() {
		boolean success = false;
        // Pauses when state says playing or the track itself reports playing, which also covers
        // the looping state.
        if (mode == 1 && playThread != null && primaryTrack != null) {
            int primaryState = primaryTrack.getPlayState();
            if (state == statePlaying || primaryState == AudioTrack.PLAYSTATE_PLAYING) {
                pauseTime = System.currentTimeMillis();
                primaryTrack.pause();
                state = statePaused;
                success = true;
            }
        }
		return success;
	}

	public final boolean isReady() {
		boolean flag;
        // Mode 2 needs both static tracks; mode 1 needs a primary track, which may still be
        // uninitialised.
        if (mode == 2) {
            if (primaryTrack == null || secondaryTrack == null) {
                flag = false;
            } else {
                flag = true;
            }
        } else if (primaryTrack == null) {
            flag = false;
        } else {
            flag = true;
        }
		return flag;
	}

	// Playback position in milliseconds
	public final int getPosition() {
		int ret = 0;
        // Mode 2, an unstarted player, and the looping or idle states report 0; while paused, the
        // position freezes at the pause time.
        if (mode != 2 && playStartTime != 0) {
            if (state == statePaused) {
                ret = (int) (pauseTime - playStartTime);
            } else if (state == statePlaying) {
                ret = (int) (System.currentTimeMillis() - playStartTime);
            }
        }
		return ret;
	}

	// Duration in milliseconds
	public final int getDuration() {
		// Long arithmetic keeps totalSamples times 1000 from overflowing int; 88200 samples at
		// 44100 Hz give 2000 ms.
		return (int)(((long)totalSamples*1000L)/(long)sampleRate);
	}

	/**
	 * Last fade level computed by updateFade, 0..100, which startFade reads to continue from it.
	 */
	int currentVolume;

	/**
	 * Meant to be called repeatedly; it does nothing without a track, a playback thread or a
	 * running fade, and it takes threadLock before volumeLock, the same order playLoopRange and
	 * setupTrack use.
	 */
	public final void updateFade() {
		if(primaryTrack!=null) {
			synchronized(threadLock) {
				if(playThread!=null) {
					if(fadeStartTime!=0) {
						// Example: a fade from 0 to 100 over 2000 ms, checked 500 ms in, gives
						// progress 0.25 and level 25, so a left volume of 255 becomes a gain of
						// 0.25.
						float progress=(System.currentTimeMillis()-fadeStartTime)/(float)fadeDuration;
						synchronized(volumeLock) {
							if(progress>=1.0f) {
								progress=1.0f;
								fadeStartTime=0;
								// A fade flagged to stop mutes and calls stop(), which waits for
								// state to become idle, so updateFade must not run on the thread
								// that sets it.
								if(fading) {
									primaryTrack.setStereoVolume(0.0f,0.0f);
									stop();
									fading=false;
									return;
								}
							}
							currentVolume=(int)(fadeStartVolume+progress*(fadeTargetVolume-fadeStartVolume));
							float vol=currentVolume/100.0f;
							primaryTrack.setStereoVolume(((float)leftVolume/255.0f)*vol,((float)rightVolume/255.0f)*vol);
						}
					}
				}
			}
		}
	}

	public final boolean isFadingIn() {
		boolean result = false;
        // A running fade that is not flagged to stop counts as a fade-in, but the looping state
        // reports false.
        if (state != statePlaying) {
            return result;
        }
            if (!(fadeStartTime == 0 || fading)) {
            result = true;
        }
        return result;
    }

	public final boolean isFadingOut() {
		boolean result = false;
		if( state == statePlaying && fadeStartTime != 0 && fading) {
			result = true;
		}
		return result;
	}

	/**
	 * Decodes the next chunk of the memory source into pcm from its start.
	 * @return the number of shorts written, 0 at the end
	 */
	final int readOggFrame(byte[] work, short[] pcm, int[] info, byte[] mem) {
		return OggMemGetData(work, pcm, 0, info, mem);
	}

	/**
	 * Decodes the next chunk of the direct buffer source into pcm from its start.
	 * @return the number of shorts written, 0 at the end
	 */
	final int readOggFrameFromByteBuffer(byte[] work, short[] pcm, int[] info, ByteBuffer src) {
		return OggByteBufGetData(work, pcm, 0, info, src);
	}

	// Frees the decoder opened on the current source; closing twice is harmless.
	final void releaseDecoder() {
		// Closes with the call that matches the source: the byte array call when memBuffer is set,
		// otherwise the ByteBuffer call.
		if (memBuffer != null) {
			OggMemClose(workMemory);
		} else {
			OggByteBufClose(workMemory);
		}
	}

	// Ends the running fade; the volume stays where it is.
	final void disableFade() {
		fadeStartTime = 0;
	}

	// Called by the playback thread after it has muted and stopped the track at the end of a
	// fade-out (stop() cannot be called from that thread, it waits for the thread itself).
	final void completeFadeOut() {
		fading = false;
	}

	// Re-arms the position notifications for the tracker of a new playback: the marker at the
	// last frame of the sound (setupTrack set it in bytes) and a period of 1024 frames.
	final void updateMarkerInterval() {
		primaryTrack.setNotificationMarkerPosition(totalSamples);
		primaryTrack.setPositionNotificationPeriod(1024);
	}

    static  {
        // The native library loads when the class initialises, before any constructor can call
        // OggInit or another native method.
        System.loadLibrary("prot");
    }

}

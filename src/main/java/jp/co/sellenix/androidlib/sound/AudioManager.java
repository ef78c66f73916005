/*
 * Manages BGM, two sound-effect slots, a one-shot and a voice track that all share one direct
 * ByteBuffer split into fixed regions. configure must run first: it releases any earlier players,
 * allocates the buffer and the 1024-byte decodeBuffer, lays out the regions and creates the
 * players, and most other methods dereference these. Each load stops the matching player, copies
 * the whole asset file into its region through loadFileIntoBuffer, zeroes up to 0x1000 bytes after
 * the data and records the length. Play calls then hand the region's buffer, length and offset to
 * the player. The length fields and stored file names are the only record of what each region
 * holds, and a length of 0 means nothing usable is loaded.
 */
package jp.co.sellenix.androidlib.sound;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.io.FileLoader;
import jp.co.sellenix.androidlib.util.Crc32;
import jp.co.sellenix.androidlib.util.Logger;

/**
 * BGM・SE・ワンショット・ボイスのバッファとプレイヤーを管理するサウンドマネージャ
 */
public final class AudioManager 
{
	/**
	 * Indices into regions, and the region IDs taken by the slot methods; only REGION_SE and
	 * REGION_SE2 map to sePlayers, the others have their own players.
	 */
	static final int REGION_COUNT 		=	5;
	static final int REGION_BGM			=	0;
	static final int REGION_SE			=	1;
	static final int REGION_SE2			=	2;
	static final int REGION_ONESHOT		=	3;
	static final int REGION_VOICE		=	4;
	// キューリスト
	private Map cueMap = null;
	// バッファ管理

	private ByteBuffer directBuffer = null;

	/**
	 * Bytes of valid data in each region as returned by loadFileIntoBuffer; 0 means the last load
	 * failed or nothing was loaded.
	 */
	private int			bgmLength 		= 0;
	/**
	 * Loop points for the loaded BGM, reset to 0 on every load and filled from cueMap when an
	 * entry exists, then passed to playLoopRange.
	 */
	private int			loopStart   	= 0;
	private int			loopEnd     	= 0;
	private int			voiceLength 	= 0;
	private int			seLength 		= 0;
	private int			se2Length 		= 0;
			
	/**
	 * 1024-byte chunk buffer for file reads and zero fills, and also the lock that
	 * loadFileIntoBuffer and clearBuffer synchronize on; null until configure.
	 */
	private byte[] 		decodeBuffer  = null;

	// SE/OneShot_Player
	public player						voicePlayer   		= null;
	public player					 	bgmPlayer 			= null;
	/**
	 * Index 0 plays the SE region and index 1 the SE2 region; index 1 stays null when
	 * se2BufferSize is 0, which makes getTrackIndex reject REGION_SE2.
	 */
	public player []					sePlayers 			= null;
	public player						oneShotPlayer 		= null;

	/**
	 * Names of the files currently in the one-shot and BGM regions, compared against requested
	 * names to skip a reload.
	 */
	private String 			oneShotName = null;
	private String 			bgmName		= null;

	/**
	 * One BufferRegion per region ID, each an offset and length onto the same directBuffer; filled
	 * by configure.
	 */
	BufferRegion []			regions 	= new BufferRegion[REGION_COUNT];
	/**
	 * Sizes used by the last configure; loadIntoSlot reads se2BufferSize and loadBgm reads
	 * useCompact from it.
	 */
	BufferSizes				config 		= new BufferSizes();
	/**
	 *  指定したアセットファイルを指定したバッファへ読み込む
	 * @param path		アセットファイルパス
	 * @param bb		使用するバッファ
	 * @param pos		オフセット位置
	 * @param limit		最大使用サイズ（-1で指定可能、自動判定）
	 * @return			読み込んだデータ量（失敗時は0）
	 */
	private int loadFileIntoBuffer(String path,ByteBuffer bb,int pos,int limit)
	{
		InputStream is = null;
		int readSize = 0;
		int bufferSize = 0;
		int limitSize = 0;
		int totalReadSize = 0;
		int	remainSize = 0;
		// A null path or buffer returns 0 before touching decodeBuffer, which must already exist
		// because it is the lock below, so configure has to have run.
		if (path==null || bb==null)	return 0;

		synchronized (decodeBuffer)
		{
			try {
				is = FileLoader.open(path);
				if ( is != null )
				{
				
					// バッファのキャパシティを尊重し、一定のポジションから、一定のリミットまでの
					// データを読み込む
					bufferSize = bb.capacity(); // バッファの全体のサイズを取得
					
					if (limit==-1)
					{
						// 読み込みリミットは自動（最大サイズ）で判定
						bb.limit(bufferSize);
					}
					else
					{
						// With an explicit limit the range must fit in the capacity: pos 0x300000
						// and limit 0x20000 need a capacity of at least 0x320000, else 0 is
						// returned without reading.
						if (bufferSize<(pos+limit))
						{
							Logger.error("AudioManager: BufferPos["+pos + "byte] " +
										 "SetLimit["+limit + "byte] " +
										 "AllocBufferSize Over!! "	+
										 "["+bufferSize + "byte]");
							return 0;
						}
						// 読み込みリミットを越えないようにする 
						bb.limit(pos + limit);
					}

					bb.mark();
					// available() is taken as the file size. The whole file must fit between pos
					// and the limit, or nothing is read.
					totalReadSize  = is.available();
					// Room from pos to the limit, e.g. limit 0x320000 and pos 0x300000 give
					// 0x20000 bytes, so a 0x20001-byte file returns 0.
					limitSize      = bb.limit() - pos;
					// 読み込むデータ用の領域があるか？
					if (limitSize < totalReadSize)
					{
						// 読み込み限界を越える
						Logger.error("AudioManager: Read FileSize["+totalReadSize + "byte] " +
									 "AllocBufferSize Over!! "   +
									 "["+limitSize + "byte]");
						return 0;
					}
					// 読み込み開始
					// 外部から指定されたポジションから読み込みを指定する
					bb.position(pos);
					remainSize = totalReadSize;
					// Copies in decodeBuffer-sized chunks; a read of 0 just loops again, and an
					// early end of stream shrinks the result to the bytes copied, e.g. 5000
					// expected with 1000 missing gives 4000.
					while(remainSize > 0)
					{
						readSize = is.read(decodeBuffer, 0,decodeBuffer.length);
						if (readSize > 0)
						{
							bb.put(decodeBuffer,0,readSize);
							remainSize -=readSize;
						}
						else if (readSize < 0)
						{
							totalReadSize -= remainSize;
							break;
						}
					}
					// 読み込めばポジションは0地点に
					bb.limit(bufferSize);
					bb.position(0);

				}
				else
				{
					Logger.error("OpenFile Faild!! ["+path+"]");
				}
				
			} catch (IOException e) {
				// An I/O failure returns 0 even if some bytes were already copied into the region.
				totalReadSize = 0;
			} finally {
				// リソース開放
				try
				{
					if (is!=null)
					{
						is.close();
					}
				}
				catch (IOException ex )
				{
					totalReadSize = 0;
				}
			}
			// Returns the size from available(), or the bytes copied if the stream ends early.
			return totalReadSize;
		} // synchronized
	}

	/**
	 * Volume changes here go through fadeOut with the target volume; setSlotVolume is the path
	 * that calls setVolume directly.
	 */
	private static void setPlayerVolume(player p,int volume)
	{
		if (p != null)
		{
			p.fadeOut(volume);
		}
	}
	/**
	 * バッファを０クリア(内部用）
	 * @param bb
	 * @param pos
	 * @param limit
	 * @return
	 */
	private boolean clearBuffer(ByteBuffer bb,int pos,int limit)
	{
		int bufferSize = 0;
		int remainSize = 0;
		int chunk      = 0;
		if (bb==null || decodeBuffer==null)	return false;

		synchronized (decodeBuffer)
		{
			try
			{
				// デコードバッファを0クリアする
				if (decodeBuffer != null)
				{
					// The chunk buffer is zeroed first, since it may still hold file data from the
					// last read.
					for(int i=0,m = decodeBuffer.length;i<m;i++)
					{
						decodeBuffer[i] = 0;
					}
				}

				// まずバッファの全体のサイズを取得
				bufferSize = bb.capacity(); 
				// The limit is clamped to the capacity, but the write below still counts down the
				// requested limit, so a range past the end throws BufferOverflowException and is
				// caught below as false.
				if (limit==-1)
				{
					// リミットは自動（最大サイズ）で判定
					bb.limit(bufferSize);
				}
				else
				{
					// リミットがバッファの全体のサイズを越えないようにする
					if (bufferSize<(pos+limit))
					{
						bb.limit(bufferSize);
					}
					else
					{
						bb.limit(pos+limit);
					}
				}

				bb.mark();

				// クリアのポジションを設定する
				bb.position(pos);
				// The byte count to zero is the limit argument itself, so -1 or 0 writes nothing;
				// a limit of 0x1000 with the 1024-byte chunk takes four puts.
				remainSize = limit;

				// 指定のサイズだけデコードバッファの中身（0）を書き込む
				chunk = decodeBuffer.length;
				while(remainSize > 0)
				{
					if (chunk > remainSize)
					{
						chunk = remainSize;
					}
					bb.put(decodeBuffer,0,chunk);
					remainSize -=chunk;
				}
				// 書き込めばポジションは0地点に
				bb.limit(bufferSize);
				bb.position(0);

			} catch (Exception e) {
				Logger.error("AudioManager:closeBuff:"+e.getMessage());
				e.printStackTrace();
				return false;
			} 
			return true;
		} // synchronized
	}

	/**
	 * Active means ready and playing, or fading out; a null player is inactive.
	 */
	private static boolean isPlayerActive(player p)
	{
		if (p != null)
		{
			return	( p.isReady() && p.isPlaying() ) ||
					p.isFadingOut();
		}
		else
		{
			return false;
		}
	}

	/**
	 * Refuses every region but SE and SE2, and refuses SE2 when its buffer size is 0; the slot is
	 * stopped before its region is overwritten.
	 */
	private boolean loadIntoSlot(int _regionId,String _fileName) 
	{
		// SE2はオプション扱いなので、BufferSizeが0であれば読み込まない
		if (_regionId != REGION_SE
		 && _regionId != REGION_SE2)	return false;
		if (_regionId == REGION_SE2 && config.se2BufferSize == 0)	return false;

		int bytesRead   = 0;
		int remainClear = 0;
		stopSlot(_regionId);
		BufferRegion brg = regions[_regionId];
		bytesRead   = loadFileIntoBuffer(_fileName,brg.buffer,brg.offset,brg.length);
		// At most 0x1000 bytes after the data are zeroed: 0x1F800 read into 0x20000 zeroes 0x800,
		// while 0x8000 read zeroes only 0x1000, and a failed load zeroes 0x1000 from the region
		// start.
		remainClear = brg.length - bytesRead;

		if ( remainClear > (0x1000))
		{
			remainClear = (0x1000);
		}
		clearBuffer(brg.buffer,brg.offset+bytesRead,remainClear);

		// The result is true only when some bytes were loaded.
		if (_regionId == REGION_SE)
		{
			seLength = bytesRead ;
			return seLength != 0;
		}
		if (_regionId == REGION_SE2)
		{
			se2Length = bytesRead;
			return se2Length != 0;
		}
		return false;

	}

	/**
	 * Only a ready player is paused; a null or unready player gives false.
	 */
	private static boolean pausePlayer(player p)
	{
		if (p != null)
		{
			if (p.isReady())
			{
				return p.pause();
			}
		}
		return false;
	}
	private static void stopPlayer(player x)
	{
		if (x != null)
		{
			x.stop();
		}
	}

	private static boolean isPlayerFadingOut(player x)
	{
		if (x != null)
		{
			return x.isFadingOut();
		}
		return false;
	}

	private static void updatePlayerFade(player p)
	{
		if (p != null)
		{
			p.updateFade();
		}
	}
	/**
	 * SE系のIDからプレイヤー配列のインデックス番号
	 * @param _regionId
	 * @return
	 */
	private int getTrackIndex(int _regionId)
	{
		int _trackId = 0;
		if (sePlayers==null)
		{
			return -1;
		}
		// SE maps to index 0 and SE2 to index 1, each only if that player exists; every other ID,
		// and a manager not yet configured, gives -1, which callers treat as a no-op or failure.
		if (_regionId == REGION_SE
		 || _regionId == REGION_SE2)
		{
			if (_regionId == REGION_SE)
			{
				if ( sePlayers[0] != null)
				{
					return _trackId;
				}
				else
				{
					return -1;
				}
			}
			else
			if (_regionId == REGION_SE2)
			{
				if ( sePlayers[1] != null)
				{
					return 1;
				}
				else
				{
					return -1;
				}
			}
			else
			{
				return -1;
			}
		}
		return -1;
	}
	private boolean playSlot(int _regionId) 
	{
		// リピート再生せずにSEを再生
		int _trackIndex = -1;
		int _length     = 0x0;
		_trackIndex = getTrackIndex(_regionId);
		if (_trackIndex==-1)
		{
			// このID→インデックス変換が失敗したなら、トラックIDは無効値
			return false;
		}
		// Plays from position 0 with both loop points 0, using the length from the last load; a
		// zero length returns false without calling the player.
		BufferRegion brg = regions[_regionId];
		if (_regionId==REGION_SE)
		{
			_length = seLength;
		}
		else
		{
			_length = se2Length;
		}
		if (_length!=0)
		{
			return sePlayers[_trackIndex].playLoopRange(brg.buffer,_length,brg.offset,0,0,0);
		}

		return false;
	}

	/**
	 * Unknown slots or slots without a player report inactive.
	 */
	private boolean isSlotActive(int _regionId) 
	{
		int	_trackIndex = -1;
		_trackIndex = getTrackIndex(_regionId);
		if (_trackIndex!=-1)
		{
			return isPlayerActive(sePlayers[_trackIndex]);
		}
		return false;
	}

	/**
	 * アプリケーションがバックグラウンドに落ちる時期などに（安全のための）オールストップを実施
	 */
	public final void releaseAll()
	{
		// Calls updateFade on the voice player, each existing SE player and the BGM player.
		updatePlayerFade(voicePlayer);
		if (sePlayers != null)
		{
			for(int i=0;i<sePlayers.length;i++)
			{
				if (sePlayers[i] != null)
				{
					updatePlayerFade(sePlayers[i]);
				}
			}
		}
		updatePlayerFade(bgmPlayer);
	}
	/**
	 * The voice player takes the volume through fadeOut; SE, SE2 and BGM go through
	 * updateSlotVolume and setBgmVolume, which stop a player already fading out instead.
	 */
	public final void setMasterVolume(int _newVolume)
	{
		if (voicePlayer != null)
		{
			// マスター=ボイス使用
			voicePlayer.fadeOut(_newVolume);
		}
		// スロットボリュームとBGMをフェードする
		updateSlotVolume(REGION_SE,_newVolume);
		updateSlotVolume(REGION_SE2,_newVolume);
		setBgmVolume(_newVolume);
	}
	/**
	 * Unlike updateSlotVolume, this sets the volume directly and does not check for a fade in
	 * progress.
	 */
	public final void setSlotVolume(int _regionId,int _newVolume)
	{
		int _trackIndex = -1;
		_trackIndex = getTrackIndex(_regionId);
		if (_trackIndex!=-1)
		{
			sePlayers[_trackIndex].setVolume(_newVolume);
		}
	} 
	/**
	 * 指定したエフェクト用スロットにエフェクトを再生する
	 * @param _regionId
	 * @param _fileName
	 * @return
	 */
	public final boolean playEffect(int _regionId,String _fileName) 
	{
		// Clearing the length first means a refused load leaves the slot marked empty, so
		// playLoadedSe will not replay old data.
		if (_regionId == REGION_SE)
		{
			seLength = 0;
			if (loadIntoSlot(_regionId,_fileName))
			{
				return playSlot(_regionId);
			}
		}
		else 
		if (_regionId == REGION_SE2)
		{
			se2Length = 0;
			if (loadIntoSlot(_regionId,_fileName))
			{
				return playSlot(_regionId);
			}
		}
		return false;
	}

	/**
	 * ボイスを再生する
	 * @return		成功/失敗
	 */
	public final boolean playVoice(String _fileName)
	{
		int bytesRead   = 0;
		int remainClear = 0;
		// The voice region follows the same load, zero-tail and play sequence as the SE slots,
		// always from position 0 with no loop points.
		voiceLength = 0;
		if (voicePlayer!=null)
		{
			voicePlayer.stop();
		}
		BufferRegion brg = regions[REGION_VOICE];
		bytesRead	= loadFileIntoBuffer(_fileName,brg.buffer,brg.offset,brg.length);
		remainClear = brg.length - bytesRead;
		if ( remainClear > (0x1000))
		{
			remainClear = (0x1000);
		}
		clearBuffer(brg.buffer,brg.offset+bytesRead,remainClear);

		voiceLength  = bytesRead ;
		if (voiceLength!=0)
		{
			brg = regions[REGION_VOICE];
			return voicePlayer.playLoopRange(brg.buffer,voiceLength,brg.offset,0,0,0);
		}
		return false;
	}
	/**
	 * 音声再生機能を任意のサイズで確保する
	 * @param _config nullなら標準設定が割り当てられる。BufferSizesのコンストラクタを参照
	 * @return		成功/失敗
	 */
	public final boolean configure(BufferSizes _config)
	{
		int offset;
		// Everything from an earlier configure is stopped and released first, so this can be
		// called again to resize the buffers.
		cueMap = null;
		// 再初期化の場合はこの処理
		if(voicePlayer!=null)
		{
			voicePlayer.stop();
			voicePlayer.release();
		}
		if (bgmPlayer != null)
		{
			bgmPlayer.stop();
			bgmPlayer.release();
		}
		if (sePlayers!=null)
		{
			for(int i = 0;i < sePlayers.length; i++)
			{
				if (sePlayers[i] != null )
				{
					sePlayers[i].stop();
					sePlayers[i].release();
				}
			}
		}

		if (oneShotPlayer != null)
		{
			oneShotPlayer.stop();
			oneShotPlayer.release();
		}
		bgmPlayer			= null;
		voicePlayer			= null;
		decodeBuffer		= null;
		oneShotName			= null;
		bgmName				= null;
		directBuffer		= null;
		oneShotPlayer		= null;
		if (this.sePlayers!=null)
		{
			this.sePlayers [0] = null;
			this.sePlayers [1] = null;
		}
		this.sePlayers 		= null;

		bgmLength			= 0;
		loopStart 			= 0;
		loopEnd   			= 0;
		voiceLength			= 0;
		seLength 			= 0;
		se2Length       	= 0;

		if (_config==null)	{
			this.config = new BufferSizes();
		} else {
			this.config = _config; // パラメータ化されたバッファ設定
		}

		// Recomputed here because the BufferSizes fields are public and may have changed after its
		// constructor summed them.
		this.config.updateTotal();

		// Maps a boxed checksum of a BGM file name to its LoopPoints; rebuilt empty on every
		// configure.
		cueMap = Collections.synchronizedMap(new HashMap());

		// リソースを作成
		directBuffer 	= ByteBuffer.allocateDirect(this.config.totalSize); 

		// 領域の初期化を実施
		// ======================================================================
		//   totalSize = bgmBufferSize + seBufferSize + se2BufferSize + 
		//               oneShotBufferSize + voiceBufferSize;
		// ======================================================================
		//
		regions[REGION_BGM] 	= new BufferRegion(this,directBuffer,offset=0,this.config.bgmBufferSize);
		// Regions lie back to back: with default sizes BGM starts at 0, SE at 0x300000, OneShot at
		// 0x320000 and Voice at 0x32C800, for 0x345800 bytes in all.
		regions[REGION_SE ] 	= new BufferRegion(this,directBuffer,offset+=this.config.bgmBufferSize,this.config.seBufferSize);
		offset+=this.config.seBufferSize;
		// A zero SE2 size creates no SE2 region and does not advance the offset; the SE2 player is
		// left null below to match.
		if (this.config.se2BufferSize != 0) {
			regions[REGION_SE2] = new BufferRegion(this,directBuffer,offset,this.config.se2BufferSize);
			offset+=this.config.se2BufferSize;
		}
		regions[REGION_ONESHOT] = new BufferRegion(this,directBuffer,offset,this.config.oneShotBufferSize);
		regions[REGION_VOICE]   = new BufferRegion(this,directBuffer,offset+this.config.oneShotBufferSize,this.config.voiceBufferSize);

		if (AppState.debugMode) {
			Logger.info("AudioBufferSize BGM[ "    +this.config.bgmBufferSize+" byte] SE[ "+this.config.seBufferSize+" byte] SE2[ "+this.config.se2BufferSize+" byte]");
			Logger.info("OneShot[ "+this.config.oneShotBufferSize  +" byte] Voice[ "+this.config.voiceBufferSize  +" byte]");
			Logger.info("All [ "+this.config.totalSize  +" byte]");
		}

		// リソースを割り当て
		this.decodeBuffer = new byte[1024];
		this.oneShotName  = new String();
		this.bgmName      = new String();
		this.voicePlayer  = new player(1);
		this.bgmPlayer    = new player(1);

		this.sePlayers = new player[2];
		this.sePlayers[0] = new player(1);
		if (this.config.se2BufferSize!=0) {
			this.sePlayers[1] = new player(1);
		} else {
			this.sePlayers[1] = null;
		}
		this.oneShotPlayer = new player(2);

		// 初期化完了
		bgmLength   = 0;
		voiceLength = 0;
		seLength    = 0;
		se2Length   = 0;

		// Returns true unconditionally.
		return true;
	}

	/**
	 * 指定のスロットの再生ポジションを返す
	 * @param _regionId  スロットID
	 * @return			 ポジション
	 */
	public final int getSlotPosition(int _regionId) {
		int _trackIndex = -1;
		_trackIndex = getTrackIndex(_regionId);
		// An unknown slot or missing player gives 0.
		if (_trackIndex != -1) {
			if (this.sePlayers[_trackIndex] != null) {
				return this.sePlayers[_trackIndex].getPosition();
			}
		}
		return 0;
	}

	/**
	 * スロットの音量を設定する（フェードアウト中なら停止する）
	 * @param _regionId		バッファId
	 * @param _newVolume	新しいボリューム
	 */
	public final void updateSlotVolume(int _regionId,int _newVolume)
	{
		int _trackIndex = -1;
		_trackIndex = getTrackIndex(_regionId);
		if (_trackIndex!=-1)
		{
			// A slot already fading out is stopped outright; otherwise the new volume is applied
			// as a fade.
			if ( isPlayerFadingOut(sePlayers[_trackIndex]) )
			{
				stopPlayer(sePlayers[_trackIndex]);
			} 
			else 
			{
				setPlayerVolume(sePlayers[_trackIndex],_newVolume);
			}
		}
	}

	/**
	 * ロード済みのSEを再生する
	 * @return
	 */
	public final boolean playLoadedSe()
	{
		return 	playSlot(REGION_SE);
	}
	/**
	 * BGMを読み込んで再生する
	 * @param _fileName		BGMファイル名
	 * @return	再生開始したか否か
	 */
	public final boolean playBgm(String _fileName)
	{
		// Zeroing bgmLength makes isBgmLoaded false, so loadBgm always rereads the file on this
		// path; playback then uses the loop points loadBgm found.
		bgmLength = 0;
		Logger.info("BGM Play[" + _fileName+"]");		
		if (loadBgm(_fileName))
		{
			BufferRegion brg = regions[REGION_BGM];
			return bgmPlayer.playLoopRange(brg.buffer,bgmLength,brg.offset,loopStart,loopEnd,0);
		}
		else
		{
			return false;
		}
	}
	/**
	 * ロード済みのSEを再生する
	 */
	public final boolean fadeInBgm()
	{

		// リピート再生せずにSEを再生
		int _trackIndex = -1;
		// Replays the loaded SE region on SE player 0 with no loop points, passing 10000 in the
		// argument that playBgmFrom uses as its start position.
		_trackIndex = getTrackIndex(REGION_SE);
		if (_trackIndex!=-1)
		{
			BufferRegion brg = regions[REGION_SE];
			return sePlayers[_trackIndex].playLoopRange(brg.buffer,seLength,brg.offset,0,0,10000);
		}
		return false;
	}
	/**
	 * 現在止まっているBGMを任意の位置から再生する
	 * @param _pos			再生位置
	 * @return				再生開始したか否か
	 */
	public final boolean  playBgmFrom(int _pos)
	{
				
		BufferRegion brg = regions[REGION_BGM];
		// Uses the stored bgmLength and loop points as they are, including a length of 0 when no
		// BGM is loaded.
		return bgmPlayer.playLoopRange(brg.buffer,bgmLength,brg.offset,loopStart,loopEnd,_pos);
	}

	/**
	 * 効果音を再生する、アセットがみつからない、メモリ不足などは再生に失敗する
	 */
	public final boolean playSe(String _fileName)
	{
		return playEffect(REGION_SE,_fileName);
	}
	/**
	 * SEスロットを停止する
	 */
	public final boolean stopSe()
	{
		return stopSlot(AudioManager.REGION_SE);
	}
	/**
	 * 指定のスロットのプレイヤーを停止する
	 * @param _regionId
	 * @return プレイヤーがない場合はtrue
	 */
	public final boolean stopSlot(int _regionId)
	{
		int _trackIndex = -1;
		_trackIndex = getTrackIndex(_regionId);
		if (_trackIndex!=-1)
		{
			return sePlayers[_trackIndex].stop();
		}
		return true;
	}
	/**
	 * 指定ファイル名のBGMが読み込み済みか否か
	 * @param bgmFileName
	 * @return boolean
	 */
	public final boolean isBgmLoaded(String bgmFileName){
		boolean rc = false;
		// A match needs the exact name and a non-zero length, so a failed load of the same name is
		// not treated as loaded; loadBgm keeps a null argument away from this.
		if ( bgmName.compareTo(bgmFileName)==0
		  && bgmLength > 0 
		   ) {
			rc = true;
			if (AppState.debugMode) {
				Logger.debug("BGM Loaded FileName["+bgmFileName+"]");
			}
		}
		return rc;
	}
	/**
	 * ワンショットをクリアする
	 */
	public final void clearOneShot()
	{
		// ワンショットを破棄
		if (oneShotName!="")
		{
			// Stops the one-shot player of the shared AppState.soundManager instance, then zeroes
			// the whole one-shot region and empties the name so the next loadOneShot reloads.
			if ( AppState.soundManager.oneShotPlayer != null )
			{
				AppState.soundManager.oneShotPlayer.stop();
			}
			BufferRegion brg = regions[REGION_ONESHOT];
			clearBuffer(brg.buffer,brg.offset,brg.length);
			oneShotName = "";
		}
	}
	
	public final boolean pauseSlot(int _regionId)
	{
		int _trackIndex = -1;
		_trackIndex = getTrackIndex(_regionId);
		if (_trackIndex!=-1)
		{
			return pausePlayer(sePlayers[_trackIndex]);
		}
		return false;
	} 
	/**
	 * BGMを読み込む（再生中のBGMは停止する）
	 * @param _fileName		BGMファイル名
	 * @return				ロード成功したか否か
	 */
	public final boolean loadBgm(String _fileName)
	{
		boolean compact = false;
		if (_fileName==null) return false;
		// 読み込み済みの場合は、読み込みを省略
		if (isBgmLoaded(_fileName))
		{
			if (AppState.debugMode) {
				Logger.debug("BGM Loaded FileName["+_fileName+"]");
			}
			return true;	
		}
		compact = config.useCompact;
		// BGMが再生中の場合は停止
		if ( bgmPlayer != null)
		{
			bgmPlayer.stop();
		}
		BufferRegion brg = regions[REGION_BGM];
		// Loop points are cleared before loading so a BGM without a cue entry does not inherit the
		// previous file's loop.
		loopStart 	= loopEnd = 0; // ループ無効
		// With useCompact the limit is -1, so the file may fill the shared buffer from the BGM
		// offset to its full capacity instead of stopping at the BGM region's length.
		bgmLength   = loadFileIntoBuffer(_fileName,brg.buffer,brg.offset,compact==true?-1:brg.length);
		int  remainClear = brg.length - bgmLength;
		if ( remainClear > (0x1000))
		{
			remainClear = (0x1000);
		}

		clearBuffer(brg.buffer,brg.offset+bgmLength,remainClear);

		if (bgmLength > 0)
		{
			// キューマップからループ設定を取得する
			long lHash = Crc32.checksum(_fileName, 0xffL);
			LoopPoints lp = (LoopPoints)cueMap.get(lHash);
			if (lp != null)
			{
				if (AppState.debugMode) {
					Logger.debug("BGM再生にループポイントを使用します["+_fileName+"]("+lp.start+" - "+lp.end+")");
				}
				loopStart = lp.start;
				loopEnd = lp.end;
			}
			bgmName = _fileName;
		}
		else
		{
			// Emptying the name on failure keeps isBgmLoaded from matching the old file, whose
			// region may have been rewritten.
			bgmName = ""; // 読み込み失敗
		}
		return bgmLength != 0;
	}
	public final void resumeSlot(int _regionId)
	{
		int _trackIndex = -1;
		_trackIndex = getTrackIndex(_regionId);
		if (_trackIndex!=-1)
		{
			sePlayers[_trackIndex].resume();
		}
	}
	/**
	 * 登録したワンショットを再生する
	 */
	public final boolean playOneShot()
	{
		if (AppState.debugMode) {
			Logger.info("AudioManager:PlayOneShot");
		}
		// Resumes the one-shot player that loadOneShot handed the region to through playBuffer;
		// before configure oneShotPlayer is null.
		return oneShotPlayer.resume();
	}
	/**
	 * SEをスロットに読み込む
	 * @param _fileName
	 * @return 成功/失敗
	 */
	public final boolean queueSe(String _fileName)
	{
		return loadIntoSlot(REGION_SE,_fileName);
	}

	/**
	 * BGMの再生音量を変更する（フェードアウト中なら停止する）
	 * @param _newVolume	新しいボリューム
	 */
	public final void setBgmVolume(int _newVolume)
	{
		if ( isPlayerFadingOut(bgmPlayer) )
		{
			stopPlayer(bgmPlayer);
		} else {
			setPlayerVolume(bgmPlayer,_newVolume);
		}
	}
	/**
	 * ボイスを一時停止する
	 * @return	一時停止したか否か
	 */
	public final boolean pauseVoice()
	{
		return voicePlayer == null ? false :  pausePlayer(voicePlayer);
	}
	public final boolean loadOneShot(String _fileName)
	{
		int bytesRead   = 0;
		int remainClear = 0;
		// The player is stopped even when the same name is already loaded; that repeat call then
		// returns true without reloading.
		oneShotPlayer.stop();
		if (oneShotName.compareTo(_fileName)!=0)
		{
			Logger.info("Load & Decode OneShot:"+_fileName);
			BufferRegion brg = regions[REGION_ONESHOT];
			bytesRead = loadFileIntoBuffer(_fileName,brg.buffer,brg.offset,brg.length);
			// A zero read returns false and leaves oneShotName as it was.
			if (bytesRead==0) return false;
			remainClear = brg.length - bytesRead;
			if ( remainClear > (0x1000))
			{
				remainClear = (0x1000);
			}
			clearBuffer(brg.buffer,brg.offset+bytesRead,remainClear);
			// Position is set to the region start before playBuffer, since loadFileIntoBuffer
			// leaves it at 0.
			brg.buffer.position(brg.offset);
			if (!oneShotPlayer.playBuffer(brg.buffer,bytesRead,brg.offset))
			{
				return false;
			}
			// The name is recorded only after playBuffer succeeds, so a failure makes the next
			// call load again.
			oneShotName = _fileName;
		}
		return true;
	}
	/**
	 * ボイスの再生音量を変更する（フェードアウト中なら停止する）
	 */
	public final void setVoiceVolume(int _newVolume)
	{
		if ( isPlayerFadingOut(voicePlayer ) )
		{
			stopPlayer(voicePlayer);
		} 
		else
		{
			setPlayerVolume(voicePlayer,_newVolume);
		}
	}
	/**
	 * ボイスが再生中か否
	 * @return	再生中/停止中
	 */
	public final boolean isVoiceReady()
	{
		// True while the voice player is ready and playing, or fading out.
		return isPlayerActive(voicePlayer);
	}
	/**
	 * SEスロットの再生状態
	 * @return	再生中/停止中
	 */
	public final boolean isSePlaying()
	{
		return isSlotActive(REGION_SE);
	}
	/**
	 * SE2スロットの再生状態
	 * @return	再生中/停止中
	 */
	public final boolean isSe2Playing()
	{
		return isSlotActive(REGION_SE2);
	}
	/**
	 * BGMが再生中か否
	 * @return	再生中/停止中
	 */
	public final boolean isBgmReady()
	{
		// BGMが再生中か否か
		return  isPlayerActive(bgmPlayer);
	}
	public final void pauseBgm( ){
		pausePlayer(bgmPlayer);
	}

	/**
	 * 現在のBGM再生位置を返す
	 * @return  現在の再生ポジション
	 */
	public final int getBgmPosition()
	{
		return bgmPlayer == null ?  0 : bgmPlayer.getPosition();
	}
	/**
	 * SEスロットの音量を500で更新する
	 */
	public final void fadeOutSe()
	{
		// Passes 500 as the fade target, unless the SE slot is already fading out, in which case
		// it is stopped.
		updateSlotVolume(REGION_SE,500);
	}
	/**
	 * ボイスが終了状態か否
	 * @return	停止中/再生中
	 */
	public final boolean isVoiceDone()
	{
		// Reports only whether the voice player is fading out; null gives false.
		return isPlayerFadingOut(voicePlayer);
	}
}

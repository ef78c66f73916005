package jp.co.sellenix.androidlib.sound;

/**
 * プレイヤーの詳細な設定を保持するバッファサイズインストーラ
 */
public final class BufferSizes 
{
	// バッファ詳細
	public boolean useCompact = false; 		// スモールバッファを使用するかどうか
	/**
	 * Sizes are in bytes. Each one becomes a consecutive region of the shared buffer. The default
	 * total is 3145728+131072+0+51200+102400 = 3430400.
	 */
	public int bgmBufferSize	= 	0x300000;	// BGM
	public int seBufferSize 	= 	0x020000;	// SE1
	/**
	 * Zero means AudioManager.configure creates neither an SE2 region nor an SE2 player.
	 */
	public int se2BufferSize 	= 	0x000000;	// SE2
	public int oneShotBufferSize =	0x00C800;	// One Shot
	public int voiceBufferSize 	= 	0x019000;	// Voice
	// バッファサイズ
	public int totalSize     	= 	0;			// AudioManagerで確保する全体のサイズ（バイト単位）
	/**
	 * デフォルト値を使用するデフォルトのコンストラクタ
	 */
	public BufferSizes()
	{
		useCompact = false;
		updateTotal();
	}

	/**
	 * コンパクト設定のコンストラクタ
	 * @param b
	 */
	public BufferSizes( Boolean b )
	{
		// Unboxing a null Boolean throws NullPointerException. The compact sizes total 3846400
		// bytes.
		useCompact = b;
		bgmBufferSize		= 	0x300000; // ~ 3MB
		seBufferSize		= 	0x04C000; // SE1 304kb ~
		se2BufferSize		= 	0x03E800; // SE2 250kb ~
		oneShotBufferSize 	=	0x006400;   // OneShot 25kb  ~
		voiceBufferSize		= 	0x01A500;  // Voice 105kb  ~
		updateTotal();
	}

	/**
	 * configure calls this itself, so size edits made before configure are picked up.
	 */
	public void updateTotal()
	{
		totalSize = 
			bgmBufferSize + 
			seBufferSize + 
			se2BufferSize +
			voiceBufferSize + 
			oneShotBufferSize;

	}
}

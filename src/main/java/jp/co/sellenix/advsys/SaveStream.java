/*
 * Connects one shared byte array to a DataInputStream and a DataOutputStream so save records can
 * be read or written in place. It also carries the version that LayerState, SaveSlot and
 * ViewSaveData consult for their layouts. setBuffer must be called before reading or writing, and
 * seek moves both streams to the same offset. writeHeader and readHeader handle the identifier
 * string and version that prefix data of version 2 and later.
 */
package jp.co.sellenix.advsys;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.io.BufferInputStream;
import jp.co.sellenix.androidlib.io.BufferOutputStream;
import jp.co.sellenix.androidlib.util.Logger;

/**
 * セーブデータの読み書きを仲介します。
 *
 */
public final class SaveStream {
	//----------------------------------------------------------------
	// フィールド(public)
	//----------------------------------------------------------------
	
	/** セーブデータ読み込み用のDataInputStream */
	public DataInputStream input;
	
	/** セーブデータ書き込み用のDataOutputStream */
	public DataOutputStream output;
	
	/** データ読み書き用バッファ */
	private byte[] buffer;
	
	/** セーブデータ読み込み用のバッファ */
	private BufferInputStream inBuffer;
	
	/** セーブデータ書き込み用のバッファ */
	private BufferOutputStream outBuffer;
	
	/** セーブデータ読み書き用バージョン */
	public int version;

	final AdvMachine owner;
	
	//----------------------------------------------------------------
	// コンストラクタ
	//----------------------------------------------------------------

	/**
	 * コンストラクタです。
	 */
	public SaveStream (AdvMachine m) {
		this.owner = m;
		this.input = null;
		this.output = null;
		this.buffer = null;
		this.inBuffer = null;
		this.outBuffer = null;
		this.version = 0;
		
		// Both wrappers are created once here; setBuffer later only points their underlying
		// buffers at a new array.
		this.inBuffer = new BufferInputStream();
		this.input = new DataInputStream(this.inBuffer);

		this.outBuffer = new BufferOutputStream();
		this.output = new DataOutputStream(this.outBuffer);
	}

	//----------------------------------------------------------------
	// メソッド
	//----------------------------------------------------------------

	/**
	 * 汎用セーブデータファイルヘッダを書き込みます。
	 * @param ver セーブデータバージョン
	 * @param stream DataOutputStream
	 * @return ヘッダサイズ
	 */
	public static int writeHeader(int ver, DataOutputStream stream) {
		// Version 1 has no header and takes 0 bytes. Later versions reserve 0x0200 bytes, though
		// only the identifier and an int are written.
		int size = (ver <= 1) ? 0x0000 : 0x0200;
		
		if(ver > 1 && stream != null) {
			try {
				stream.writeUTF("PROTOTYPE_ADV_SCENARIO_SAVE_DATA"); //セーブデータ識別子
				stream.writeInt(ver);
			}
			catch(IOException e) {
				if(AppState.debugMode)
					e.printStackTrace();
			}
		}
		
		return size;
	}

	/**
	 * セーブデータの読み書きバッファをセットします。
	 * @param buff バッファ
	 */
	public final void setBuffer(byte[] buff) {
		this.buffer = buff;
		this.inBuffer.setBuffer(this.buffer, 0);
		this.outBuffer.setBuffer(this.buffer, 0);
	}
	
	/**
	 * ストリームの読み書き位置を移動します。
	 * @param offs オフセット
	 * @return 成功した場合はtrue、失敗時はfalse
	 */
	public final boolean seek(int offs) {
		boolean ok = true;
		
		try {
			// The input and output positions move together; a failure is logged only in debug mode
			// and returns false.
			this.inBuffer.seek(offs);
			this.outBuffer.seek(offs);
		}
		catch(IOException e) {
			if(AppState.debugMode) {
				Logger.error("セーブデータ読み書き用のバッファがセットされていないのに");
				e.printStackTrace();
			}
			
			ok = false;
		}
		
		return ok;
	}

	/**
	 * 汎用セーブデータファイルのヘッダを読み込みます。
	 * @param stream DataInputStream
	 * @return 読み込みに成功した場合はtrue, 失敗ならfalse
	 */
	public final boolean readHeader(DataInputStream stream) {
		boolean ok = true;
		
		try {
			// When the leading string is not the identifier, the data is treated as version 1 and
			// no int is read. Either way, the string has been consumed from the stream.
			if(stream.readUTF().compareTo("PROTOTYPE_ADV_SCENARIO_SAVE_DATA") != 0) {
				//セーブデータバージョン1
				this.version = 1;
			}
			else {
				//セーブデータバージョン2以降
				this.version = stream.readInt();
			}
		}
		catch(IOException e) {
			if(AppState.debugMode)
				e.printStackTrace();
			
			// version is left unchanged when the header cannot be read.
			ok = false;
		}
		
		return ok;
	}
}

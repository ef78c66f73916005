/*
 * Pairs a front and a back LayerState under an id and saves or loads them in the order id, front,
 * back. It uses one SaveStream, so each LayerState reads the version from that same stream.
 */
package jp.co.sellenix.advsys;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * ビューステート管理用構造体です。
 *
 */
final class ViewSaveData {
	/** ID */
	int id;
	/** 表レイヤー状態 */
	LayerState front;
	/** 裏レイヤー状態 */
	LayerState back;
	/** シーケンス */
	int seq;

	//----------------------------------------------------------------
	// コンストラクタ
	//----------------------------------------------------------------

	/**
	 * コンストラクタです。
	 */
	public ViewSaveData() {
		this.id = 0;
		this.front = new LayerState();
		this.back = new LayerState();
		this.seq = 0;
	}

	//----------------------------------------------------------------
	// メソッド
	//----------------------------------------------------------------

	/**
	 * ビューステートのセーブを行います。
	 * @param stream SaveStream
	 * @return セーブデータサイズ
	 */
	public final int save(SaveStream stream) {
		DataOutputStream stream_output = stream.output;
		int ver = stream.version;
		
		if(stream_output != null) {
			try {
				stream_output.writeInt(this.id);
				// Each layer appends its own record to the same output stream right after the id.
				this.front.save(stream);
				this.back.save(stream);
			}
			catch(IOException e) {
				e.printStackTrace();
			}
		}
		
		// The constant is returned whether or not anything was written.
		return 0x0404;
	}

	/**
	 * 裏レイヤーの状態とIDをリセットします。
	 */
	public final void reset() {
		// Only the back layer and the id are reset; the front layer keeps its state.
		this.back.reset();
		this.id = 0;
	}
	
	/**
	 * ビューステートのロードを行います。
	 * @param stream SaveStream
	 * @return 読み込みに成功した場合はtrue, 失敗ならfalse
	 */
	public final boolean load(SaveStream stream) {
		DataInputStream stream_input = stream.input;
		int ver = stream.version;
		boolean ok = true;
		
		try {
			this.id = stream_input.readInt();
			// Because &= always evaluates its right side, the back layer is still read after the
			// front layer fails, which moves the stream position through the whole record.
			ok &= this.front.load(stream);
			ok &= this.back.load(stream);
		}
		catch(IOException e) {
			e.printStackTrace();
			ok = false;
		}
		
		return ok;
	}
}

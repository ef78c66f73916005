/*
 * Reads the caller's array in place without copying it. setBuffer fixes a start index, seek moves
 * relative to that start, and both read methods return -1 once the position leaves the array.
 */
package jp.co.sellenix.androidlib.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * 呼び出し側の配列を、指定した位置から読み出すストリーム。
 */
public class BufferInputStream extends InputStream {
	private byte[] buffer = null;
	/** setBuffer で指定した開始位置 */
	private int base = 0;
	/** 次に読む位置 */
	private int position = 0;

	/**
	 * 読み出す配列と開始位置を設定する。
	 */
	public void setBuffer(byte[] buffer, int offset) {
		this.buffer = buffer;
		this.base = offset;
		this.position = offset;
	}

	/**
	 * 読み出し位置を開始位置からのオフセットで移動する。
	 * @throws IOException 配列が設定されていない場合
	 */
	public void seek(int offset) throws IOException {
		if (buffer == null) {
			throw new IOException("buffer not set");
		}
		position = base + offset;
	}

	@Override
	public int read() throws IOException {
		// A position before 0, which a negative seek can reach, also reads as end of data.
		if (buffer == null || position < 0 || position >= buffer.length) {
			return -1;
		}
		return buffer[position++] & 0xff;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0) {
			return 0;
		}
		if (buffer == null || position < 0 || position >= buffer.length) {
			return -1;
		}
		// Copies only what remains: with 10 bytes, position 7 and len 5, n is 3.
		int n = Math.min(len, buffer.length - position);
		System.arraycopy(buffer, position, b, off, n);
		position += n;
		return n;
	}

}

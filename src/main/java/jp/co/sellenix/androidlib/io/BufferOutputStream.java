/*
 * Writes into the caller's array from a start index set by setBuffer or the constructor, and seek
 * moves relative to that start. The array never grows: any write that would pass its end throws
 * IOException.
 */
package jp.co.sellenix.androidlib.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 呼び出し側の配列に、指定した位置から書き込むストリーム。
 */
public class BufferOutputStream extends OutputStream {
	private byte[] buffer = null;
	/** setBuffer で指定した開始位置 */
	private int base = 0;
	/** 次に書き込む位置 */
	private int position = 0;

	public BufferOutputStream() {
	}

	public BufferOutputStream(byte[] buffer) {
		setBuffer(buffer, 0);
	}

	/**
	 * 書き込み先の配列と開始位置を設定する。
	 */
	public void setBuffer(byte[] buffer, int offset) {
		this.buffer = buffer;
		this.base = offset;
		this.position = offset;
	}

	/**
	 * 書き込み位置を開始位置からのオフセットで移動する。
	 * @throws IOException 配列が設定されていない場合
	 */
	public void seek(int offset) throws IOException {
		if (buffer == null) {
			throw new IOException("buffer not set");
		}
		position = base + offset;
	}

	@Override
	public void write(int b) throws IOException {
		if (buffer == null || position < 0 || position >= buffer.length) {
			throw new IOException("write past the buffer");
		}
		buffer[position++] = (byte) b;
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		// The room left is compared with len, so with 10 bytes at position 8 a len of 3 throws
		// before anything is copied.
		if (buffer == null || position < 0 || len > buffer.length - position) {
			throw new IOException("write past the buffer");
		}
		System.arraycopy(b, off, buffer, position, len);
		position += len;
	}
}

/*
 * Converts between Java numbers and big-endian bytes at a given offset in a caller's array. Shorts
 * and ints are built by hand with shifts and 0xff masks. Floats go through DataOutputStream and
 * DataInputStream, which write the four IEEE 754 bytes most significant first. The float methods
 * log any IOException through Logger instead of throwing it. The short and int methods check no
 * bounds and throw ArrayIndexOutOfBoundsException when the bytes run past the array.
 */
package jp.co.sellenix.androidlib.util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import jp.co.sellenix.androidlib.io.BufferOutputStream;

public final class ByteUtils {
	
	public static final short readShort(byte[] buffer, int offset) {
		int v = 0x0000;
		// Masking with 0xff stops sign extension, so byte 0x80 becomes 128 rather than -128 before
		// the shift.
		v |= ((int)buffer[offset] & 0xff) << 8;
		v |= ((int)buffer[offset + 1] & 0xff);
		return (short) v;
	}
	
	public static final void writeInt(int value, byte[] buffer, int offset) {
		buffer[offset] = (byte) ((value >> 24) & 0xff);	// msb
		buffer[offset + 1] = (byte) ((value >> 16) & 0xff);
		buffer[offset + 2] = (byte) ((value >> 8) & 0xff);
		buffer[offset + 3] = (byte) (value & 0xff);	// lsb
	}
	
	public static final int readInt(byte[] buffer, int offset) {
		int v = 0x00000000;
		v |= (int)((int)buffer[offset] & 0xff) << 24;
		v |= (int)((int)buffer[offset + 1] & 0xff) << 16;
		v |= (int)((int)buffer[offset + 2] & 0xff) << 8;
		v |= (int)((int)buffer[offset + 3] & 0xff);
		return v;
	}
	
	public static final void writeFloat(float value, byte[] buffer, int offset) {
		final BufferOutputStream byteArray = new BufferOutputStream();
		byteArray.setBuffer(buffer, offset);
		DataOutputStream dos = new DataOutputStream(byteArray);
		try {
			dos.writeFloat(value);
		} catch (IOException e) {
			Logger.error("FloatToByte: 読み出しで例外が発生した[" + e.getMessage() + "]");
		} finally {
			try { dos.close(); } catch (IOException e) { Logger.error(e.getMessage()); }
			try { byteArray.close(); } catch (IOException e) { Logger.error(e.getMessage()); }
		}
	}
	
	public static final float readFloat(byte[] buffer, int offset) {
		final ByteArrayInputStream byteArray = new ByteArrayInputStream(buffer);
		final DataInputStream dis = new DataInputStream(byteArray);
		
		float value = 0;
		
		try {
			// skipBytes may skip fewer bytes than asked when the array is shorter than offset.
			// readFloat then hits end of stream, the EOFException is logged, and the method
			// returns 0.
			dis.skipBytes(offset);
			value = dis.readFloat();
		} catch (IOException e) {
			Logger.error("ByteToFloat: 読み出しで例外が発生した[" + e.getMessage() + "]");
		} finally {
			try { dis.close(); } catch (IOException e) { Logger.error(e.getMessage()); }
			try { byteArray.close(); } catch (IOException e) { Logger.error(e.getMessage()); }
		}
		return value;
	}
	
}

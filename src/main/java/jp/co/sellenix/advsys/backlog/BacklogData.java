/*
 * Holds one backlog record of text plus four names and four values, and converts it to and from
 * bytes. The byte form is nine writeUTF strings in order: names, then values, then text. Each
 * string is a 2-byte length plus modified UTF-8, and null is written as an empty string. read must
 * consume the strings in the same order.
 */
package jp.co.sellenix.advsys.backlog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.util.Logger;

public final class BacklogData implements Serializable {
	private String[] values = null;
	private String[] names = null;
	private String text = null;

	public BacklogData() {
		// Fixed at four; the accessors and both stream loops assume this size.
		this.values = new String[4];
		this.names = new String[4];
		initFields();
	}

	/**
	 * On an IOException, such as running out of bytes, returns false with the fields already read
	 * replaced.
	 */
	private boolean readFrom(DataInputStream ds) {
		boolean result = true;
		int i;

		try {
			for (i = 0; i < 4; ++i) {
				names[i] = ds.readUTF();
			}
			for (i = 0; i < 4; ++i) {
				values[i] = ds.readUTF();
			}
			text = ds.readUTF();
		} catch (IOException e) {
			if (AppState.debugMode)
				e.printStackTrace();

			result = false;
		}

		return result;
	}

	private boolean writeTo(DataOutputStream ds) {
		boolean result = false;

		try {
			for (int i = 0; i < 4; ++i) {
				// Null entries become "" because writeUTF does not accept null.
				String name = (this.names[i] != null ? this.names[i] : "");
				ds.writeUTF(name);
			}

			for (int i = 0; i < 4; ++i) {
				String value = (this.values[i] != null ? this.values[i] : "");
				ds.writeUTF(value);
			}

			String string2 = (this.text != null ? this.text : "");
			ds.writeUTF(string2);

			result = true;
		} catch (IOException e) {
			Logger.error("BackLogDataSet::write()"
					+ " バッファへの書き込み中にエラー発生しました");
			result = false;
		}

		return result;
	}

	/**
	 * Resets every field to an empty string, so each set starts from a blank record.
	 */
	private void initFields() {
		int index;

		for (index = 0; index < this.values.length; ++index) {
			this.values[index] = new String();
		}

		for (index = 0; index < this.names.length; ++index) {
			this.names[index] = new String();
		}

		this.text = new String();
	}

	public final String getText() {
		return text;
	}

	public final String getValue(int index) {
		// Out-of-range indexes give "" instead of throwing.
		if (index < 0 || index >= 4) {
			return "";
		}

		return values[index];
	}

	/**
	 * Copies up to four names and values; missing or null entries stay "" and extra ones are
	 * ignored. A null text stays null here but is written as "". E.g. names {"A", null} gives "A"
	 * followed by three "".
	 */
	public final void set(String text, String[] names, String[] values) {
		int name_len = names == null ? 0 : names.length;
		int value_len = values == null ? 0 : values.length;

		initFields();

		this.text = text == null ? null : new String(text);

		for (int i = 0; i < name_len && names != null; ++i) {
			String name = names[i];

			if (i >= 0 && i < 4) {
				this.names[i] = (name == null ? "" : name);
			}
		}

		for (int i = 0; i < value_len && values != null; ++i) {
			String value = values[i];

			if (i >= 0 && i < 4) {
				this.values[i] = (value == null ? "" : value);
			}
		}
	}

	/**
	 * Bytes after the ninth string are ignored, which lets BacklogBuffer pass a whole slot.
	 */
	public final boolean read(byte[] buffer) {
		boolean result = false;

		ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
		DataInputStream dis = new DataInputStream(bais);
		try {
			result = readFrom(dis);
		} catch (Exception e) {
			Logger.error("設定の読み込み中にエラー発生");
			result = false;
		} finally {
			try {
				dis.close();
			} catch (Exception e) {
				Logger.error("stream close error:" + e);
			}
			try {
				bais.close();
			} catch (Exception e2) {
				Logger.error("close error:" + e2);
			}
		}

		return result;
	}

	public final String getName(int index) {
		if (index < 0 || index >= 4) {
			return "";
		}

		return names[index];
	}

	/**
	 * Returns null when writeTo fails, for example on a string whose encoding exceeds 65535 bytes;
	 * any throwable is rethrown after both streams are closed.
	 */
	public final byte[] serialize() {
		byte[] fbuf = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dis = new DataOutputStream(baos);
		boolean result = false;

		try {
			result = writeTo(dis);
		} catch (Throwable e) {
			try {
				dis.close();
			} catch (Exception e2) {
				Logger.error("stream close error:" + e2);
			}
			try {
				baos.close();
			} catch (Exception e2) {
				Logger.error("close error:" + e2);
			}

			throw e;
		}

		try {
			// Closing flushes the data stream into baos before its bytes are taken.
			dis.close();
		} catch (Exception e) {
			Logger.error("stream close error:" + e);
		}

		if (result == false) {
			try {
				baos.close();
			} catch (Exception e) {
				Logger.error("close error:" + e);
			}

			baos = null;
		}

		if (baos == null || result == false) {
			Logger.error("バッファの作成に失敗しました");

			return fbuf;
		}

		fbuf = baos.toByteArray();

		return fbuf;
	}
}

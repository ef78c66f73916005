/*
 * Holds the engine's option values as public fields and serialises them into a fixed 1024-byte
 * block that SaveData embeds in its save file. write and read walk the fields in the same order
 * with DataOutput and DataInput streams, so a new field must be added at the same point in both.
 * read clamps or replaces out-of-range values, and reset installs defaults and then lets the
 * listener adjust them. applyVolume and updateFontPath push the current values to AppState's sound
 * manager and font cache.
 */
package jp.co.sellenix.advsys.save;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.io.BufferOutputStream;
import jp.co.sellenix.androidlib.sound.AudioManager;
import jp.co.sellenix.androidlib.util.BitArray;
import jp.co.sellenix.androidlib.util.Logger;

public final class SystemSettings {
	public static final int[] WHITE_RGB = new int[] { 255, 255, 255 };
	public static final int[] ORANGE_RGB = new int[] { 255, 181, 86 };
	// 書き込むデータのサイズ（先頭にも書き込む）
	private static final int DATA_SIZE = 1024;
	// ゲーム設定オプション領域
	public boolean autoMode;
	public boolean skipMode;
	public boolean windowHidden;
	public boolean fullScreen;
	public int textSpeed;
	public int screenMode;
	public int screenOffset;
	public int masterVolume;
	public int systemVolume;
	public int bgmVolume;
	public int seVolume;
	public int voiceVolume;
	public int effectVolume;
	public boolean messageWindowVisible;
	public BitArray keyBindings = new BitArray(26);
	// 拡張用ヘッダ領域
	public int displayMode; // 0-1
	public int speed; // 0-3 スピード
	public int speedDelay; // スピード（ディレイ値）
	public int autoWaitTime;
	public int messageSpeedDelay;
	// 拡張パラメータ
	public int fontIndex; // 使用フォントの番号
	public String fontPath; // ユーザーフォントパス
	public int textSpeedLevel;
	public int reserved; // 予約
	public int optionFlags;
	public int optionMode;
	public int optionLevel;
	public int optionValue;
	// セーブデータから読み込めたか
	private boolean initialized = false;
	// 設定の変更リスナー
	private SettingsListener listener = null;
	// 設定の読み書きバッファ
	private byte[] buffer = null;

	SystemSettings() {
		// write(null, 0) only reports DATA_SIZE, so the private buffer is 1024 bytes and save then
		// stores a snapshot of the defaults in it.
		this.buffer = new byte[this.write(null, 0)];
		this.reset();
		this.save();
	}

	public final int getDataSize() {
		return write(null, 0);
	}

	public final int write(byte[] b, int position) {
		if (b == null) {
			// A null target asks for the size only; the returned size is the constant, not the
			// bytes actually written, so all fields including the variable-length font path must
			// fit within 1024.
			return DATA_SIZE;
		}
		BufferOutputStream foutStream = new BufferOutputStream();
		foutStream.setBuffer(b, position);
		DataOutputStream out = new DataOutputStream(foutStream);
		try {
			out.writeInt(DATA_SIZE);
			out.writeBoolean(autoMode);
			out.writeBoolean(skipMode);
			out.writeBoolean(windowHidden);
			out.writeBoolean(fullScreen);
			out.writeInt(textSpeed);
			out.writeInt(screenMode);
			out.writeInt(screenOffset);
			out.writeInt(masterVolume);

			out.writeInt(systemVolume);
			out.writeInt(bgmVolume);
			out.writeInt(seVolume);
			out.writeInt(voiceVolume);
			out.writeInt(effectVolume);
			out.writeBoolean(messageWindowVisible);
			// キーバインド
			out.write(keyBindings.getBytes());
			out.writeInt(displayMode);
			out.writeInt(speed);
			out.writeInt(speedDelay);
			out.writeInt(autoWaitTime);
			out.writeInt(messageSpeedDelay);
			// 拡張パラメータ
			out.writeInt(fontIndex);
			// A null path is written as "", and read turns an empty string back into null.
			out.writeUTF(fontPath == null ? "" : fontPath); // ユーザーフォントパス
			out.writeInt(textSpeedLevel);
			out.writeInt(reserved); // 予約
			out.writeInt(optionFlags);
			out.writeInt(optionMode);
			out.writeInt(optionLevel);
			out.writeInt(optionValue);
		} catch (IOException e) {
			// A failed write is only printed; the method still returns DATA_SIZE.
			e.printStackTrace();
		} finally {
			try {
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				foutStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return DATA_SIZE;
	}

	/**
	 * save and load copy to and from this object's own buffer, a snapshot separate from SaveData's
	 * file image.
	 */
	public final void save() {
		write(this.buffer, 0);
	}

	public final boolean read(byte[] b, int position) {
		boolean isInvalid = false;
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(b,
				position, b.length - position);
		DataInputStream in = new DataInputStream(byteArrayInputStream);
		try {
			in.readInt();// データサイズ
			autoMode = in.readBoolean();
			skipMode = in.readBoolean();

			windowHidden = in.readBoolean();
			fullScreen = in.readBoolean();
			textSpeed = in.readInt();
			screenMode = in.readInt();
			screenOffset = in.readInt();

			masterVolume = in.readInt();
			systemVolume = in.readInt();
			bgmVolume = in.readInt();
			seVolume = in.readInt();
			voiceVolume = in.readInt();
			effectVolume = in.readInt();
			// Each volume is clamped to 0..255, e.g. a stored 300 becomes 255 and -5 becomes 0,
			// without counting as corruption.
			if (this.masterVolume < 0)
				this.masterVolume = 0;
			if (this.masterVolume > 255)
				this.masterVolume = 255;
			if (this.systemVolume < 0)
				this.systemVolume = 0;
			if (this.systemVolume > 255)
				this.systemVolume = 255;
			if (this.bgmVolume < 0)
				this.bgmVolume = 0;
			if (this.bgmVolume > 255)
				this.bgmVolume = 255;
			if (this.seVolume < 0)
				this.seVolume = 0;
			if (this.seVolume > 255)
				this.seVolume = 255;
			if (this.voiceVolume < 0)
				this.voiceVolume = 0;
			if (this.voiceVolume > 255)
				this.voiceVolume = 255;
			if (this.effectVolume < 0)
				this.effectVolume = 0;
			if (this.effectVolume > 255)
				this.effectVolume = 255;

			messageWindowVisible = in.readBoolean();
			in.read(keyBindings.getBytes());
			displayMode = in.readInt();
			speed = in.readInt();
			speedDelay = in.readInt();
			autoWaitTime = in.readInt();
			messageSpeedDelay = in.readInt();

			if (displayMode < 0 || displayMode > 1) {
				isInvalid = true;
				displayMode = 0;
			}
			// An invalid speed falls back to 1 with its delay recomputed as 35; a valid speed
			// keeps the speedDelay as read.
			if (speed < 0 || speed > 3) {
				isInvalid = true;
				speed = 1;
				speedDelay = speedToDelay(speed);
			}
			fontIndex = in.readInt();
			fontPath = in.readUTF(); // ユーザーフォントパス
			if (fontPath.length() <= 0)
				fontPath = null;
			textSpeedLevel = in.readInt();
			// Taken together the three tests reject everything outside 0..2, so a stored 5 or 11
			// becomes 1.
			if ((textSpeedLevel < 0)
					|| (textSpeedLevel > 2 && textSpeedLevel <= 10)
					|| (textSpeedLevel > 10)) {
				isInvalid = true;
				textSpeedLevel = 1;
			}
			reserved = in.readInt();
			optionFlags = in.readInt();
			optionMode = in.readInt();
			optionLevel = in.readInt();
			optionValue = in.readInt();
			// Set only when every field was read; a read that throws goes through reset, which
			// clears it again.
			this.initialized = true;
		} catch (IOException e) {
			e.printStackTrace();
			reset();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				byteArrayInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (isInvalid && AppState.debugMode) {
			Logger
					.error("システムセーブデータ読み込み時、データが壊れている可能性がありました。");
		}
		// Returns true in every case, even after an IOException reset the fields.
		return true;
	}

	public final void load() {
		read(this.buffer, 0);
	}

	/**
	 * Maps a speed level to a delay; any level outside 0..3, such as 7, gets the normal 35.
	 */
	public static int speedToDelay(int delay) {
		int delayRet;
		switch (delay) {
		case 0:// 遅い
			delayRet = 50;
			break;
		case 1:// ふつう
			delayRet = 35;
			break;
		case 2:// はやい
			delayRet = 20;
			break;
		case 3:// 一瞬
			delayRet = 0;
			break;
		default:// ふつう
			delayRet = 35;
			break;
		}
		return delayRet;
	}

	public final void reset() {
		// Cleared so a later setListener treats the object as not yet loaded.
		this.initialized = false;
		autoMode = false;
		skipMode = false;
		windowHidden = false;
		fullScreen = false;
		textSpeed = 255;
		screenMode = 0;
		screenOffset = 0;
		masterVolume = 255;
		systemVolume = 51;
		bgmVolume = 76;
		seVolume = 102;
		voiceVolume = 229;
		effectVolume = 229;
		messageWindowVisible = true;
		this.keyBindings.fill(true);
		displayMode = 0;
		speed = 1;
		speedDelay = speedToDelay(this.speed);
		autoWaitTime = 140;
		messageSpeedDelay = 300;
		fontIndex = 0;
		fontPath = null;
		textSpeedLevel = 1;
		reserved = 0;
		optionFlags = 0;
		optionMode = 0;
		optionLevel = 0x80;
		optionValue = 0;
		// The listener runs last, so it can override any default set above.
		if (this.listener != null) {
			this.listener.applyDefaults(this);
		}
	}

	/**
	 * If nothing has been loaded yet, the new listener gets applyDefaults at once and the volumes are
	 * applied, since the constructor's reset() ran before any listener existed.
	 */
	public final void setListener(SettingsListener listener) {
		this.listener = listener;
		if ((!this.initialized) && (this.listener != null)) {
			this.listener.applyDefaults(this);
			applyVolume();
		}
	}

	public final void applyAll() {
		applyVolume();
		updateFontPath();
	}

	public final void updateFontPath() {
		// 0番は既定のフォント
		String[] fontPathArray = new String[] {
				null,
				AppState.sdRootPath + "fonts/ipag.ttf",
				AppState.sdRootPath + "fonts/ipam.ttf",
				fontPath,
		};
		// Out-of-range indices fall back to 0; index 3 selects fontPath, which may itself be null.
		if (fontIndex < 0 || fontIndex >= fontPathArray.length) {
			fontIndex = 0;
		}
		if (!AppState.fontCache.setFontFilePath2(fontPathArray[fontIndex])) {
			// 読み込めなければ既定のフォントに戻す
			AppState.fontCache.setFontFilePath2((String) null);
			// On failure only the user-path choice is reset to 0; indices 1 and 2 are kept while
			// the default font is used.
			if (fontIndex >= 3)
				fontIndex = 0;
		}
	}

	public final void applyVolume() {
		AudioManager audiomanager = AppState.soundManager;
		// Each channel is scaled by the master level with integer division: bgmVolume 76 at
		// masterVolume 128 gives 76*128/255 = 38.
		audiomanager.bgmPlayer.setVolume(bgmVolume * masterVolume / 255);
		audiomanager.voicePlayer.setVolume(voiceVolume * masterVolume / 255);

		int se = seVolume * masterVolume / 255;

		// Slots 1 and 2 and the one-shot player all get the SE level; systemVolume and
		// effectVolume are only logged here.
		audiomanager.setSlotVolume(1, se);
		audiomanager.setSlotVolume(2, se);

		audiomanager.oneShotPlayer.setVolume(seVolume * masterVolume / 255);
		Logger.debug("ボリューム反映 Vol Master:" + masterVolume + " System:"
				+ systemVolume + " BGM:" + bgmVolume + " Voice" + voiceVolume
				+ " SE" + seVolume);
	}
}

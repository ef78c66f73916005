/*
 * Holds one save slot: title, chapter, status flags, BGM name, three selected choice labels, a
 * ChoiceSet, optional effect data, extra flags and a timestamp. save and load use one field
 * sequence whose tail depends on the stream version: version 2 adds hasExtra and the EffectParams,
 * and version 3 adds the five extra flags. computeSize gives the space reserved for a slot of a
 * given version, and save returns it whether or not a stream is supplied.
 */
package jp.co.sellenix.advsys;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import jp.co.sellenix.advsys.effect.EffectParams;

/**
 * セーブスロットの実体です。
 *
 */
final class SaveSlot {
	//----------------------------------------------------------------
	// フィールド(public)
	//----------------------------------------------------------------
	
	/** スロットのタイトルI/F */
	public String title;

	/** 章番号I/F */
	public int chapter;

	/** 訪問フラグI/F */
	public boolean visited;

	/** スキップフラグI/F */
	public boolean skipped;

	/** フラグI/F */
	public boolean flagged;

	/** ロックフラグI/F */
	public boolean locked;

	/** 既視フラグI/F */
	public boolean seen;

	/** 非公開フラグI/F */
	public boolean hidden;

	/** 有効フラグI/F */
	public boolean enabled;

	/** BGM名I/F */
	public String bgmName;

	/** 選択肢選択状態フラグI/F */
	public boolean[] choiceSelected = new boolean[3];

	/** 選択肢ラベルI/F */
	public String[] choiceLabels = new String[3];

	/** ボイス名I/F */
	public String voiceName;

	/** セーブスロットに有効な拡張データが格納されているか */
	public boolean hasExtra;

	/** セーブスロットの拡張データI/F */
	public EffectParams extraData = new EffectParams();
	
	/** 拡張フラグI/F */
	public boolean[] extraFlags = new boolean[5];

	/** 選択肢セットI/F */
	public ChoiceSet choiceData = new ChoiceSet();

	/** タイムスタンプ */
	public int timestamp;

	//----------------------------------------------------------------
	// コンストラクタ
	//----------------------------------------------------------------

	/**
	 * コンストラクタです。
	 */
	public SaveSlot() {
		this.reset();
	}

	//----------------------------------------------------------------
	// メソッド
	//----------------------------------------------------------------
	/**
	 * セーブデータの必要サイズを測ります。
	 * @param ver セーブバージョン
	 * @return セーブデータ容量
	 */
	public final int computeSize(int ver) {
		// Worked sizes: version 1 stays 0x0B30 with no rounding. Version 2 is 0x0B74, rounded up
		// to 0x0C00. Version 3 adds 5*4 = 0x14 to get 0x0B88, which also rounds to 0x0C00.
		int size = 0x0B30;
		
		this.choiceData.save(null);
		
		if(ver >= 2) {
			this.extraData.writeTo(null);
			size = 0x0B74;
		}
		
		if(ver >= 3) {
			size += this.extraFlags.length*0x0004;
		}
		if(ver >= 2) {
			// Adding 0xFF and then clearing the low eight bits rounds up to the next multiple of
			// 256, leaving exact multiples unchanged.
			size = (size+0x00FF) & ~0x00FF;
		}
		
		return size;
	}
	
	/**
	 * セーブスロットのデータの保存を行います。
	 * @param stream SaveStream
	 * @return セーブデータサイズ
	 */
	public final int save(SaveStream stream) {
		DataOutputStream stream_output = (stream != null) ? stream.output : null;
		// Without a stream nothing is written, and the size for version 2 is returned.
		int ver = (stream != null) ? stream.version : 2;
		int size = this.computeSize(ver);
		
		if(stream_output != null) {
			try {
				stream_output.writeUTF((this.title == null) ? "" : this.title);
				stream_output.writeInt(this.chapter);
				stream_output.writeBoolean(this.visited);
				stream_output.writeBoolean(this.skipped);
				stream_output.writeBoolean(this.flagged);
				stream_output.writeBoolean(this.locked);
				stream_output.writeBoolean(this.seen);
				stream_output.writeBoolean(this.hidden);
				stream_output.writeBoolean(this.enabled);
				// The BGM name is written only when the slot is enabled; otherwise an empty string
				// is stored, which load reads back as null.
				stream_output.writeUTF(((this.bgmName != null)&&(this.enabled)) ? this.bgmName : "");
				
				// The loop count 3 is fixed here and in load, matching the length of
				// choiceSelected and choiceLabels.
				for(int i=0; i < 3; i++) {
					boolean sel = this.choiceSelected[i];
					String choice = this.choiceLabels[i];
					
					stream_output.writeBoolean(sel);
					
					if(!sel) {
						//未選択の場合ラベルは空文字で書き込む
						choice = null;
					}
					stream_output.writeUTF(((choice != null) ? choice : ""));
				}
				
				//ボイス名は空文字固定
				stream_output.writeUTF("");
				
				// The ChoiceSet record sits inline between the voice name and the timestamp, so
				// its layout cannot change without load changing too.
				this.choiceData.save(stream_output);
				
				stream_output.writeInt(this.timestamp);
				// These version tests must mirror those in load, or later fields would be read
				// from the wrong offsets.
				if(ver >= 2) {
					stream_output.writeBoolean(this.hasExtra);
					this.extraData.writeTo(stream_output);
				}
				if(ver >= 3) {
					for(int i=0; i < this.extraFlags.length; i++) {
						stream_output.writeBoolean(this.extraFlags[i]);
					}
				}
			}
			catch(IOException e) {
				// A write failure is only printed; the computed size is still returned.
				e.printStackTrace();
			}
		}
		
		return size;
	}

	/**
	 * セーブスロットの状態をリセットします。
	 */
	public final void reset() {
		this.title = null;
		this.chapter = 0;
		this.skipped = false;
		this.visited = false;
		this.flagged = false;
		this.locked = false;
		this.seen = false;
		this.hidden = false;
		this.enabled = false;
		this.bgmName = null;

		for(int i=0; i < this.choiceSelected.length; i++) {
			this.choiceSelected[i] = false;
		}
		
		for(int i=0; i < this.choiceLabels.length; i++) {
			this.choiceLabels[i] = null;
		}

		this.voiceName = null;
		this.hasExtra = false;
		// extraData is reset in place rather than replaced, so the slot keeps the same
		// EffectParams instance.
		this.extraData.reset();

		for(int i=0; i < this.extraFlags.length; i++) {
			this.extraFlags[i] = false;
		}
		
		this.choiceData.reset();
		this.timestamp = -1;
	}
	
	/**
	 * セーブスロットのデータの読み込みを行います。
	 * @param stream SaveStream
	 * @return 読み込みに成功した場合はtrue, 失敗ならfalse
	 */
	public final boolean load(SaveStream stream) {
		DataInputStream stream_input = stream.input;
		int ver = stream.version;
		boolean ok = true;

		// A SaveStream whose input is null makes load return false without touching any field.
		if(stream_input != null) {
			try {
				this.title = stream_input.readUTF();

				if(this.title.length() <= 0) this.title = null;

				this.chapter = stream_input.readInt();
				this.visited = stream_input.readBoolean();
				this.skipped = stream_input.readBoolean();
				this.flagged = stream_input.readBoolean();
				this.locked = stream_input.readBoolean();
				this.seen = stream_input.readBoolean();
				this.hidden = stream_input.readBoolean();
				this.enabled = stream_input.readBoolean();
				this.bgmName = stream_input.readUTF();

				if(this.bgmName.length() <= 0) this.bgmName = null;

				for(int i=0; i < 3; i++) {
					this.choiceSelected[i] = stream_input.readBoolean();
					this.choiceLabels[i] = stream_input.readUTF();

					if(this.choiceLabels[i].length() <= 0) {
						this.choiceLabels[i] = null;
					}
				}

				this.voiceName = stream_input.readUTF();

				if(this.voiceName.length() <= 0) this.voiceName = null;

				// Extra flags are cleared before reading so that records older than version 3,
				// which carry none, leave them all false.
				for(int i=0; i < this.extraFlags.length; i++) {
					//拡張フラグをクリアする
					this.extraFlags[i] = false;
				}

				// Using &= keeps ok false once any nested load has failed, while the remaining
				// fields are still read.
				ok &= this.choiceData.load(stream_input);
				this.timestamp = stream_input.readInt();
				
				// For version 1 records, hasExtra and extraData are not read and keep their
				// previous values.
				if(ver >= 2) {
					this.hasExtra = stream_input.readBoolean();
					ok &= this.extraData.readFrom(stream_input);
				}
				if(ver >= 3) {
					for(int i=0; i < this.extraFlags.length; i++) {
						this.extraFlags[i] = stream_input.readBoolean();
					}
				}
			}
			catch(IOException e) {
				e.printStackTrace();
				ok = false;
			}
		}
		else {
			ok = false;
		}
		
		return ok;
	}
}

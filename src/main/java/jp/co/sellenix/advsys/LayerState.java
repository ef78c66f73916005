/*
 * Carries the display state of one view layer (position, size, alpha, fade timing, animation
 * frame, blend settings) plus the texture or render target behind it. It serializes the numeric
 * part through a SaveStream. save and load walk the same sequence of fields, adding extraFlag and
 * hasTexture only when the stream version is 2 or higher. reset restores defaults and drops the
 * graphics references, while release frees them first.
 */
package jp.co.sellenix.advsys;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;

/**
 * ビューレイヤーの状態を管理するための構造体です。
 *
 */
final class LayerState {
	/** オブジェクト名 */
	String name;
	/** 表示フラグ */
	boolean visible;
	/** アルファ値 */
	int alpha;
	/** 表示座標X */
	int offsetX;
	/** 表示座標Y */
	int offsetY;
	/** 表示サイズW */
	int sizeX;
	/** 表示サイズH */
	int sizeY;
	/** フェード時間 */
	int fadeTime;
	/** 経過時間 */
	int ticks;
	/** 現在のアニメーションコマ */
	int frame;
	/** 総アニメーションコマ数 */
	int frameCount;
	/** 拡張フラグ */
	int extraFlag;
	/** ブレンドインデックス */
	int blendIndex;
	/** ブレンドモード */
	int blendMode;
	/** レンダーターゲットのみを保持しているか */
	boolean hasTexture;
	/** テクスチャ */
	Texture texture;
	/** レンダーターゲット */
	Sprite renderTarget;

	//----------------------------------------------------------------
	// コンストラクタ
	//----------------------------------------------------------------
	/**
	 * コンストラクタです。
	 */
	public LayerState() {
		this.texture = null;
		this.renderTarget = null;
	}
	//----------------------------------------------------------------
	// メソッド
	//----------------------------------------------------------------
	public final int save(SaveStream stream) {
		// The caller's SaveStream supplies both the output stream and the version that decides the
		// record layout.
		DataOutputStream stream_output = stream.output;
		int ver = stream.version;
		
		if(stream_output != null) {
			try {
				stream_output.writeUTF((this.name == null) ? "" : this.name);
				stream_output.writeInt(this.visible ? 1 : 0);
				stream_output.writeInt(this.alpha);
				stream_output.writeInt(this.offsetX);
				stream_output.writeInt(this.offsetY);
				stream_output.writeInt(this.sizeX);
				stream_output.writeInt(this.sizeY);
				stream_output.writeInt(this.fadeTime);
				stream_output.writeInt(this.ticks);
				stream_output.writeInt(this.frame);
				stream_output.writeInt(this.frameCount);
				stream_output.writeInt(this.blendIndex);
				stream_output.writeInt(this.blendMode);
				
				// Version 1 records stop after blendMode, so load must apply the same version test
				// to stay aligned. Here hasTexture is recomputed from the current references, so
				// any value set by load is replaced on the next save.
				if(ver >= 2) {
					stream_output.writeInt(this.extraFlag);
					//レンダーターゲットオブジェクト保持時のみtrue
					this.hasTexture = ((this.texture == null) && (this.renderTarget != null));
					stream_output.writeInt(this.hasTexture ? 1 : 0);
				}
			}
			catch(IOException e) {
				e.printStackTrace();
			}
		}
		
		// The returned size is a constant, independent of the version or of whether anything was
		// written.
		return 0x0200;
	}

	/**
	 * レイヤーの状態をリセットします。
	 */
	final void reset() {
		this.name = null;
		this.visible = false;
		// Defaults: fully opaque alpha of 255, fadeTime 100, and blendIndex -1 together with
		// BLEND_NONE.
		this.alpha = 255;
		this.offsetX = 0;
		this.offsetY = 0;
		this.sizeX = 0;
		this.sizeY = 0;
		this.blendMode = BlendMode.BLEND_NONE;
		this.fadeTime = 100;
		this.ticks = 0;
		this.frameCount = 0;
		this.frame = 0;
		this.blendIndex = -1;
		// Only the references are dropped here and nothing is freed, so call release beforehand
		// when the layer still owns a texture or render target.
		this.texture = null;
		this.renderTarget = null;
		this.extraFlag = 0;
		this.hasTexture = false;
	}

	/**
	 * レイヤーの状態を解放します。
	 */
	final void release() {
		// The render target is released, and the texture released through waitAndRelease. Both
		// fields are then nulled, so a second release call does nothing.
		if(this.renderTarget != null) {
			this.renderTarget.release();
		}
		
		if(this.texture != null) {
			this.texture.waitAndRelease();
		}
		
		this.renderTarget = null;
		this.texture = null;
	}
	
	/**
	 * ビューステートのロードを行います。
	 * @param stream SaveStream
	 * @return 読み込みに成功した場合はtrue, 失敗ならfalse
	 */
	public final boolean load(SaveStream stream) {
		boolean ok = true;
		DataInputStream stream_input = stream.input;
		int ver = stream.version;
		
		try {
			this.name = stream_input.readUTF();
			// An empty name read back becomes null again, matching save writing null as an empty
			// string.
			if(this.name.length() <= 0) {
				this.name = null;
			}
			this.visible = (stream_input.readInt() == 0) ? false : true;
			this.alpha = stream_input.readInt();
			this.offsetX = stream_input.readInt();
			this.offsetY = stream_input.readInt();
			this.sizeX = stream_input.readInt();
			this.sizeY = stream_input.readInt();
			this.fadeTime = stream_input.readInt();
			this.ticks = stream_input.readInt();
			this.frame = stream_input.readInt();
			this.frameCount = stream_input.readInt();
			this.blendIndex = stream_input.readInt();
			this.blendMode = stream_input.readInt();
			
			// For version 1 records, extraFlag and hasTexture are not read and keep whatever
			// values they already had.
			if(ver >= 2) {
				this.extraFlag = stream_input.readInt();
				this.hasTexture = (stream_input.readInt() == 0) ? false : true;
			}
		}
		catch(IOException e) {
			// Any read failure, including a truncated stream, makes load return false; fields read
			// before the failure stay updated.
			e.printStackTrace();
			ok = false;
		}
		
		return ok;
	}
}

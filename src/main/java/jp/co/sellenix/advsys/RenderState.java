/*
 * Holds the rendering data that one AdvMachine keeps per layer: a SaveSlot cache, eight
 * ViewSaveData sprite entries, 16-entry texture and sprite caches, and a raw data buffer with a
 * read index. The constructor builds the arrays and then calls reset. reset clears the flags and
 * the data, resets each sprite, and releases the caches through releaseTextures.
 */
package jp.co.sellenix.advsys;

import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;

/**
 * レンダリングステート.
 *
 * CGの展開内容、レイヤー情報を保持する
 */
final class RenderState
{
	/** 所有元 */
	final AdvMachine owner;
	/** 基本設定ON/OFFフラグ */
	public boolean visible;
	/** 固定フラグ */
	public boolean locked;
	/** 基本設定キャッシュ */
	public SaveSlot cache;
	/** スプライトキャッシュ */
	public ViewSaveData [] sprites;

	/** テクスチャキャッシュ */
	public Texture [] textures;
	/** レンダリング対象CGキャッシュ */
	public Sprite [] images;

	/** バッファ展開済みフラグ */
	public boolean dirtyFlag;
	/** テクスチャ利用可能フラグ */
	public boolean ready;
	/** CG更新検出 */
	public boolean changed;

	/** データサイズ */
	public int count;
	/** データバッファ */
	public byte [] data;
	/** ロード中解析位置 */
	public int index;

	public RenderState(AdvMachine owner)
	{
		this.owner = owner;
		visible = false;
		locked = false;
		cache = new SaveSlot();
		sprites = null;

		textures = null;
		images = null;

		count = 0;
		data = null;
		index = 0;
		cache.reset();

		// プリミティブワーク
		sprites = new ViewSaveData[8];
		for (int i = 0; i < sprites.length; ++i) {
			sprites[i] = new ViewSaveData();
		}
		// キャッシュ初期化
		textures = new Texture[16];
		images = new Sprite[16];
		for (int i = 0; i < 16; ++i) {
			textures[i] = null;
			images[i] = null;
		}
		// Runs after the arrays exist, so every sprite entry gets its seq number and a reset front
		// state; on the fresh caches releaseTextures finds only nulls.
		reset();
	}

	/**
	 * リセット
	 */
	public final void reset() {
		visible = false;
		locked = false;
		dirtyFlag = false;

		ready = false;
		changed = false;
		cache.reset();
		if (sprites != null) {
			int ncount = sprites.length;
			for (int i = 0; i < ncount; ++i) {
				if (sprites[i] != null) {
					// seq is set from the array index, so entry 3 always has seq 3 after a reset.
					sprites[i].seq = i;
					sprites[i].front.reset();
					sprites[i].reset();
				}
			}
		}

		count = 0;
		data = null;
		index = 0;
		releaseTextures();
	}


	public final void releaseTextures()
	{
		if (images != null) {
			int size = images.length;
			for (int index = 0; index < size; ++index) {
				if (images[index] != null) {
					images[index].release();
				}
				images[index] = null;
			}
		}
		if (textures != null) {
			int size = textures.length;
			for (int index = 0; index < size; ++index) {
				if (textures[index] != null) {
					// Each texture is waited on before it is released, and every slot is then set
					// to null, so a repeated call releases nothing twice.
					textures[index].waitAndRelease();
				}
				textures[index] = null;
			}
		}
	}
}

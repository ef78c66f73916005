/*
 * Animated indicator for the auto, skip and rollback modes, drawn as 100x50 clips from two sprite
 * sheets. load releases old resources and requests the textures; buildSprites is then polled until
 * both report loaded and sets up the three sprites. After that each update enables only the sprite
 * for the current mode and steps its clip, with rollback taking precedence over skip and skip over
 * auto.
 */
package jp.co.sellenix.advsys.mode;

import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;

public final class IconMode
extends ModeController
{
	boolean ready;
	int frame;
	Texture[] icons;
	Sprite[] sprites;
	int offsetX, offsetY;

	/**
	 * Default placement is (685, 15); the byte overload ignores its argument and uses (695, 5).
	 */
	public IconMode(){
		ready = false;
		frame = 0;
		icons = null;
		sprites = null;
		offsetX = offsetY = 0;
		setOffset(685, 15);
	}
	public IconMode(byte mode){
		ready = false;
		frame = 0;
		icons = null;
		sprites = null;
		offsetX = offsetY = 0;
		setOffset(695, 5);
	}

	private void setOffset(int x, int y){
		offsetX = x;
		offsetY = y;
	}

	@Override
	protected final void update(){
		if(!ready) return;
		
		// Priority is refreshed every frame because getTopOffset follows the host's current value.
		int top = getTopOffset();
		for(int i = 0; i < sprites.length; i++) sprites[i].setPriority(top);
		
		Sprite spr_auto = sprites[0];
		Sprite spr_skip = sprites[1];
		Sprite spr_rollback = sprites[2];
		
		if(isRollback()){
			// 戻るとスキップは、クリップが別々に取ってある
			int frm = frame % 15;
			// Rollback and skip loop over 15 frames on a 5-column grid; frame 22 gives frm 7, so
			// the clip starts at (200, 50).
			int x = (frm % 5) * 100;
			int y = (frm / 5) * 50;
			spr_rollback.setClip(x, y, 100, 50);
			
			spr_rollback.setEnabled(true);
			spr_auto.setEnabled(false);
			spr_skip.setEnabled(false);
		}else if(isSkip()){
			// 戻るとスキップは、クリップが別々に取ってある
			int frm = frame % 15;
			int x = (frm % 5) * 100;
			// Skip frames use rows 150 pixels below the rollback frames on the same sheet.
			int y = (frm / 5) * 50 + 150;
			spr_skip.setClip(x, y, 100, 50);

			spr_rollback.setEnabled(false);
			spr_auto.setEnabled(false);
			spr_skip.setEnabled(true);
		}else if(isAuto()){
			// Auto uses the full 30-frame cycle; frame 17 gives column 2 and row 3, a clip at
			// (200, 150).
			int x = (frame % 5) * 100;
			int y = (frame / 5) * 50;
			spr_auto.setClip(x, y, 100, 50);

			spr_rollback.setEnabled(false);
			spr_auto.setEnabled(true);
			spr_skip.setEnabled(false);
		}else{
			spr_rollback.setEnabled(false);
			spr_auto.setEnabled(false);
			spr_skip.setEnabled(false);
		}
		
		// Wraps at 30, so auto rows stay within 0 to 5 and the modulo-15 animations play twice per
		// cycle.
		frame = (frame + 1) % 30;
	}

	public final boolean load(){
		release();
		
		frame = 0;

		// Textures are only requested here; buildSprites checks isLoaded before using them.
		icons = new Texture[2];
		for(int i = 0; i < icons.length; i++) icons[i] = new Texture();
		icons[0].loadFile("sys/cg/adv/icon_auto.png");
		icons[1].loadFile("sys/cg/adv/icon_back_skip.png");
	
		sprites = new Sprite[3];
		for(int i = 0; i < sprites.length; i++) sprites[i] = new Sprite();
		
		return true;
	}
	
	/**
	 * Returns false until load has run and every texture is loaded; once ready it returns true
	 * without rebuilding.
	 */
	public final boolean buildSprites(){
		if(ready) return true;
		if(icons == null) return false;
		if(sprites == null) return false;
	
		for(int i = 0, sz = icons.length; i < sz; i++) if(!icons[i].isLoaded()) return false;
		
		sprites[0].setTexture(icons[0], getTopOffset());
		sprites[0].setClip(0, 0, 100, 50);
		sprites[0].setPosition(offsetX, offsetY);
	
		sprites[1].setTexture(icons[1], getTopOffset());
		sprites[1].setClip(0, 150, 100, 50);	// skip
		sprites[1].setPosition(offsetX, offsetY);

		// Skip and rollback share the second texture and differ only by their clip.
		sprites[2].setTexture(icons[1], getTopOffset());
		sprites[2].setClip(0, 0, 100, 50);	// back
		sprites[2].setPosition(offsetX, offsetY);

		ready = true;
		return true;
	}

	public final void release(){
		// Cleared first so update stops touching the sprites while they are released.
		ready = false;
		
		if(sprites != null){
			for(int i = 0, sz = sprites.length; i < sz; i++){
				if(sprites[i] != null){
					sprites[i].release();
					sprites[i] = null;
				}
			}
			sprites = null;
		}
		if(icons != null){
			for(int i = 0, sz = icons.length; i < sz; i++){
				if(icons[i] != null){
					icons[i].waitAndRelease();
					icons[i] = null;
				}
			}
			icons = null;
		}
	}
}

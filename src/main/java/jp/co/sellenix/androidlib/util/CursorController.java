/*
 * Moves a single cursor sprite between registered screen points. loadCursor creates the texture
 * and sprite, and drawCursor binds them once the texture is loaded. addPoint must come after
 * loadCursor, because it reads the texture size to turn each centre point into a top-left drawing
 * origin. select picks a point: the first pick shows the cursor at once, a change of pick starts a
 * pair of x/y tweens, and -1 hides it. While ready is false, each update call copies the tween
 * values into the sprite.
 */
package jp.co.sellenix.androidlib.util;

import android.graphics.Point;

import java.util.ArrayList;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;

public final class CursorController {
	
	/**
	 * Holds android Point objects, one per addPoint call; the index that addPoint returns is the
	 * position in this list.
	 */
	private ArrayList points = null;
	private Tween tweens[] = new Tween[2];			//	x,y
		/**
		 * False only while a move started by select is still animating; update sets it back to
		 * true.
		 */
		private boolean ready = true;
	
	private Texture cursorTexture = null;
	private Sprite cursorSprite = null;
	private int pendingCount = 0;
	/**
	 * -1 means no point is selected and the cursor is hidden.
	 */
	private int selectedIndex = -1;

	public CursorController()
	{
		points = new ArrayList();
		ready = true;
		tweens[0] = new Tween();
		tweens[1] = new Tween();
	}

	//	cursorMode: 2,4 = その場に表示 / 3 = fromからtoへ移動 / それ以外 = 非表示
	//	移動を開始した場合のみ false を返す
	private boolean updateCursor(int cursorMode, int fx, int fy, int tx, int ty)
	{
		boolean retSuccess = false;
		
		switch (cursorMode) {
			
			case 2:
				cursorSprite.setPosition(fx, fy);
				cursorSprite.setAlpha(0xff);
				cursorSprite.setEnabled(true);
				retSuccess = true;
				break;
					
			case 3:
				cursorSprite.setPosition(fx, fy);
				cursorSprite.setAlpha(0xff);
				cursorSprite.setEnabled(true);
				
				// Equal endpoints need no tween, so the cursor is reported as settled.
				if (fx == tx && fy == ty) {
					retSuccess = true;
					break;
				}
				
				tweens[0].finish();
				tweens[1].finish();
				// Both axes get the same frame count so x and y arrive together.
				tweens[0].begin(fx, tx, AppState.fpsToFrameCount(125));
				tweens[1].begin(fy, ty, AppState.fpsToFrameCount(125));
				tweens[0].restart();
				tweens[1].restart();
				break;
				
			case 4:
				cursorSprite.setPosition(fx, fy);
				cursorSprite.setAlpha(0xff);
				cursorSprite.setEnabled(true);
				retSuccess = true;
				
				break;
				
			default:
				cursorSprite.setEnabled(false);
				retSuccess = true;
				break;
		}
		
		return retSuccess;
		
	}
	
	/**
	 * Needs loadCursor first, since the texture size is read. Example: a 32x32 texture and point
	 * (100, 50) store (84, 34), which centres the image on the point.
	 */
	public final int addPoint(int x, int y)
	{
		if (points == null) {
			return -1;
		}
		
		//	その時点でのpositionをpushする	
		points.add(new Point(
				x - cursorTexture.getWidth()/2,
				y - cursorTexture.getHeight()/2));	//	描画の原点

		return points.size() - 1;
	}

	/**
	 * Hides the cursor and drops all points before releasing the old sprite and texture, then
	 * loads a new texture and creates an unbound sprite.
	 */
	public final void loadCursor()
	{
		clear();
		
		if (cursorSprite != null) {
			cursorSprite.release();
		}
		
		//
		//	テクスチャ
		//
		if (cursorTexture != null) {
			cursorTexture.waitAndRelease();
		}
		cursorSprite = null;
		cursorTexture = null;
		
		if (cursorTexture == null) {
			cursorTexture = new Texture();
		}
		cursorTexture.loadFile("grp/cursor.png");
		
		if (cursorSprite == null) {
			cursorSprite = new Sprite();
		}
	}
	
	/**
	 * Returns false and changes nothing while the texture is not yet loaded; on success the sprite
	 * takes the full texture size on the given layer.
	 */
	public final boolean drawCursor(int layer)
	{
		boolean retSuccess = false;
		
		if (cursorTexture != null) {
			if (cursorSprite != null && (cursorTexture.isLoaded())) {
				cursorSprite.setTexture(cursorTexture, layer);
				cursorSprite.setPosition(0, 0);
				cursorSprite.setSize(cursorTexture.getWidth(), cursorTexture.getHeight());
				
				pendingCount = 0;
				
				retSuccess = true;
			}
		}
		
		return retSuccess;
	}

	/**
	 * Mode 1 falls to the default branch of updateCursor, which hides the cursor before the
	 * selection is forgotten.
	 */
	public final void clear()
	{
		if (selectedIndex != -1) {
			Point pt = (Point)points.get(selectedIndex);
			this.updateCursor(1, pt.x, pt.y, 0, 0);	
		}
		
		if (points != null) {
			int n = points.size();
			for (int i = 0; i < n; ++i) {
				points.get(i);
			}
			points.clear();
		}
		pendingCount = 0;
		selectedIndex = -1;

	}
	
	public final void select(int index)
	{
		if (points == null) {
			return;
		}
		
		if (selectedIndex == index) {
			return;
		}
		
		if (index > points.size() - 1) {
			Logger.error("インデックスを超えてるよ [" + index + "]");
			return;
		}
		
		if (index == -1) {
			
			if (selectedIndex != -1) {
				Point pt = (Point)points.get(selectedIndex);
				ready =this.updateCursor(1, pt.x, pt.y, 0, 0);
			}
			
		} else {
			// Nothing was shown before, so the cursor appears on the point without moving.
			if (selectedIndex == -1) {
				Point pt = (Point)points.get(index);
				ready = updateCursor(4, pt.x, pt.y, 0, 0);
			} else {
				Point fpt = (Point)points.get(selectedIndex);	//from
				Point tpt = (Point)points.get(index);			//to
				ready = updateCursor(3, fpt.x, fpt.y, tpt.x, tpt.y);
			}
		}
		selectedIndex = index;
	}
	
	/**
	 * ready turns true only when neither tween is running and both report finished; a tween that
	 * is stopped but not finished keeps the cursor not ready.
	 */
	public final void update()
	{
		if (selectedIndex == -1) {
			cursorSprite.setEnabled(false);
			
		} else {
			//	移動中はトゥイーンの値で位置を更新し、終わったら移動完了とする
			if (ready == false) {
				final boolean xrunning = tweens[0].isRunning();
				final boolean yrunning = tweens[1].isRunning();
				
				if (xrunning || yrunning) {
					cursorSprite.setPosition(tweens[0].next(), tweens[1].next());
					
				} else if (tweens[0].isFinished() && tweens[1].isFinished()) {
					ready = true;
				}
			}
		}
	}
}

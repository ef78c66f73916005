/*
 * Cuts a rectangle, usually a texture, into 32 strip sprites along x or y and animates them strip
 * by strip. setTexture creates the sprites and sets the area size. setVisible(true) runs layout
 * when the state is dirty; layout computes tile sizes, places each strip and records in ends the
 * far edge of its texture region. setProgress maps a 0-255 value to a per-strip offset divided by
 * that edge, so the strips finish at staggered times. The edge and the forward flag together
 * decide whether a strip shrinks or grows as the value rises.
 */
package jp.co.sellenix.androidlib.util;

import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;

public final class SlideEffect {
	
	/**
	 * Screen origin added to every strip position, alongside scrollX and scrollY.
	 */
	public int baseX = 0;
	public int baseY = 0;
	int scrollX = 0;
	int scrollY = 0;
	/**
	 * Origin of the texture region the strips clip from; resize sets it back to 0.
	 */
	int clipX = 0;
	int clipY = 0;
	/**
	 * Full area size, taken from the texture in setTexture or given by setSize.
	 */
	int width = 0;
	int height = 0;
	/**
	 * Set by layout: width/count and full height for x edges, full width and height/count for y
	 * edges.
	 */
	int tileWidth = 0;
	int tileHeight = 0;
	/**
	 * Number of strips, which the constructor fixes at 32.
	 */
	int count = 0;
	/**
	 * Passed to each sprite's setPriority; set from setTexture's opacity argument.
	 */
	int alpha = 0;
	Sprite[] sprites = null;
	/**
	 * Per strip, the end of its texture region along the slide axis; setProgress divides by it to
	 * stagger the strips.
	 */
	int[] ends = null;
	int[] offsets = null;
	int counter = 0;
	
	/**
	 * Chooses between the two ways a strip is sized: the kept part beyond the offset, or only the
	 * offset itself.
	 */
	boolean forward = true;
	private SlideEdge edge;
	
	/**
	 * Set by size, scroll and texture changes so that the next setVisible(true) runs layout again.
	 */
	boolean dirty = true;
	/**
	 * True once a texture is bound; only then do the strips set a clip rectangle.
	 */
	boolean clipping = false;
	
	public SlideEffect() 
	{
		final int maxSize = 32;
		final int nSprites = maxSize;	//	帯の数
		
		// count starts at 0, so this block always runs, setting count to 32 and zeroing scroll and
		// clip.
		if (count != nSprites) {
			
			releaseSprites();
			
			scrollX = 0;
			scrollY = 0;
			clipX = 0;
			clipY = 0;
			dirty = true;
			
			count = nSprites;
		}
		
		
		// All three arrays are null on a fresh object, so each gets 32 slots; setTexture creates
		// the sprites themselves later.
		if (sprites == null) {
			sprites = new Sprite[nSprites];	
		} else if (sprites.length < nSprites) {
			sprites = null;
			sprites = new Sprite[nSprites];
		}
		
		if (ends == null) {
			ends = new int[nSprites];
		} else if (ends.length < nSprites) {
			ends = null;
			ends = new int[nSprites];
		}
		
		if (offsets == null) {
			offsets = new int[nSprites];
		} else if (offsets.length < nSprites) {
			offsets = null;
			offsets = new int[nSprites];
		}

		this.edge = SlideEdge.ENDRIGTH;
		forward = true;
		clipY = 0;
		baseX = 0;
		baseY = 0;
		tileWidth = 0;
		tileHeight = 0;
		dirty = true;
		clipping = false;
	}
	
	private void releaseSprites()
	{
		// Unlike reset, this also nulls each slot, so a later setTexture creates new sprites.
		if (sprites != null) {
			
			int n = sprites.length;
			
			for (int i = 0; i < n; ++i) {
				
				if (sprites[i] != null) {
					sprites[i].setEnabled(false);
					sprites[i].release();
				}
				
				if (sprites != null) {
					sprites[i] = null;
				}
			}
		}
		
	}
	
	public final void reset()
	{
		// Sprites are released but kept in the array, and setTexture reuses them instead of
		// creating new ones.
		if (sprites != null) {
			
			int n = sprites.length;
			for (int i = 0; i < n; ++i) {
				
				if (sprites[i] != null) {
					sprites[i].setEnabled(false);
					sprites[i].release();
				}
			}
		}
		
		scrollX = 0;
		scrollY = 0;
		clipX = 0;
		clipY = 0;
		dirty = true;
	}

	//	v: 0～255 の進行度
	public final void setProgress(int v)
	{
		// Expects setTexture to have created the sprites and layout to have filled ends, tileWidth
		// and tileHeight.
		if (sprites == null) {
			return;
		}
		
		final int spacing = 1; 
		
		//スプライト
			// slot-spacing ... | w+slot | w+slot | w+slot |
						// spacing  |--------|		   
						// slot     |--------|--------|--------|
						// max                                   w+slot 
						// min      -slot
			//
				// slot = width / count
			
		final int slot = width * spacing / count;
		
		// offset runs from -slot at v = 0 to width at v = 255. Example: width 320 with 32 strips
		// gives slot 10 and max 330, so v = 0, 127 and 255 give offset -10, 154 and 320.
		final int max = width + slot;
		
			//0が最初に動きSpriteは並ぶ
		int offset = (max * v / 255) - slot;
		
		if (edge == SlideEdge.ENDRIGTH) 
		{
			
			for (int i = 0; i < count; ++i) {
				
				// With ends[i] = (i+1)*tileWidth and tileWidth 10, v = 127 makes offset + slot
				// 164. That gives 82 for strip 0 (clamped to 10), 9 for strip 15 and 4 for strip
				// 31; at v = 255 every strip reaches tileWidth.
				offsets[i] = tileWidth * (offset + slot) / (ends[i] + slot); 
				
				int edgeOffset = offsets[i];
				if (edgeOffset < 0) {
					edgeOffset = 0;
				} else if (edgeOffset > tileWidth) {
					edgeOffset = tileWidth;
				}
				
				Sprite sp = sprites[i];
				
				// Forward keeps the part beyond edgeOffset, so the strip shrinks from its left
				// side; backward shows only the first edgeOffset pixels, so the strip grows.
				if (forward) {
					
					final int basex = tileWidth * i;
					
					int cw = tileWidth - edgeOffset;					
					sp.setX(baseX + scrollX + basex + edgeOffset);
					sp.setY(scrollY + baseY);
					
					if (clipping) {
						final int clipx = clipX + (basex + edgeOffset);
						final int clipy = clipY;
						sp.setClip(clipx, clipy, cw, height);
					}
					sp.setSize(cw,  height);
					
				} else {
					final int basex = tileWidth * i;
					int cw = edgeOffset;
					sp.setX(baseX + scrollX + basex);
					sp.setY(scrollY + baseY);
					
					if (clipping) {
						final int clipx = clipX + basex;
						final int clipy = clipY;
						sp.setClip(clipx, clipy, cw, height);
					}
					sp.setSize(cw,  height);
				}
			}
			
		//----------------------------------------
		//	最初と逆向きに動きゼロになると並べるように
		//----------------------------------------	
		} else if (edge == SlideEdge.ENDLEFT) {
			
			//最後尾の端からずらす(左に流す)
			//サイズのある方は右に来る
			for (int i = 0; i < count; ++i) {
				
				//最後に0になり基準位置に並ぶ
				offsets[i] = tileWidth -  (tileWidth * (offset + slot) / (ends[i] + slot)); 
				
				// The ratio is reversed here: at v = 0 every offset is tileWidth, so forward
				// strips start empty and backward strips start full, and offsets fall toward 0 as
				// v rises.
				int edgeOffset = offsets[i];
				if (edgeOffset < 0) {
					edgeOffset = 0;
				} else if (edgeOffset > tileWidth) {
					edgeOffset = tileWidth;
				} else if (v == 0xff) {
					// At v = 255 an in-range leftover is forced to 0. This matters when ends[i]
					// includes a non-zero clipX, which keeps the quotient below tileWidth.
					edgeOffset = 0;
				}
				
				Sprite sp = sprites[i];
				
				if (forward) {
					
					//	下の層・基準位置(0～M1)より動きが始まり基準位置に並ぶ
					final int basex = tileWidth * i;
					
					int cw = tileWidth - edgeOffset;					
					sp.setX(scrollX + baseX + basex + edgeOffset);
					sp.setY(scrollY + baseY);
					
					if (clipping) {
						final int clipx = clipX + (basex + edgeOffset);
						final int clipy = clipY;
						sp.setClip(clipx, clipy, cw, height);
					}
					sp.setSize(cw,  height);
					
				} else {
					//	上の層・M+1の幅より動きが始まり基準位置(0~M1)に並ぶ
					final int basex = tileWidth * i;
					int cw = edgeOffset;
					sp.setX(scrollX + baseX + basex);
					sp.setY(scrollY + baseY);
					
					if (clipping) {
						final int clipx = clipX + basex;
						final int clipy = clipY;
						sp.setClip(clipx, clipy, cw, height);
					}
					sp.setSize(cw,  height);
				}
			}
		
		} else if (edge == SlideEdge.ENDTOP) {
			
			for (int i = 0; i < count; ++i) {
				
				offsets[i] = tileHeight * (offset + slot) / (ends[i] + slot); 
				
				int edgeOffset = offsets[i];
				if (edgeOffset < 0) {
					edgeOffset = 0;
				} else if (edgeOffset > tileHeight) {
					edgeOffset = tileHeight;
				}
				
				Sprite sp = sprites[i];
				
				if (forward) {
					
					// This local baseY shadows the field, which is read as this.baseY below.
					final int baseY = tileHeight * i;
					
					int ch = tileHeight - edgeOffset;					
					sp.setX(scrollX + baseX);
					sp.setY(this.baseY + scrollY + baseY + edgeOffset);
					
					if (clipping) {
						final int clipx = clipX;
						final int clipy = clipY + (baseY + edgeOffset);
						sp.setClip(clipx, clipy, width, ch);
					}
					sp.setSize(width,  ch);
					
				} else {
					final int baseY = tileHeight * i;
					int ch = edgeOffset;
					sp.setX(scrollX + baseX);
					sp.setY(this.baseY + scrollY + baseY);
					
					if (clipping) {
						final int clipx = clipX;
						final int clipy = clipY + baseY;
						sp.setClip(clipx, clipy, width, ch);
					}
					sp.setSize(width,  ch);
				}
			}
			
		} else if (edge == SlideEdge.ENDBOTTOM) {
			
			//最後尾の端からずらす(上に流す)
			
			//サイズのある方は下に来る
			
			for (int i = 0; i < count; ++i) {
				
				offsets[i] = tileHeight -  (tileHeight * (offset + slot) / (ends[i] + slot)); 
				
				// Reversed as in ENDLEFT: offsets start at tileHeight and fall toward 0, with the
				// same forced 0 at v = 255.
				int edgeOffset = offsets[i];
				if (edgeOffset < 0) {
					edgeOffset = 0;
				} else if (edgeOffset > tileHeight) {
					edgeOffset = tileHeight;
				} else if (v == 0xff) {
					edgeOffset = 0;
				}
				
				Sprite sp = sprites[i];
				
				if (forward) {
					
					final int baseY = tileHeight * i;
					
					int ch = tileHeight - edgeOffset;					
					sp.setX(scrollX + baseX);
					sp.setY(this.baseY + scrollY + baseY + edgeOffset);
					
					if (clipping) {
						final int clipx = clipX;
						final int clipy = clipY + (baseY + edgeOffset);
						sp.setClip(clipx, clipy, width, ch);
					}
					sp.setSize(width,  ch);
					
				} else {
					final int baseY = tileHeight * i;		//	上に見える帯の位置決め
					int ch = edgeOffset;			//	上の帯が残す高さ(移動は終盤までゼロなサイズ)
					sp.setX(scrollX + baseX);
					sp.setY(this.baseY + scrollY + baseY);
					
					if (clipping) {
						final int clipx = clipX;
						final int clipy = clipY + baseY;
						sp.setClip(clipx, clipy, width, ch);
					}
					sp.setSize(width,  ch);
				}
			}
		}
		

	}

	public final void resize(int w, int h)
	{
		// Unlike setSize, this also moves the clip origin back to 0.
		clipX = 0;
		clipY = 0;
		setSize(w, h);
	}
	
	/**
	 * A null texture leaves everything unchanged. Otherwise each existing sprite is released and
	 * rebound, missing ones are created, and opacity is stored as the priority later given to
	 * every strip.
	 */
	public final void setTexture(Texture texture, int opacity) {
		
		if (texture == null) {
			
		} else {
			
			if (texture == null) {
				width = 0;
				height = 0;
				
				if (sprites != null) {
					int n = sprites.length;
					for (int i = 0; (i < n); ++i) {
						
						if (sprites[i] != null) {
							sprites[i].release();
						} else {
							sprites[i] = new Sprite();
						}
						sprites[i].initSize(0, 0, opacity);
						sprites[i].setColor(0, 0, 0);
						sprites[i].setAlpha(0xff);
					}
				}
				clipping = false;
			} else {
				width = texture.getWidth();
				height = texture.getHeight();
				
				if (sprites != null) {
					int n = sprites.length;
					for (int i = 0; i < n; ++i) {
						
						if (sprites[i] != null) {
							sprites[i].release();
						} else {
							sprites[i] = new Sprite();
						}
						sprites[i].setTexture(texture, opacity);
					}
				}
				
				clipping = true;
			}
			
			alpha = opacity;
			dirty = true;
		}
	}

	public final void setVisible(boolean v)
	{
		// Layout runs only when showing, and hiding leaves dirty set. The loop reads every sprite
		// up to count, so setTexture must have run first.
		if (sprites != null) {
			if (v) {
				if (dirty) {
					layout();
				}
				dirty = false;
			}
			
			for (int i = 0; i < count; ++i) {
				
				sprites[i].setPriority(alpha);
				sprites[i].setEnabled(v);
			}
		}
	}
	
	public final void resetScroll()
	{
		scrollX = 0;
		scrollY = 0;
		dirty = true;
	}
	
	public final void setSize(int w, int h)
	{
		width = w;
		height = h;
		dirty = true;
	}

	public final void layout()
	{
		if (sprites == null) {
			return;
		}
		
		// Integer division drops the remainder: width 100 with 32 strips gives tileWidth 3,
		// leaving 4 pixels uncovered.
		if (edge == SlideEdge.ENDLEFT || edge == SlideEdge.ENDRIGTH) {		//	x方向
			tileWidth = width / count;
			tileHeight = height;
		} else {
			tileWidth = width;
			tileHeight = height / count;
		}
		
		// x and y advance one tile per strip only for ENDRIGTH and ENDTOP; the other edges place
		// each strip from the far end.
		int x = scrollX;
		int y = scrollY;
		
		for (int i = 0; i < count; ++i) {
			
			Sprite sp = sprites[i];
			
			if (edge == SlideEdge.ENDRIGTH) {
				//
				// sp >> left to right
				//
				//[0]  |<---cw-->.
				//[1]  |<-------cw------>.
				//[2]  |<-------cw------>.
				//
				sp.setPosition(baseX + x, baseY + y);
			
				final int scX = tileWidth * i;	//	拡大領域のx位置
	
				if (forward) {
					
					if (clipping) {	
						sp.setClip(clipX + scX, clipY, tileWidth, height);	//	フルサイズ
					}
					
					sp.setSize(tileWidth, height);
					
					// For ENDRIGTH, ends[i] is (i + 1) * tileWidth, so strip 0 has the smallest
					// divisor and finishes first in setProgress.
					ends[i] = scX + tileWidth;
					offsets[i] = 0;
					
				} else {
					//「断然一番上」がフルサイズ
					//「全面に出てくる」
					//
					//		 -----*---*---*---*
					//初期値-------------------------
					
					if (clipping) {
						sp.setClip(scX, clipY, 0, height);					
					}
					// Backward strips start with zero width, and setProgress opens them.
					sp.setSize(0, height);
					
					ends[i] = scX + tileWidth;
					offsets[i] = 0;
				}
				
				sp.setAlpha(0xff);
				sp.setPriority(alpha);
				
				x += tileWidth;
				
			} else if (edge == SlideEdge.ENDLEFT) {	
				//
				// sp >> right to left
				//
				//[2]    .--cw(flex)--|
				//[1]  .------cw------|
				//[0]  .------cw------|
				//
				{
				// Strip 0 takes the last tile: with width 320 and tileWidth 10, strip 0 sits at x
				// 310 and strip 31 at x 0, plus baseX and scrollX.
				sp.setPosition(width + x - tileWidth * (i + 1) + baseX, baseY + y);
			
				// ends shrink as i grows. For ENDLEFT the highest index finishes first: i =
				// count-1 gives ends tileWidth, and i = 0 gives count*tileWidth.
				final int scX = clipX + (count - 1 - i) * tileWidth;	//	拡大領域のx位置
	
				if (forward) {
					
					if (clipping) {
						sp.setClip(scX, clipY, tileWidth, height);
					}
					
					sp.setSize(tileWidth, height);
					
					ends[i] = scX + tileWidth;
					offsets[i] = 0;
					
				} else {
					//「断然一番上」がフルサイズ
					//「全面に出てくる」
					//
					//		 -----*---*---*---*
					//初期値-------------------------
					
					if (clipping) {
						sp.setClip(scX, clipY, 0, height);
					}
					sp.setSize(0, height);
					
					ends[i] = scX + tileWidth;
					offsets[i] = 0;
				}
				
				sp.setAlpha(0xff);
				sp.setPriority(alpha);
				
					
				}
				
			//
			//	y-pos
			//
			} else if (edge == SlideEdge.ENDTOP) {
				//
				//[0]  -----*
				//[1]   -----
				//[2]   -----
				//
				sp.setPosition(baseX + x, baseY + y);
				
				final int scY = tileHeight * i;
				
				if (forward) {
					
					if (clipping) {
						sp.setClip(clipX, clipY + scY, width, tileHeight);
					}
					sp.setSize(width, tileHeight);
					
					ends[i] = scY + tileHeight;
					offsets[i] = 0;
					
				} else {
					//「断然一番上」がフルサイズ
					//「全面に出てくる」
					//
					//		 -----*---*---*---*
					//初期値-------------------------
					
					if (clipping) {
						sp.setClip(clipX, scY, width, 0);
					}
					sp.setSize(width, 0);
					
					ends[i] = scY + tileHeight;
					offsets[i] = 0;
				}
				
				sp.setAlpha(0xff);
				sp.setPriority(alpha);
				
				y += tileHeight;
				
			} else if (edge == SlideEdge.ENDBOTTOM) {
				//
				//[2]  -----|   このiの順番で並べる
				//[1]   -----
				//[0]   -----
				
				sp.setPosition(baseX + x, height + y - tileHeight * (i + 1) + baseY);
				
				// Mirrors ENDLEFT on the y axis: strip 0 takes the bottom tile and its clip
				// region, and strip count-1 has the smallest ends.
				final int scY = clipY + (count - 1 - i) * tileHeight;	
				
				if (forward) {
					
					if (clipping) {
						sp.setClip(clipX, scY, width, tileHeight);
					}
					sp.setSize(width, tileHeight);
					
					ends[i] = scY + tileHeight;
					offsets[i] = 0;
					
				} else {
					//「断然一番上」がフルサイズ
					//「全面に出てくる」
					//
					//		 -----*---*---*---*
					//初期値-------------------------
					
					if (clipping) {
						sp.setClip(clipX, scY, width, 0);
					}
					sp.setSize(width, 0);
					
					ends[i] = scY + tileHeight;
					offsets[i] = 0;
				}
				
				sp.setAlpha(0xff);
				sp.setPriority(alpha);
			}
		}

		counter = 0;
	}

}

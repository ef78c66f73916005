/*
 * Holds the drag-pan bounds and the current offset for the sprite that CgSequence shows. start
 * binds the sprite and works out, from the image and view sizes, how far each axis may move.
 * CgSequence then adds drag steps to offsetX and offsetY, checks them against these bounds and
 * writes them to renderer. reset zeroes the offsets and touch points but keeps renderer, the
 * limits and the clamp flags.
 */
package jp.co.sellenix.clannad.billing;

import jp.co.sellenix.androidlib.graphics.Sprite;

final class ImagePanner {
	
	int posX;
	int imageWidth;
	int viewWidth;
	int viewHeight;
	float offsetX;
	float offsetY;
	boolean clampX;
	boolean clampY;
	int limitX;
	int limitY;
	float lastTouchX;
	float lastTouchY;
	
	Sprite renderer;
	final CgSequence owner;
	
	public ImagePanner( CgSequence owner ){
		this.owner = owner;
		this.renderer = null;
		this.reset();
	}
	
	public final void reset(){
		this.posX = 0;
		this.imageWidth = 0;
		this.viewWidth = 0;
		this.viewHeight = 0;
		this.offsetX = 0;
		this.offsetY = 0;
		this.lastTouchX = 0;
		this.lastTouchY = 0;
	}

	public final void start( Sprite renderer, int posX, int image_width, int image_height, int view_width, int view_height )
	{
		this.renderer = renderer;
		
		// Arguments land one field over: posX goes to imageWidth, image_width to viewWidth and
		// image_height to viewHeight, while the posX field is zeroed.
		this.posX = 0;
		this.imageWidth = posX;
		this.viewWidth = image_width;
		this.viewHeight = image_height;
		this.clampX = false;
		this.clampY = false;
		this.offsetX = 0;
		this.offsetY = 0;
		this.limitX = 0;
		this.limitY = 0;
		this.lastTouchX = 0;
		this.lastTouchY = 0;

		// With an image 1200 wide and a view 800 wide, limitX is -400. Because posX is 0, the
		// magnitude check is not met, and clampX stays false.
		if( view_width < image_width ){
			int range = image_width - view_width;
			this.limitX = -range - this.posX;
			if( Math.abs(this.limitX) > Math.abs(range) ){
				this.limitX = range;
				this.clampX = true;
			}
		}
		if( view_height < image_height ){
			this.limitY = -(image_height - view_height) - this.imageWidth;
			if( Math.abs(this.limitY) > Math.abs(image_height-view_height) ){
				this.limitY = (image_height-view_height);
				this.clampY = true;
			}
		}
	}
}

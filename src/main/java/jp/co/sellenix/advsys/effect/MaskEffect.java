/*
 * Wipes between images with a mask texture. The sheet loaded by prepare is stepped through cells 0
 * to 15 on a GridSprite over the duration, forwards for style 0 and backwards otherwise. begin
 * builds a black full-view sprite and starts the texture load, and isEffectReady is expected to
 * poll prepare until the texture is loaded and bound. When a style 0 run finishes, the screen's CG
 * buffers are committed.
 */
package jp.co.sellenix.advsys.effect;

import jp.co.sellenix.advsys.AdvMachine;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.graphics.GridSprite;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;

public final class MaskEffect extends Effect
{
	Texture maskTexture = null;
	Sprite[] sprites = null;
	boolean maskLoaded = false;
	GridSprite maskShape = null;
	int tileSize = 0;
	
	public MaskEffect(EffectManager mgr)
	{
		super(mgr);
		int width = AppState.viewport.getDesignWidth();
		AppState.viewport.getDesignHeight();
		// tileSize keeps one thirty-second of the design width; a width of 1280 gives 40.
		int stride = width / 32;

		int tiles = 1;
		sprites = new Sprite[tiles];

		tileSize = stride;
	}

	@Override
	public final boolean begin(EffectParams entry)
	{
		entry.duration *= 1;
		super.begin(entry);

		AdvMachine screen = manager.getScreen();
		boolean ret = false;

		if(screen != null && entry.type == getType())
		{
			// Slots emptied by release are refilled here, and any old sprite is released before it
			// is replaced. Only style 1 shows the black cover at once.
			for(int i =0 ;i < sprites.length;i++)
			{
				if(sprites[i] != null)sprites[i].release();
				sprites[i] = new Sprite();
				sprites[i].initSize(AppState.viewport.getDesignWidth(), AppState.viewport.getDesignHeight(), screen.getScreenHeight() - 3);
				sprites[i].setColor(0,0,0);
				sprites[i].setPosition(0,0);
				if(params.style == 1)sprites[i].setEnabled(true);
			}
			
			Texture backgroundTexture = screen.getOffscreenTexture();
			if(backgroundTexture != null)
			{
				// Clearing maskLoaded makes the prepare call below start a fresh load instead of
				// binding. The GridSprite is created afterwards, which works because the loading
				// branch of prepare does not touch it.
				maskLoaded = false;
				if(maskTexture != null)maskTexture.waitAndRelease();
				maskTexture = new Texture();
				prepare();

				if(maskShape == null)maskShape = new GridSprite();
				ret = true;
			}
		}
	
		return ret;
	}

	@Override
	public final void onActivate()
	{
		AdvMachine screen = manager.getScreen();
		
		if(params.style == 0)
		{
			screen.setWaitState(true);	
		}
		else
		{
			screen.setWaitState(false);		
		}

		if(maskShape != null)maskShape.setEnabled(true);
	}

	
	@Override
	public final void play()
	{
		super.play();
		manager.getScreen();

		if(maskShape != null)maskShape.setEnabled(true);
		if(sprites[0] != null)sprites[0].setEnabled(false);
	}

	@Override
	public final void pause()
	{
		super.pause();

		if(maskShape != null)maskShape.setEnabled(false);
		if(sprites != null && sprites[0] != null)
		{
			sprites[0].setEnabled(false);
		}	
	}

	@Override
	public final boolean update()
	{
		int progress = 15;

		if(params.style == 0)
		{
			progress = scaleByProgress(progress);
		}
		else
		{
			// Example: a duration of 1000 ms with 400 ms elapsed gives 15*400/1000 = 6 for style
			// 0, which is column 2, row 1, region 64,32. Other styles get 15 - 6 = 9.
			progress  = progress - scaleByProgress(progress);
		}
		
		// the mask sheet is a 4x4 grid of 32px cells
		int xp = (progress % 4);
		int yp = (progress / 4);

		maskShape.setRegion(xp * 32, yp * 32);
		
		if(isDone())
		{
			AdvMachine screen = manager.getScreen();
			screen.setWaitState(false);
			if(params.style == 0)
			{
				screen.commitCgBuffersNow();
			}
		}
		
		return !isDone();
	}


	@Override
	public final void resume()
	{
		super.resume();
		AdvMachine screen = manager.getScreen();
		if(screen != null)
		{
			screen.setWaitState(false);
			if(params.style == 0)
			{
				screen.commitCgBuffersNow();
			}
		}

		if(sprites != null)
		{
			for(int i =0 ;i < sprites.length; i++)
			{
				sprites[i].setEnabled(false);
			}
		}

		if(maskShape != null)maskShape.setEnabled(false);
	}

	@Override
	public final void release()
	{
		
		if(sprites != null)
		{
			for(int i =0 ;i < sprites.length; i++)
			{
				sprites[i].release();
				sprites[i] = null;
			}
		}
		
		AdvMachine screen = manager.getScreen();
		if(screen != null)
		{
			screen.setWaitState(false);
		}
		
		if(maskShape != null)
		{
			maskShape.release();
			maskShape = null;
		}

		if(maskTexture != null)
		{
			maskTexture.waitAndRelease();
			maskTexture = null;
		}
	}

	@Override
	public final int getType()
	{
		return(6);
	}

	/**
	 * The first call starts loading the mask file and reports whether it is already loaded. Later
	 * calls, once the texture is loaded, bind it to the GridSprite at the start cell and return
	 * true. The start cell is 0, or 15 at region 96,96 for non-zero styles.
	 */
	@Override
	public final boolean prepare()
	{
		boolean ret = false;
		if(maskLoaded)
		{
			if(maskTexture.isLoaded())
			{
				AdvMachine screen = manager.getScreen();
				int index = params.style != 0 ? 15 : 0;
				int xp = (index % 4);
				int yp = (index / 4);
				
				maskShape.setTexture(maskTexture, AppState.viewport.getDesignWidth(), AppState.viewport.getDesignHeight(), screen.getScreenHeight() - 1);
				maskShape.setRegion(xp * 32, yp * 32);
				maskShape.resetGrid();
				maskShape.setEnabled(true);
				ret = true;
			}
		}
		else
		{
			maskLoaded = maskTexture.loadFile("sys/mask/mask00.png");
			if(maskLoaded)
			{
				ret = maskTexture.isLoaded();
			}
		}
		return ret;
	}
}

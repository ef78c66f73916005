/*
 * Fades the offscreen image through a WaveSprite. play sets its progress and alpha to 0 for style
 * 0 or to 255 otherwise, and update ramps them to the opposite end over the duration. The
 * WaveSprite is built from the offscreen texture on the first successful begin and kept until
 * release, so onActivate, play and update depend on a successful begin since then.
 */
package jp.co.sellenix.advsys.effect;

import jp.co.sellenix.advsys.AdvMachine;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.graphics.WaveSprite;

public final class PatternEffect extends Effect
{
	Texture texture = null;
	Sprite[] sprites = null;
	boolean ready = false;
	WaveSprite pattern = null;
	int elapsed = 0;
	
	public PatternEffect(EffectManager mgr)
	{
		super(mgr);
	}

	@Override
	public final boolean begin(EffectParams entry)
	{
		super.begin(entry);

		AdvMachine screen = manager.getScreen();
		boolean ret = false;

		if(screen != null && entry.type == getType())
		{
			Texture backgroundTexture = screen.getOffscreenTexture();
			if(backgroundTexture != null)
			{
				screen.setWaitState(false);
				int w = backgroundTexture.getWidth();
				int h = backgroundTexture.getHeight();
	
				// Reusing the sprite means a later begin keeps the texture and size from the
				// earlier one; only release forces a rebuild.
				if(pattern == null)
				{
					pattern = new WaveSprite();
					pattern.setTexture(backgroundTexture, w, h, screen.getScreenHeight() - 1);
					pattern.resetGrid();
					pattern.setEnabled(false);
				}
				
				ret = true;
			}
		}

		return ret;
	}

	@Override
	public final void onActivate()
	{
		pattern.setEnabled(true);
	}

	
	@Override
	public final void play()
	{
		super.play();

		int alpha = params.style == 0 ? 0 : 255;
		pattern.setProgress(alpha);
		pattern.setAlpha(alpha);
		pattern.setEnabled(true);
	}

	@Override
	public final void pause()
	{
		super.pause();

		if(pattern != null)pattern.setEnabled(false);
		if(sprites != null && sprites[0] != null)
		{
			sprites[0].setEnabled(false);
		}	
	}

	@Override
	public final boolean update()
	{
		int alpha = 255;
		// Example: 600 of 1000 ms gives 153 for style 0 and 102 otherwise.
		if(params.style == 0)alpha = scaleByProgress(alpha);
		else alpha = alpha - scaleByProgress(alpha);
		pattern.setProgress(alpha);
		pattern.setAlpha(alpha);

		return !isDone();
	}

	@Override
	public final void resume()
	{
		super.resume();
		manager.getScreen();
		
		if(sprites != null)
		{
			for(int i = 0; i < sprites.length; i++)sprites[i].setEnabled(false);
		}

		// Ends with the sprite hidden rather than drawn at its final progress.
		pattern.setEnabled(false);
		
	}

	@Override
	public final void release()
	{
		if(sprites != null)
		{
			for(int i = 0; i < sprites.length; i++)
			{
				sprites[i].release();
				sprites[i] = null;
			}
		}

		if(pattern != null)
		{
			pattern.release();
			// Set to null so the next begin creates a new WaveSprite.
			pattern = null;
		}

		if(texture != null)
		{
			texture.waitAndRelease();
		}
	}

	@Override
	public final int getType()
	{
		return(5);
	}

}

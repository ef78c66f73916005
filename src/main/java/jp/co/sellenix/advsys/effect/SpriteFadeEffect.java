/*
 * Fades a white, additively blended full-view sprite over the image. Style 1 raises its alpha from
 * 0 to params.alpha and holds the screen's wait state; other styles lower it from 255 to 255 minus
 * params.alpha. begin rebuilds the sprite only when the duration is positive. onActivate and play
 * apply the same starting state, but only play starts the clock.
 */
package jp.co.sellenix.advsys.effect;

import jp.co.sellenix.advsys.AdvMachine;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.graphics.BlendMode;
import jp.co.sellenix.androidlib.graphics.Sprite;

public final class SpriteFadeEffect extends Effect
{
	Sprite sprite = null;
	
	public SpriteFadeEffect(EffectManager mgr)
	{
		super(mgr);
	}

	@Override
	public final void onActivate()
	{
		AdvMachine screen = manager.getScreen();
		if(screen != null)
		{
			if(sprite != null)
			{
				if(params.style == 1)
				{
					sprite.setAlpha(0);
				}
				else 
				{
					sprite.setAlpha(255);
				}
			}
			sprite.setBlendMode(BlendMode.Add);
			sprite.setEnabled(true);
			screen.setOffscreenFade(255);
			screen.setWaitState(params.style == 1 ? true : false);	
		}
	}

	@Override
	public final boolean begin(EffectParams entry)
	{
		super.begin(entry);
		// resume applies the end alpha to any sprite left from a previous run and clears the wait
		// state. pause then stops the effect before a new sprite may replace the old one.
		resume();
		pause();
		
		AdvMachine screen = manager.getScreen();
		boolean ret = false;
		if(screen != null)
		{
			if(entry.duration <= 0)
			{
				ret = true;
			}
			else 
			{
				if(sprite != null)sprite.release();
				sprite = new Sprite();
				sprite.initSize(AppState.viewport.getDesignWidth(), AppState.viewport.getDesignHeight(), screen.getScreenHeight() - 3);
				sprite.setColor(255,255,255);
				sprite.setPosition(0, 0);
				sprite.setBlendMode(BlendMode.Add);
				sprite.setEnabled(false);
				ret = true;
			}
		}
		return ret;
	}
	
	@Override
	public final void play()
	{
		super.play();
		
		AdvMachine screen = manager.getScreen();
		if(screen != null)
		{
			if(params.style == 1)
			{
				sprite.setAlpha(0);
			}
			else 
			{
				sprite.setAlpha(255);
			}
			sprite.setBlendMode(BlendMode.Add);
			sprite.setEnabled(true);
			screen.setOffscreenFade(255);
			screen.setWaitState(params.style == 1 ? true : false);	
		}
	}

	@Override
	public final void pause()
	{
		super.pause();
		if(sprite != null)
		{
			sprite.setEnabled(false);
		}
	}
	
	@Override
	public final boolean update()
	{
		boolean ret = false;
		AdvMachine screen = manager.getScreen();
		if(screen != null)
		{
			if(params.style == 1)
			{
				// Example: alpha 255, duration 800 ms and 200 ms elapsed give 63 for style 1 and
				// 192 otherwise.
				sprite.setAlpha(scaleByProgress(params.alpha));
			}
			else
			{
				sprite.setAlpha(255 - scaleByProgress(params.alpha));
			}
			if(!isDone())ret = true;
		}
		return ret;
	}

	@Override
	public final void resume()
	{
		super.resume();
		AdvMachine screen = manager.getScreen();
		if(sprite != null)
		{
			if(params.style == 1)
			{
				sprite.setAlpha(params.alpha);
			}
			else
			{
				sprite.setAlpha(255 - params.alpha);
			}
			sprite.setEnabled(false);
		}
		if(screen != null)screen.setWaitState(false);
	}

	@Override
	public final void release()
	{	
		if(sprite != null)
		{
			sprite.release();
			sprite = null;
		}
		// Runs after update returns false and clears the wait state that style 1 set in play.
		manager.getScreen().setWaitState(false);	
	}

	@Override
	public final int getType()
	{
		return(7);
	}

}

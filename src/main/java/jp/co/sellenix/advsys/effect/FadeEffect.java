/*
 * Fades the offscreen image by driving the screen's offscreen fade level from 255 down to 255
 * minus params.alpha over the duration, holding the screen's wait state while it runs.
 */
package jp.co.sellenix.advsys.effect;

import jp.co.sellenix.advsys.AdvMachine;

public final class FadeEffect extends Effect
{
	public FadeEffect(EffectManager mgr)
	{
		super(mgr);
	}

	@Override
	public final boolean begin(EffectParams entry)
	{
		super.begin(entry);
		// Calling resume and then pause applies the end fade level and leaves the effect stopped
		// until play.
		resume();
		pause();
		boolean ret = true;
		if(manager.getScreen() == null)ret = false;
		else
		{
			if(entry.type != 1 &&
			entry.duration <= 0)
			{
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
			screen.setOffscreenFade(255);
			screen.setWaitState(true);	
		}
	}

	@Override
	public final void onActivate()
	{
		AdvMachine screen = manager.getScreen();
		if(screen != null)
		{
			screen.setOffscreenFade(255);
			screen.setWaitState(true);	
		}
	}
	@Override
	public final boolean update()
	{
		boolean ret = false;
		AdvMachine screen = manager.getScreen();
		if(screen != null)
		{
			// Example: alpha 255, duration 1000 ms and 250 ms elapsed give 255 - 63 = 192.
			screen.setOffscreenFade(255 - scaleByProgress(params.alpha));
			if(!isDone())ret = true;
		}
		return ret;
	}

	@Override
	public final void resume()
	{
		super.resume();
		AdvMachine screen = manager.getScreen();
		if(screen != null)
		{
			screen.setOffscreenFade(255 - params.alpha);	
			screen.setWaitState(false);
		}
	}

	@Override
	public final void release()
	{	
		// Reached after update returns false, so the wait state set in play is cleared here.
		manager.getScreen().setWaitState(false);	
	}

	@Override
	public final int getType()
	{
		return(1);
	}

}

/*
 * Reveals the offscreen texture through a SlideEffect renderer whose progress moves from 0 to
 * params.alpha over the duration. begin binds the texture and sizes the renderer to it. Only
 * onActivate makes the renderer visible, and pause hides it.
 */
package jp.co.sellenix.advsys.effect;

import jp.co.sellenix.advsys.AdvMachine;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.util.SlideEffect;

public final class TextureEffect extends Effect
{

	private SlideEffect renderer;

	public TextureEffect(EffectManager mgr)
	{
		super(mgr);
		renderer = new SlideEffect();
		renderer.reset();
	}

	@Override
	public final boolean begin(EffectParams entry)
	{
		super.begin(entry);
		AdvMachine screen = manager.getScreen();
		boolean ret = false;
		if(screen != null 
		&& entry.type == getType())
		{
			Texture texture = screen.getOffscreenTexture();
			if(texture != null)
			{
				int width = texture.getWidth();
				int height = texture.getHeight();
				renderer.setTexture(texture, screen.getScreenHeight());
				renderer.resetScroll();
				renderer.resize(width, height);
				renderer.setSize(width, height);
				renderer.layout();
				ret = true;
			}
		}
		return ret;
	}

	@Override
	public final void onActivate()
	{
		renderer.setProgress(0);
		renderer.setVisible(true);
	}

	@Override
	public final void play()
	{
		super.play();
		renderer.setProgress(0);
	}

	@Override
	public final void pause()
	{
		super.pause();
		if(renderer != null)
		{
			renderer.setVisible(false);
		}
	}

	@Override
	public final boolean update()
	{
		// Example: alpha 100, duration 500 ms and 250 ms elapsed give progress 50.
		renderer.setProgress(scaleByProgress(params.alpha));
		return !isDone();
	}

	@Override
	public final void resume()
	{
		super.resume();
		// Jumps to the final progress and clears the wait state instead of continuing the slide.
		renderer.setProgress(params.alpha);
		manager.getScreen().setWaitState(false);
	}

	@Override
	public final void release()
	{
		// Clears the wait state and resets the renderer so the next begin starts a fresh slide.
		manager.getScreen().setWaitState(false);
		renderer.reset();
	}

	@Override
	public final int getType()
	{
		return(4);
	}

}

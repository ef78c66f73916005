/*
 * Shakes the CG by a damped, oscillating offset passed to the screen each frame. Two
 * clear-coloured bands just outside the top and bottom of the view move by the same vertical
 * offset. The style picks the direction mode and params.alpha the amplitude. resume and release
 * both stop vibration, refresh the CG and hide the bands at their rest positions.
 */
package jp.co.sellenix.advsys.effect;

import jp.co.sellenix.advsys.AdvMachine;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.vibration.VibrationController;

public final class ShakeEffect extends Effect
{
	private int angle = 0;
	private int mode = 3;
	private int amplitude = 0;//振幅

	private Sprite[] bands = null;
	private int baseY = 0;
	private int offsetY = 0;

	public ShakeEffect(EffectManager mgr)
	{
		super(mgr);
		bands = new Sprite[2];
		for(int i = 0; i < bands.length; i++)
		{
			bands[i] = new Sprite();
		}
	}

	@Override
	public final boolean begin(EffectParams entry)
	{
		super.begin(entry);

		// Styles 1, 2 and 4 are kept as the mode, and any other style falls back to mode 3.
		int type = 3;
		switch(entry.style)
		{
		case 1:
			type = 1; break;
		case 2:
			type = 2; break;
		case 4:
			type = 4; break;
		}
		mode  = type;
		// The default amplitude is 3/25 of the design height; a height of 720 gives 86.
		if(entry.alpha <= 0)amplitude = AppState.viewport.getDesignHeight() * 3 / 25;
		else amplitude = entry.alpha;

		int depth = manager.getScreen().getScreenHeight() - 16;
		int[] bgc = AppState.viewport.getClearColorBytes();
		// Each band is a third of the design height. Band 0 starts at the bottom edge, and band 1
		// sits fully above the top edge.
		int height = (AppState.viewport.getDesignHeight()/ 3);
		bands[0].initSize(AppState.viewport.getDesignWidth(), height, depth);
		bands[0].setColor(bgc[0], bgc[1], bgc[2], 255);
		baseY = AppState.viewport.getDesignHeight();
		bands[0].setPosition(0, baseY);

		offsetY = -height;
		bands[1].initSize(AppState.viewport.getDesignWidth(), height, depth);
		bands[1].setColor(bgc[0], bgc[1], bgc[2], 255);
		bands[1].setPosition(0, offsetY);
		
		return true;
	}
	
	@Override
	public final void play()
	{
		super.play();
		if(bands != null)
		{
			bands[0].setEnabled(true);
			bands[1].setEnabled(true);
		}
	}
	
	@Override
	public final void pause()
	{
		super.pause();
		
		if(bands != null)
		{
			if(bands[0] != null)bands[0].setEnabled(false);
			if(bands[1] != null)bands[1].setEnabled(false);
		}	
	}

	
	@Override
	public final boolean update()
	{
		AdvMachine screen = manager.getScreen();
		boolean ret = false;
		if(params.type == 2)
		{
			if(screen != null)
			{
				//振幅を計算する
				double t = Math.toRadians(90 * progressRatio());
				double amp0 = Math.cos(t);
				double amp1 = (amplitude * 0.5f) * amp0;
				angle = (angle + 30) % 180;
				double sina = Math.sin(angle);
				double amp2 = amp1 * sina;

				int dx = 0, dy = 0;
				double twa = 0;
				// Mode 1 moves only vertically and mode 2 only horizontally. Mode 3 picks a random
				// direction each frame, and mode 4 derives the direction from angle and uses amp1
				// without the sine factor.
				switch(mode)
				{
				case 1: dy = (int)amp2; break;
				case 2: dx = (int)amp2; break;
				default:
				
					if(mode == 3)
					{
						twa = Math.random() * Math.toRadians(180);
					}
					else
					{
						twa = (int)(360.0f * angle % Math.toRadians(360));
						amp2 = amp1;
					}
					if(twa < 0)twa *= -1;
					dx = (int)(amp2 * (Math.sin(twa)));
					dy = (int)(amp2 * (Math.cos(twa)));
					break;
				}
				
				screen.setCgShakeOffset(dx, dy, 7, true);
				bands[0].setY(baseY + (dy));
				bands[1].setY(offsetY + (dy));

				if(!isDone())ret = true;
			}
		}

		return ret;

	}

	@Override
	public final void resume()
	{
		super.resume();
		VibrationController.getInstance().stop();
		manager.getScreen().refreshCg();

		if(bands != null)
		{
			bands[0].setY(baseY);
			bands[0].setEnabled(false);
			bands[1].setY(offsetY);
			bands[1].setEnabled(false);
		}
	}

	@Override
	public final void release()
	{
		VibrationController.getInstance().stop();
		manager.getScreen().refreshCg();
		if(bands != null)
		{
			bands[0].setY(baseY);
			bands[0].setEnabled(false);
			bands[1].setY(offsetY);
			bands[1].setEnabled(false);
		}
	}

	@Override
	public final int getType()
	{
		return(2);
	}
	//-------------------------------------------------------------------

}

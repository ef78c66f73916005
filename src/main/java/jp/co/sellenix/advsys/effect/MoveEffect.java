/*
 * Slides one CG layer over the duration. params.offset and params.alpha give the X and Y travel,
 * added to the origin held in offsets. Once the duration has passed, the layer is set to
 * params.values as its final offset.
 */
package jp.co.sellenix.advsys.effect;

import jp.co.sellenix.advsys.AdvMachine;
import jp.co.sellenix.androidlib.AppState;

public final class MoveEffect extends Effect
{
	/*
		MoveEffect用のValue set
		values[] .. dx, dy
	*/
	public int[] offsets = new int[2];
	public int layer = 0;
	
	private int timeSpan = 0;
	private int tick = 0;

	public MoveEffect(EffectManager mgr)
	{
		super(mgr);
		offsets[0] = 0; offsets[1] = 0;
		timeSpan = 0;
		tick = 0;
	}

	@Override
	public final boolean begin(EffectParams entry)
	{
		super.begin(entry);

		pause();

		AdvMachine screen = manager.getScreen();

		if(screen != null)
		{
			layer = entry.layer;
			timeSpan = AppState.fpsToFrameCount(params.duration);

			screen.setCgOrigin(layer, offsets);
			tick = 0;
		}
		return true;
	}

	@Override
	public final boolean update()
	{
		AdvMachine screen = manager.getScreen();
		boolean ret = false;

		if(screen != null)
		{
			int elapsed = elapsedMillis();
			// With a duration of 0, elapsedMillis returns 0 and this branch runs at once, so the
			// rate divisions below never see a zero duration.
			if(elapsed >= params.duration)
			{
				screen.setCgOffset(layer, params.values[0], params.values[1]);
			}
			else
			{
				if(params.offset != 0)
				{
					double rate = (double)elapsed / params.duration;
					double psx = params.offset * rate;
					screen.setCgOffsetX(layer, (int)psx + offsets[0]);
				}
				if(params.alpha != 0)
				{
					double rate = (double)elapsed / params.duration;
					// X truncates while Y rounds up. For example, alpha 10 at 100 of 300 ms gives
					// 3.33, so Y moves 4.
					double psy = Math.ceil(params.alpha * rate);
					screen.setCgOffsetY(layer, (int) psy + offsets[1]);
				}
				ret = true;
			}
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
			screen.setCgOffset(layer, params.values[0], params.values[1]);
		}

		pause();
	}

	@Override
	public final void release()
	{
		
	}

	@Override
	public final int getType()
	{
		return(3);
	}

}

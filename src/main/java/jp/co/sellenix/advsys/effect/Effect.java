/*
 * Base class for timed screen effects. begin stores the parameters, play stamps the start time,
 * and each frame the subclass's update reads elapsed time through elapsedMillis, scaleByProgress
 * or progressRatio. Elapsed time is clamped to params.duration, and reaching that limit sets the
 * finished flag that isDone reports. resume moves the start stamp back by the full duration, so
 * the next reading lands on the end state.
 */
package jp.co.sellenix.advsys.effect;

import java.util.concurrent.TimeUnit;

public abstract class Effect
{
	//-------------------------------------------------------------------
	// Members
	//-------------------------------------------------------------------

	protected boolean running;
	protected boolean paused;
	private long startNanos;
	private boolean finished;

	protected EffectParams params;

	public EffectManager manager = null;

	//-------------------------------------------------------------------
	// Functions
	//-------------------------------------------------------------------

	public Effect()
	{
		reset();
	}
	
	public Effect(EffectManager mgr)
	{
		manager = mgr;
		reset();
	}

	/**
	 * Interpolates linearly towards value in integer maths. For example, value 255 with a duration
	 * of 1000 ms and 500 ms elapsed gives 127. When the effect is not running, value comes back
	 * unchanged. A non-positive duration marks the effect finished instead of dividing by zero.
	 */
	public final int scaleByProgress(int value)
	{
		if(running)
		{
			if(params.duration <= 0)finished = true;
			else
			{
				value = (value*elapsedMillis()) / params.duration;
			}
		}

		return value;
	}

	
	public void onActivate()
	{}
	
    // init entry.
    public boolean begin(EffectParams entry)
    {
    	reset();
        params = entry;
        return true;
    }
    
    public void play()
    {
    	running = true;
    	finished = false;
    	startNanos = System.nanoTime();
    }
    
    public void pause()
    {
    	running = false;
    }
	
	public abstract boolean update();
	
	public void resume()
	{
		final long duration = TimeUnit.MILLISECONDS.toNanos(params.duration);
		startNanos = System.nanoTime() - duration;
	}
	
	public abstract void release();
	
	public abstract int getType();
	
    public boolean prepare()
    {
        return true;
    }
    
    /**
     * Declared final so the constructors can call it without reaching subclass overrides. It also
     * swaps params for a fresh default object.
     */
    public final void reset()
    {
    	running = false;
    	paused = false;
    	finished = false;
    	
    	params = new EffectParams();
    	startNanos = 0;
    }
    
    public boolean isHolding()
    {
    	return false;
    }
    
    public boolean isPending()
    {
    	return false;
    }

    public final int elapsedMillis()
    {
		final long NANOS = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNanos);
		int remain = (int) NANOS;
		if(remain >= params.duration)
		{
			finished = true; remain = params.duration;
		}
		return remain;
    }
    
	public final float progressRatio()
	{
		float ret = 1.0f;
		if(running)
		{
			if(params.duration <= 0)finished = true;
			else
			{
				ret = 1.0f * elapsedMillis() / params.duration;
			}
		}
		return ret;
	}
	
    public final boolean isDone()
    {
    	return finished;
    }
    
    public final boolean isRunning()
    {
    	return running;
    }
}

/*
 * Holds up to 15 effects in a fixed slot array and routes calls to them by the integer type each
 * reports from getType. The constructor registers the seven built-in effects, types 1 to 7, and
 * resets them. Callers start an effect with startEffect, may poll isEffectReady, then call
 * activateEffect and playEffect, and call updateEffects once per frame. An effect whose update
 * returns false is paused and then released.
 */
package jp.co.sellenix.advsys.effect;

import jp.co.sellenix.advsys.AdvMachine;
import jp.co.sellenix.androidlib.util.Logger;

public final class EffectManager
{
	Effect[] effects  = null;

	private AdvMachine screen = null;
	
	public EffectManager(AdvMachine s)
	{
		screen = s;

		effects = new Effect[15];
		registerEffect(new FadeEffect(this));
		registerEffect(new TextureEffect(this));
		registerEffect(new ShakeEffect(this));
		registerEffect(new MoveEffect(this));
		registerEffect(new MaskEffect(this));
		registerEffect(new SpriteFadeEffect(this));
		registerEffect(new PatternEffect(this));
		resetAll();
	}

	/**
	 * Scans linearly for the first slot whose effect reports the given type and returns -1 when
	 * none matches. Type 0 is the reset default of EffectParams and is refused with a log message.
	 */
	private int findIndex(int type)
	{
		int ret = -1;
		if(type == 0)
		{
			Logger.error("EffectManager:  param invalid!!\n");
		}
		else
		{
			for(int i = 0; i < 15;++i)
			{
				if(effects[i] != null 
				&& effects[i].getType() == type)
				{
					ret = i; break;
				}
			}
		}
		return ret;
	}

	public final AdvMachine getScreen()
	{
		return(screen);
	}

	public final void startEffect(EffectParams entry)
	{
		int index = findIndex(entry.type);
		if(index == -1)
		{
			Logger.error("EffectManager: NotFound EffectType!![" + entry.type + "]");
		}
		else
		{
			effects[index].begin(entry);
		}
	}

	public final boolean isEffectReady(int type)
	{
		boolean ret = true;
		int index = findIndex(type);
		if(index == -1)
		{
			Logger.error("EffectManager: NotFound EffectType!![" + type + "]");
		}
		else
		{
			ret = effects[index].prepare();
		}
		return ret;
	}

	/**
	 * Registering a type that is already present replaces the existing effect in its slot, so a
	 * custom effect can override a built-in one. Otherwise the first empty slot is used, and a
	 * full table returns false.
	 */
	public final boolean registerEffect(Effect eff)
	{
		boolean ret = false;
		if(eff != null)
		{
			int index = findIndex(eff.getType());
			if(index == -1)
			{
				for(int i = 0; i < 15; i++)
				{
					if(effects[i] == null)
					{
						effects[i] = eff; ret = true; break;
					}
				}
				if(!ret)
				{
					Logger.error("CAdvEffManager: No Empty AddBlock\n");
				}
			}
			else
			{
				Logger.info("EffectManager: setCustomEffect ->" + eff.getType());
				effects[index] = eff;
				ret = true;
			}
		}
		return ret;
	}

	public final void activateEffect(int type)
	{
		int index = findIndex(type);
		if(index != -1)
		{
			effects[index].onActivate();
		}
	}
	public final boolean resetAll()
	{
		boolean ret = true;
		pauseAll();
		for(int i =0 ;i < 15; i++)
		{
			if(effects[i] != null)effects[i].reset();
		}
		return ret;
	}

	public final void pauseAll()
	{
		for(int i =0 ;i < 15; i++)
		{
			if(effects[i] != null && effects[i].isRunning())
			{
				effects[i].pause();
			}
		}
	}

	public final boolean playEffect(int type)
	{
		boolean ret = true;
		int index = findIndex(type);
		if(index == -1)
		{
			Logger.error("EffectManager: NotFound EffectType!![" + type+ "]");
			ret = false;
		}
		else
		{
			effects[index].play();
		}

		return ret;
	}

	/**
	 * Pausing before release clears the running flag, so a finished effect is not updated again on
	 * the next frame. Always returns true.
	 */
	public final boolean updateEffects()
	{
		boolean ret = true;
		for(int i =0 ;i < 15; i++)
		{
			if(effects[i] != null)
			{
				if(effects[i].isRunning())
				{
					if(!effects[i].update())
					{
						effects[i].pause();
						effects[i].release();
					}
				}
			}
		}
		return ret;
	}
	
	public final boolean isEffectRunning(int type)
	{
		boolean ret = false;
		int index = findIndex(type);
		if(index != -1)
		{
			if(effects[index] != null)
			{
				ret = effects[index].isRunning();
			}
		}
		return ret;
	}

	/**
	 * Only running effects are resumed. Because resume jumps to the end state, this finishes an
	 * effect rather than continuing it.
	 */
	public final void resumeEffect(int type)
	{
		int index = findIndex(type);
		if(index != -1)
		{
			if(effects[index] != null)
			{
				if(effects[index].isRunning())
				{
					effects[index].resume();
				}
			}
		}
	}

	public final boolean isShakePending()
	{
		boolean ret = false;
		
		// Type 2 is the value ShakeEffect reports from getType.
		int index = findIndex(2);
		if(index != -1)
		{
			if(effects[index] != null)
			{
				ret = effects[index].isPending();
			}
		}
		
		return ret;
	}

	public final boolean isShakeHolding()
	{
		boolean ret = false;
		
		int index = findIndex(2);
		if(index != -1)
		{
			if(effects[index] != null)
			{
				ret = effects[index].isHolding();
			}
		}
		
		return ret;
	}

	public final void resumeAll()
	{
		for(int i =0 ;i < 15; i++)
		{
			if(effects[i] != null && effects[i].isRunning())
			{
				effects[i].resume();
			}
		}
	}
}

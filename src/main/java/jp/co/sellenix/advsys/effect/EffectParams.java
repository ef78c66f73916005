/*
 * Plain record of effect settings passed from the caller into an Effect, with reset defaults and
 * binary read and write in a fixed field order. Each subclass interprets the generic fields its
 * own way; MoveEffect, for instance, reads offset and alpha as X and Y distances.
 */
package jp.co.sellenix.advsys.effect;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class EffectParams
{
	//-------------------------------------------------------------------
	// Members
	//-------------------------------------------------------------------

	public int type;
	public int style;
	public int layer;
	public int duration;
	public int offset;
	public int alpha;
	public int flags;
	public int target;

	public int[] values = new int[2];

	public EffectParams()
	{
		reset();
	}

	public final int writeTo(DataOutputStream stream)
	{
		if(stream != null)
		{
			try
			{
				// The stream order differs from the field declaration order, and readFrom must
				// read in exactly this order for a round trip to work.
				stream.writeInt(type);
				stream.writeInt(layer);
				stream.writeInt(style);
				stream.writeInt(target);
				stream.writeInt(duration);
				stream.writeInt(offset);
				stream.writeInt(alpha);
				stream.writeInt(flags);
				stream.writeInt(values[0]);
				stream.writeInt(values[1]);
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
		return(16*4);
	}

	public final void reset()
	{
		type = 0;
		layer = -1;
		style = -1;
		target = -1;
		duration = 0;
		offset = 0;
		alpha = 255;
		flags = 0;
		values[0] = values[1] = 0;
	}

	/**
	 * Copies element by element into this object's own values array, so the two objects never
	 * share it. src must not be null.
	 */
	public final void copyFrom(EffectParams src)
	{
		reset();
		type = src.type;
		layer = src.layer;
		style = src.style;
		target = src.target;
		duration = src.duration;
		offset = src.offset;
		alpha = src.alpha;
		flags = src.flags;
		values[0] = src.values[0];
		values[1] = src.values[1];
	}
	
	public final boolean readFrom(DataInputStream stream)
	{
		boolean ret = true;
		if(stream != null)
		{
			try
			{
				type = stream.readInt();
				layer = stream.readInt();
				style = stream.readInt();
				target = stream.readInt();
				duration = stream.readInt();
				offset = stream.readInt();
				alpha = stream.readInt();
				flags = stream.readInt();
				values[0] = stream.readInt();
				values[1] = stream.readInt();
			}
			catch(IOException e)
			{
				// On failure, fields read before the exception keep their new values and the rest
				// keep their old ones.
				e.printStackTrace(); ret = false;
			}
		}
		else ret = false;
		return ret;
	}

	
}

/*
 * Holds one key binding, its mask and Android key code, plus the per-frame repeat and trigger
 * state that update recomputes from the current and previous held masks.
 */
package jp.co.sellenix.androidlib.d;

/**
 * 内部クラス
 */
final class KeyState
{
	public int mask = -1;	
	public int code = -1;
    public Repeat repeat = new Repeat(this);
    public Trigger trigger = new Trigger(this);

    private int cur = 0;
    private int prev = 0;

    public KeyState() { mask = -1; code = - 1; }

	public KeyState( int mask, int code )
	{
        this.mask = mask;
        this.code = code;
		reset();
	}
    
    /**
     * Copies only mask and code; the repeat and trigger state start fresh, and cur and prev are
     * zero.
     */
    public KeyState(KeyState owner)
    {
        mask = owner.mask;
        code = owner.code;
    }

	public final void reset()
	{
        repeat.reset();
        trigger.reset();

		cur = 0;
        prev = 0;
	}

    public final void copyFrom(KeyState owner)
    {
        mask = owner.mask;
        code = owner.code;

        repeat.fire = owner.repeat.fire;
        repeat.timer = owner.repeat.timer;

        trigger.pending = owner.trigger.pending;
        trigger.enabled = owner.trigger.enabled;
        
        cur = owner.cur;
        prev = owner.prev;
    }

	public final boolean update( int c, int p )
	{
		cur = c;
		prev = p;

		if( ( cur & mask ) == 0 )
		{
            repeat.fire = false;
            // Release rearms the delay. After a press, repeat.fire is true on the first frame,
            // again on the 23rd held frame, and every 5 frames after that. trigger.pending stays
            // true from that 23rd frame until release.
            repeat.timer = 23L;

            trigger.reset();
		}
		else
		{
			boolean holding = ( ( cur & mask ) != 0 ) && ( ( prev & mask ) != 0 );

            repeat.fire = !holding;

            if( !holding )
			{
                trigger.pending = true;
			}

            if( trigger.enabled && holding )
			{
                trigger.pending = false;
			}

            if( repeat.timer > 0 )
			{
                --repeat.timer;
			}

			if( repeat.timer == 0 )
			{
                repeat.timer = 5L;
                repeat.fire = true;
                trigger.pending = true;
                trigger.enabled = false;
			}

            // This return value is what sets FrameScheduler.changed.
            return repeat.fire || trigger.pending;
		}

		return false;
	}

    /**
     * key 点灯状態を返します。
     */
    public final boolean isHeld()
    {
        return ( cur & mask ) != 0;
    }

	/**
     * key 押下エッジを返します。
	 */
    public final boolean isNewlyHeld()
    {
        return ( ( cur & mask ) != 0 ) && ( ( prev & mask ) == 0 );
	}

}

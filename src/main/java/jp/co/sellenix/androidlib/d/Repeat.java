/*
 * Per-key repeat state; the constructor's reset overrides the field initializers, leaving timer at
 * 16.
 */
package jp.co.sellenix.androidlib.d;

/**
 * リピート状態
 */
final class Repeat
{
	final KeyState owner;

    Repeat( KeyState owner )
	{
		this.owner = owner;
		reset();
	}

	public final void reset()
	{
		fire = false;
		timer = 16L;
	}

    boolean fire = false;
    long timer = 0;
}

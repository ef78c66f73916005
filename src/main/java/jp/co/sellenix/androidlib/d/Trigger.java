/*
 * Per-key pulse state; the constructor's reset runs after the field initializers, so a new
 * instance has enabled set to true, not false.
 */
package jp.co.sellenix.androidlib.d;

/**
 * トリガ状態
 */
final class Trigger
{
    Trigger( KeyState owner )
	{
		this.owner = owner;
		reset();
	}

	public final void reset()
	{
        pending = false;
        enabled = true;
	}

    final KeyState owner;

    boolean pending = false;  // 押下されたか、repeat条件を満たせばtrue
    boolean enabled = false;  // 押し下げを検出可能か。離すとtrue、一度連続入力を検知するとfalse

}

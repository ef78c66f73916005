/*
 * Records player input requests as a set of InputAction values. Each setter adds one action and
 * each query tests membership, so requests build up until clearAll empties the set.
 */
package jp.co.sellenix.advsys;

import java.util.EnumSet;

/**
 * 操作リクエストフラグ.
 */
public final class InputFlags
{
	/** 操作リクエスト */
	private EnumSet actions = EnumSet.noneOf(InputAction.class);
	
	/**
	 * アクション状態クリア.
	 */
	final void clearAll()
	{
		// Everything is dropped at once and nothing is removed singly, so a request stays set
		// until this runs.
		actions.clear();
	}
	
	/** NEXTリクエストあり */
	public final boolean isNext()
	{
		return actions.contains(InputAction.NEXT);
	}
	
	/** NEXTリクエストセット */
	public final void setNext()
	{
		actions.add(InputAction.NEXT);
	}
	
	/** SKIPリクエストあり */
	public final boolean isSkip()
	{
		return actions.contains(InputAction.SKIP);
	}
	
	/** SKIPリクエストセット */
	public final void setSkip()
	{
		actions.add(InputAction.SKIP);
	}
	
	/** 強制Skip有効か */
	public final boolean isForceSkip()
	{
		return actions.contains(InputAction.FORCE_SKIP);
	}
	
	public final void setForceSkip()
	{
		actions.add(InputAction.FORCE_SKIP);
	}
	
	/** 巻き戻しモードリクエスト */
	public final boolean isRollback()
	{
		return actions.contains(InputAction.ROLLBACK);
	}
	
	public final void setRollback()
	{
		actions.add(InputAction.ROLLBACK);
	}
	
	/** OKリクエストあり */
	public final boolean isOk()
	{
		return actions.contains(InputAction.OK);
	}
	
	public final void setOk()
	{
		actions.add(InputAction.OK);
	}
}

/*
 * Passes the fixed eight-entry sizeTable to the CgBuffUsage constructor.
 */
package jp.co.sellenix.clannad.curve;

import jp.co.sellenix.advsys.CgBuffUsage;

public final class ParamTable extends CgBuffUsage {

	public static final int[] sizeTable =
	{
		0,
		1,
		16,
		2,
		2,
		0,
		0,
		4,
	};

	public ParamTable()
	{
		super(sizeTable);
	}
}

/*
 * Maps flag names to indices through the subclass's lookupIndex, then records or reads each flag
 * as a used-file mark in the shared SaveData instance; the value getters return 0 unless
 * overridden.
 */
package jp.co.sellenix.advsys.flag;

import jp.co.sellenix.advsys.save.SaveData;

public abstract class FlagAccessor {
	public boolean isAvailable() {
		return true;
	}

	public int getValue(String flag) {
		return 0;
	}

	public int getDefaultValue(String flag) {
		return 0;
	}

	public abstract int lookupIndex(String flagName);

	public final void setFlag(String flag) {
		int index = lookupIndex(flag);
		SaveData save = SaveData.getInstance();
		save.markFileUsed(index);
	}

	public final boolean checkFlag(String flag) {
		int index = lookupIndex(flag);
		SaveData save = SaveData.getInstance();
		return save.isFileUsed(index);
	}
}

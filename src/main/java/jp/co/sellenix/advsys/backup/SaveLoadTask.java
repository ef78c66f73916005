/*
 * Base for save and load screens. execute3 checks the mode set by setMode2, refuses Load when
 * there are no slots, and in Save mode captures data from AdvMachine. It then calls the subclass
 * hooks resetState and waitForTurn. The finally block clears the captured data and calls
 * waitForStop on every exit, including the early returns.
 */
package jp.co.sellenix.advsys.backup;

import jp.co.sellenix.advsys.AdvMachine;
import jp.co.sellenix.androidlib.screen.ScreenBase;
import jp.co.sellenix.androidlib.util.Logger;

public abstract class SaveLoadTask extends ScreenBase {
	public SaveLoadTask(ScreenBase parent) {
		super(parent);
	}

	/**
	 * A slot is valid only if it exists and its loaded flag is set; an out-of-range index gives
	 * null and therefore false.
	 */
	protected static boolean isSlotValid(int slotIndex) {
		SaveSlot slot = getSaveSlot(slotIndex);
		return slot == null ? false : slot.loaded;
	}

	public static SaveSlot getSaveSlot(int slotIndex) {
		// With 3 slots, indexes 0 to 2 return slots, while -1 and 3 return null.
		return (slotIndex >= 0) && (slotIndex < SaveDataManager.slotCount()) ? SaveDataManager.getSlot(slotIndex) : null;
	}

	public final void setMode2(SaveLoadMode mode) {
		this.mode = mode;
	}

	protected abstract boolean resetState();

	protected boolean acceptWindow(AdvMachine machine) {
		return true;
	}

	protected abstract void waitForStop();

	public final boolean checkWindow(AdvMachine machine) {
		return acceptWindow(machine);
	}

	protected abstract void waitForTurn();

	private SaveLoadMode mode = SaveLoadMode.None;

	private SaveSlot savedData = null;

	/**
	 * Returns null outside Save mode, and also once execute3 has finished, because its finally
	 * block clears the field.
	 */
	public final SaveSlot getSavedData() {
		return mode != SaveLoadMode.Save ? null :
			savedData;
	}

	@Override
	protected final void execute3() {
		try {
			if (mode == SaveLoadMode.None) {
				Logger.error("TaskSaveLoadBase setMode()で動作モードを指定してください");
				return; }

			else if ((mode == SaveLoadMode.Load) && (SaveDataManager.slotCount() <= 0)) {
				Logger.error("セーブデータがありません");
				return;
			}
			else {
				if (mode == SaveLoadMode.Save) {
					savedData = AdvMachine.getTypeOrdinals();
				}
				if (!resetState()) {
					Logger.error("TaskSaveLoadBase::OnInit()失敗"); return; }
				waitForTurn(); } } finally { savedData = null;
			waitForStop();
		}
	}

	public final SaveLoadMode getMode() {
		return mode;
	}

	public boolean canSave()
	{
		return true;
	}
	public boolean canLoad()
	{
		return true;
	}
}

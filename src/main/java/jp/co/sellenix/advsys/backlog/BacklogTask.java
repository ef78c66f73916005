/*
 * Shows the backlog as a screen task. execute3 gathers the latest record from the AdvMachine given
 * to setAdvSys plus every record in the global BacklogBuffer. If canStart agrees and no stop is
 * pending, it calls onStep while canRun holds. onFinish always runs last, after which entries and
 * the AdvMachine are cleared, so setAdvSys is needed before each run.
 */
package jp.co.sellenix.advsys.backlog;

import java.util.ArrayList;

import jp.co.sellenix.advsys.AdvMachine;
import jp.co.sellenix.androidlib.screen.ScreenBase;
import jp.co.sellenix.androidlib.util.Logger;

public abstract class BacklogTask extends ScreenBase {

	private AdvMachine advSys;
	private ArrayList entries;
	/**
	 * Shared by all instances; volatile makes a change seen across threads.
	 */
	private static volatile boolean enabled = false;

	public BacklogTask(ScreenBase parent) {
		super(parent);
		advSys = null;
		this.entries = new ArrayList(BacklogBuffer.BACKLOG_MAX);
	}

	public static void resetState() {
		enabled = true;
	}

	public static boolean waitForTurn() {
		return enabled;
	}

	public static void waitForStop() {
		enabled = false;
	}

	/**
	 * Without an AdvMachine the text is returned unchanged; otherwise it goes through the resource
	 * loader filter and then stripMarkup.
	 */
	public final String convertMessage(String str) {
		String ret = null;

		if (this.advSys == null) {
			Logger.error("AdvSysがセットされていないため、メッセージを変換できません");
			ret = str;
		} else {
			ret = this.advSys.getResourceLoader().filter(str);
			ret = AdvMachine.stripMarkup(ret);
		}

		return ret;
	}

	/**
	 * Index 0 is the latest record when one exists, followed by buffer records from newest to
	 * oldest.
	 */
	protected final BacklogData getLogData2(int index) {
		BacklogData ret;
		if (index >= 0 && index < this.entries.size()) {
			ret = ((BacklogData) this.entries.get(index));
		} else {
			ret = null;
			Logger.error("指定されたインデックスが範囲外です getLogData(" + index + ")");
		}

		return ret;
	}

	protected final int getEntryCount() {
		return this.entries.size();
	}

	public final void setAdvSys(AdvMachine advSys) {
		this.advSys = advSys;
	}

	public abstract boolean step(float cycle);

	protected abstract boolean canStart();

	protected abstract void onStep();

	protected abstract void onFinish();

	@Override
	protected final void execute3() {
		Logger.info("start TaskBacklogBase");
		try {
			BacklogData lastlog;

			if (this.advSys == null) {
				Logger.error("advsysがセットされていません。");
				return;
			}

			this.entries.clear();
			lastlog = this.advSys.getLatestData();
			if (lastlog != null)
				this.entries.add(lastlog);

			BacklogBuffer store = AdvMachine.getGlobalStore();
			// getBacklog returns null past the oldest record, which ends the loop.
			for (int i = 0;; ++i) {
				BacklogData item;

				item = store.getBacklog(i);
				if (item == null)
					break;
				this.entries.add(item);
			}

			if (this.entries.size() <= 0) {
				Logger.info("バックログデータが存在しないので、ログ表示タスク終了");
				return;
			}

			if (canStart() == false)
				return;

			if (isStopRequested()) {
				return;
			}

			while (canRun()) {
				yieldNow();
				onStep();
			}
		} finally {
			onFinish();
			this.entries.clear();
			this.advSys = null;
		}
	}
}

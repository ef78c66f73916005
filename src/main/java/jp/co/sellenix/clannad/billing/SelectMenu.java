/*
 * Shows a text menu over a full-screen coloured canvas and runs the chosen entry's screen as a
 * child coroutine. execute3 builds one TextArea and one ButtonNavigator region per MenuItem, plus
 * a bottom bar region, and then polls the selection each frame. Picking an entry hides the menu,
 * starts its subScene and waits for it to end before showing the menu again. An entry with no
 * subScene, or a stop request, ends the loop, and resetState then releases what was built.
 */
package jp.co.sellenix.clannad.billing;

import jp.co.sellenix.advsys.backup.SaveDataManager;
import jp.co.sellenix.advsys.ui.SceneState;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.coroutine.CoRoutineManager;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.TextArea;
import jp.co.sellenix.androidlib.screen.ScreenBase;
import jp.co.sellenix.androidlib.util.ButtonNavigator;
import jp.co.sellenix.androidlib.util.Logger;
import jp.co.sellenix.clannad.ClannadActivity;

public final class SelectMenu extends ScreenBase {
	/**
	 * Must be filled before execute3 runs; its order sets both the row order and the region index.
	 */
	MenuItem[] items;
	int defaultIndex;

	ButtonNavigator menuView;
	TextArea[] itemSprites;
	Sprite canvas;

	/**
	 * Checks each object for null, so it works however much was built. It needs items to be set,
	 * since it loops over items.length.
	 */
	private void resetState() {
		if (menuView != null) {
			menuView.clear();
			menuView = null;
		}
		for (int i = 0; i < items.length; i++) {
			if (itemSprites != null && itemSprites[i] != null) {
				itemSprites[i].release();
				itemSprites[i] = null;
			}
		}
		if (canvas != null) {
			canvas.release();
			canvas = null;
		}
	}

	@Override
	protected final void execute3() {
		if ((menuView == null)) {
			menuView = new ButtonNavigator();
		}
		itemSprites = new TextArea[items.length];
		canvas = new Sprite();

		final int priority = getFlags();
		final int priority_txt = priority - 1;
		final int w1 = AppState.viewport.getDesignWidth();
		final int h1 = AppState.viewport.getDesignHeight();

		ClannadActivity.setSceneState(SceneState.InDevMenu);

		canvas.initSize(w1, h1, priority);
		canvas.setColor(60, 60, 128);
		canvas.setPosition(0, 0);
		canvas.setAlpha(255);
		canvas.setEnabled(true);

		this.menuView.clear();

		// Rows start at y=30 and step by 50, so entry index 3 sits at y=180. Each region is 28
		// wide per character (140 for a five-character name) and 40 high.
		int ty2 = 30;
		final int itemCount = items.length;
		for (int i = 0; i < itemCount; i++) {
			itemSprites[i] = new TextArea(28, 100, ty2, 800, 480);
			itemSprites[i].setText(items[i].name);
			itemSprites[i].setPriority(priority_txt);
			itemSprites[i].setAllCharAlpha(255);
			itemSprites[i].setEnabled(true);
			this.menuView.addRegion(100, ty2,
					itemSprites[i].getCharCount() * 28, 40,
					-1, -1, -1, -1);
			ty2 += 50;
		}
		// Bottom bar; selecting it stops a looping sub scene
		menuView.addRegion(0, 440, 800, 40, -1, -1, -1, -1);

		boolean finish = false;
		while (canRun() && !finish) {
			int selected = this.menuView.getSelected();
			// -1 means nothing is selected, and itemCount is the bottom bar, which only has an
			// effect while a sub scene runs.
			if ((selected != -1) && (selected != itemCount)) {
				Logger.debug("Select:" + selected);
				if (items[selected].subScene == null) {
					break;
				}
				// Before starting, the default entry clears the suspend slot; in debug mode it
				// also deletes the suspend data.
				if (selected == defaultIndex) {
					if (AppState.debugMode) {
						SaveDataManager.deleteSuspendData();
					}
					SaveDataManager.clearSuspendSlot();
				}
				this.canvas.setEnabled(false);
				for (int i = 0; i < itemCount; i++) {
					itemSprites[i].setEnabled(false);
				}
				ScreenBase scene = items[selected].subScene;
				scene.start(CoRoutineManager.DEFAULT);
				// Input is still polled while the sub scene runs, so the bottom bar can stop it
				// when its entry loops.
				while (scene.isStarted() && canRun() && !finish) {
					if ((this.menuView.getSelected() == itemCount)
							&& (items[selected].loops)) {
						scene.stop();
					}
					yieldNow();
					menuView.updateInput();
					if (isStopRequested()) {
						finish = true;
						break;
					}
				}
				// Sets the selection back to -1, which the loop reads as nothing selected.
				menuView.select(-1);
				// After a stop the menu stays hidden, and the method goes on to cleanup.
				if (!finish) {
					this.canvas.setEnabled(true);
					for (int i = 0; i < itemCount; i++) {
						itemSprites[i].setAllCharAlpha(255);
						itemSprites[i].setEnabled(true);
					}

					ClannadActivity.setSceneState(SceneState.InDevMenu);
				}
			}
			menuView.updateInput();
			yieldNow();
			if (isStopRequested()) {
				break;
			}
		}
		resetState();
	}

	protected SelectMenu() {
		super(null);
	}
}

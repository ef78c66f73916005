/*
 * Base for scenes that run as coroutines while attached to an EventManager and to one slot's int
 * array. The instance helpers that touch the game go through the manager's AdvMachine, or through
 * static AdvMachine calls, and do nothing or return a default when detached or without a game.
 * Subclasses supply resetState, waitForTurn, waitForStop and the blob hooks parseData and
 * restoreData. execute3 runs the body, and setReady feeds the readiness that isValid reports.
 */
package jp.co.sellenix.advsys.event;

import jp.co.sellenix.advsys.AdvMachine;
import jp.co.sellenix.advsys.backup.SaveDataManager;
import jp.co.sellenix.advsys.message.MessageWindow;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.screen.ScreenBase;
import jp.co.sellenix.androidlib.util.Logger;

public abstract class EventScene extends ScreenBase {

	private int				stateFlags	= 0;

	private int[]			pair	= new int[2];
	private EventManager	eventManager = null;
	private int[] 			slotData = null;
	/**
	 * Last flag passed to setReady; isValid needs it false.
	 */
	private boolean			waiting2 = false;
	private boolean			readyFlag = false;
	private int				readyCount = 0;

	/**
	 * FLAG_F and FLAG_A read game local values, with FLAG_A shifted by 3900 (param 5 reads 3905).
	 * FLAG_G and FLAG_Z go through AdvMachine.jumpToLabel, with FLAG_Z shifted by 2000. Detached
	 * scenes get 0.
	 */
	public final int getFlagValue(FlagType flagType, int param) {
		int		value	= 0;
		switch (flagType) {
		case FLAG_F:
			value = getValue(param);
			break;
		case FLAG_G:
			value =
				queryInt(param);
			break;
		case FLAG_A:
			value = getValue(param + 3900);
			break;
		case FLAG_Z:
			value =
				queryInt(param + 2000);
			break;
		default:
			break;
		}
		return value;
	}

	/**
	 * Mirrors getFlagValue with the same offsets, but FLAG_G and FLAG_Z write through the static
	 * AdvMachine.setGlobalValue, and only while a game is reachable.
	 */
	public final void setFlagValue(FlagType flagType, int param, int value) {
		switch (flagType) {
		case FLAG_F:
			setOffset(param, value);
			break;
		case FLAG_G:
			setPosition(param, value);
			break;
		case FLAG_A:
			setOffset(param + 3900, value);
			break;
		case FLAG_Z:
			setPosition(param + 2000, value);
			break;
		default:
			break;
		}
	}

	public final int getValue(int param) {
		int				result	= 0;
		if (eventManager != null) {
			AdvMachine 	game	= eventManager.getGame();
			if (game != null) {
				result = game.getLocalValue(param);
			}
		}
		return result;
	}

	public final void setVertex(int type, int param, int value) {
		if (eventManager != null) {
			AdvMachine 	game	= eventManager.getGame();
			if (game != null) {
				game.setCgPosition(type, param, value);
			}
		}
	}

	/**
	 * Acts only on a change of state and posts message 10 each time; the pending request is
	 * cleared only after the save.
	 */
	public static void setSuspended(boolean value) {
		if (AppState.suspended != value) {
			AppState.postEmptyMessage(10);
			AppState.suspended = value;
			//  中断時、要求があれば中断データを保存する
			if (true == value && SaveDataManager.requestPending) {
				SaveDataManager.saveSuspendData();
				SaveDataManager.requestPending = false;
			}
		}
	}

	/**
	 * Same change check and message as setSuspended, but never saves suspend data.
	 */
	public static void setPaused(boolean value) {
		if (AppState.suspended != value) {
			AppState.postEmptyMessage(10);
			AppState.suspended = value;
		}
	}

	public final int getCurrentValue() {
		// A scene run detached (debug menu) has no game; getParam ignores the value then.
		return getGame() == null ? 0 : eventManager.getGame().getCgPriorityValue(2);
	}

	public final void flushRender() {
		if (eventManager != null) {
			AdvMachine 	game	= eventManager.getGame();
			if (game != null) {
				game.setCgSize();
			}
		}
	}

	/**
	 * True once setReady(false) has marked the scene ready and no later setReady(true) is
	 * outstanding; execute3 clears it.
	 */
	public final boolean isValid() {
		return !waiting2 && readyFlag;
	}

	private void setPosition(int data0, int data1) {
		if (eventManager != null && eventManager.getGame() != null) {
			AdvMachine.setGlobalValue(data0, data1);
		}
	}

	/**
	 * Sets the 0x02 vertex, then its rotation from fadeType as a float, then the shake from layer.
	 */
	public final void setSprite(int type, int num, int fadeType, int layer) {
		if (eventManager != null) {
			AdvMachine 	game	= eventManager.getGame();
			if (game != null) {
				game.setCgVertex(0x02, type, num);
				game.setCgRotation(0x02, (float) fadeType);
				game.setCgShake(layer);
			}
		}
	}

	public final void setMode(int value) {
		if (eventManager != null) {
			AdvMachine 	game	= eventManager.getGame();
			if (game != null) {
				game.setCgMode(0x03, value);
			}
		}
	}

	public final void setLayer(int value) {
		if (eventManager != null) {
			AdvMachine 	game	= eventManager.getGame();
			if (game != null) {
				game.setLayer(value);
			}
		}
	}

	public final void setTransition() {
		if (eventManager != null) {
			AdvMachine 	game	= eventManager.getGame();
			if (game != null) {
				game.setCgShake(100);
			}
		}
	}

	public final void setColor(int type, int red, int green) {
		if (eventManager != null) {
			AdvMachine 	game	= eventManager.getGame();
			if (game != null) {
				game.setCgVertex(type, red, green);
			}
		}
	}

	public final void setCamera(int data0, int data1) {
		if (eventManager != null) {
			AdvMachine 	game	= eventManager.getGame();
			if (game != null) {
				game.setLayerOffset(0x03, data0, data1);
			}
		}
	}

	public final void setAttribute(int type, int param) {
		if (eventManager != null) {
			AdvMachine 	game	= eventManager.getGame();
			if (game != null) {
				game.setAttribute(type, param);
			}
		}
	}

	public final void setToggle(int type, boolean enabled) {
		if (eventManager != null) {
			AdvMachine 	game	= eventManager.getGame();
			if (game != null) {
				game.setCgVisible(type, enabled);
			}
		}
	}

	public final void setAlpha(int type, int fadeType) {
		if (eventManager != null) {
			AdvMachine 	game	= eventManager.getGame();
			if (game != null) {
				game.setCgRotation(type, (float) fadeType);
			}
		}
	}

	/**
	 * Returns 1 when isBusy reports false; otherwise passes slotValue through.
	 */
	public final int update(int slotValue) {
		return !isBusy() ? 1 : slotValue;
	}

	protected final boolean isAnimating() {
		boolean			result	= false;
		if (eventManager != null) {
			AdvMachine 	game	= eventManager.getGame();
			if (game != null) {
				result = game.canSkipWait();
			}
		}
		return result;
	}

	protected final boolean isBusy() {
		boolean			result	= false;
		if (eventManager != null) {
			AdvMachine 	game	= eventManager.getGame();
			if (game != null) {
				result = game.isWaitReady();
			}
		}
		return result;
	}

	public final AdvMachine getGame() {
		return eventManager == null ? null : eventManager.getGame();
	}


	public final void setValue(int data0, int data1) {
		if (eventManager != null) {
			AdvMachine 	game	= eventManager.getGame();
			if (game != null) {
				game.setValue(data0, data1);
			}
		}
	}

	private int queryInt(int num) {
		return eventManager != null && eventManager.getGame() != null ? AdvMachine
				.jumpToLabel(num) : 0;
	}

	private void setOffset(int data0, int data1) {
		if (eventManager != null) {
			AdvMachine	game = eventManager.getGame();
			if (game != null) {
				game.setLocalValue(data0, data1);
			}
		}
	}

	/**
	 * Applies the fixed offset 80, -350 on 0x02, then resets the size before adjusting priority.
	 */
	public final void reset() {
		if (eventManager != null) {
			AdvMachine 	game	= eventManager.getGame();
			if (game != null) {
				game.setLayerOffset(0x02, 80, -350);
				game.resetCgSize();
				game.adjustCgPriority();
			}
		}
	}

	public final void playAudio(boolean enabled) {
		if (getGame() != null) getGame().getSoundState().setSoundEnabled(enabled);
	}

	/**
	 * The data array is the slot's own, so writes through getSlotData reach the values
	 * EventManager saves.
	 */
	public final void attach(EventManager manager, int[] data) {
		eventManager = manager;
		slotData = data;
	}

	public final void flushAudio() {
		AdvMachine		game	= getGame();
		if (game != null) {
			MessageWindow	window	= game.getCgBuffer();
			if (window != null) {
				window.clearWindow();
			}
		}
	}

	public final boolean isSoundEnabled() {
		return getGame() == null ? true : getGame().getSoundState().isSoundEnabled();
	}

	/**
	 * Trace from a fresh run with count 0: setReady(true) makes count 1 and waiting2 true;
	 * setReady(false) then makes count 2, sets readyFlag and clears waiting2, so isValid turns
	 * true. Once count exceeds 1, later calls only update waiting2, and readyFlag stays set until
	 * execute3.
	 */
	protected final void setReady(boolean flag) {
		if (readyCount <= 0 && flag) readyCount++;
		//	Readyでない場合、準備完了とする
		if (readyCount <= 1 && flag == false) {
			readyCount++;
			readyFlag = true;
			Logger.debug("イベントの準備できました。仮実装 Ready(" + readyCount + ")");
		}
		//	フラグを保持
		waiting2 = flag;
	}

	protected final int[] getSlotData() {
		return slotData;
	}

	/**
	 * First slot with id 60 across the manager, not necessarily this scene's own slot; null when
	 * detached.
	 */
	public final int[] getEventData() {
		return eventManager == null ? null : eventManager.findPrioritySlot();
	}

	/**
	 * Detached scenes get getFlags() - 16; otherwise the game's value for param.
	 */
	public final int getParam(int param) {
		int		result = getFlags() - 16;
		if (eventManager != null) {
			AdvMachine	game = eventManager.getGame();
			if (game != null) result = game.getCgBufferTime(param);
		}
		return result;
	}

	public final boolean isMusicEnabled() {
		return getGame() == null ? true : getGame().getSoundState().isMusicEnabled();
	}

	public final void enableAudio(boolean enabled) {
		if (getGame() != null) getGame().getSoundState().setMusicEnabled(enabled);
	}

	public EventScene() {
		super(null);
	}

	/**
	 * Yields each frame until the texture loads or canRun fails. Returns true unless a stop was
	 * requested, and returns false with a logged error for null arguments.
	 */
	public final boolean loadTexture(Texture texture, String filename) {
		boolean		result	= false;
		if (texture != null && filename != null) {
			texture.loadFile(filename);
			for (; !texture.isLoaded() && canRun();) {
				yieldNow();
			}
			if (!isStopRequested())
				result = true;
		} else {
			Logger.error("loadTextureBlock: Invalid Param!!");
		}
		return result;
	}

	public final void detach() {
		attach(null, null);
	}

	public abstract boolean resetState();

	/**
	 * Readiness is cleared before waitForTurn and again after waitForStop, so isValid is false
	 * outside the run. The 0x8000 marker lands in the manager's slot array, where save writes it.
	 */
	@Override
	protected final void execute3() {
		waiting2 = false;
		readyFlag = false;
		readyCount = 0;
		waitForTurn();
		//	スロットを終了状態にする
		if (slotData != null) {
			slotData[0] = 0x8000;
		}
		waitForStop();
		readyFlag = false;
		readyCount = 0;
	}

	/**
	 * Receives the blob parseData produced at save; returning false makes EventManager.restore2
	 * fail.
	 */
	public abstract boolean restoreData(byte[] pData);


	public abstract void waitForStop();

	/**
	 * Fills the zeroed 64-byte buffer that EventManager.save writes for this slot.
	 */
	public abstract int parseData(byte[] pData);

	public abstract void waitForTurn();
}

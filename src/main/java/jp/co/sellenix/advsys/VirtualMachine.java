/*
 * Runs compiled script bytecode for a story engine: step reads the opcode at pc, moves pc forward,
 * and then either works on an operand stack of Variant values or passes popped arguments to
 * command hooks that all return true here. Scripts are kept in one static cache. loadScript,
 * resumeLoad and runNext move between scripts: resumeLoad pushes the current script and pc onto
 * the commands pool, and runNext pops them back. Each loaded or suspended script holds a lock in
 * the cache until it is unloaded or popped. Integer and string variables, plus a global flag array
 * kept by SaveData, are read by PUSH and written by POP. saveState writes the current script, the
 * suspended frames and the variables into a buffer the caller supplies, and loadState reads that
 * layout back and reloads each script to rebuild the call stack.
 */
package jp.co.sellenix.advsys;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.io.BufferOutputStream;
import jp.co.sellenix.androidlib.io.FileLoader;
import jp.co.sellenix.androidlib.util.ByteUtils;
import jp.co.sellenix.androidlib.util.CacheEntry;
import jp.co.sellenix.androidlib.util.Logger;

/**
 * ADV仮想マシンのコア実装です。<br>
 * ここに、各スクリプトコマンドに対応したメソッドをまとめて定義します。
 */
public class VirtualMachine {

	protected int pc;					// 次の実行命令インデックス
	protected ScriptChunk script;		// プログラム(テキスト)バイナリ
	
	private VariantPool stack;			// スタック
	
	/**
	 * Static, so every VirtualMachine shares one cache; each constructor call runs init on it, and
	 * finalize clears it for all instances.
	 */
	private static LibraryAlias scriptCache = new LibraryAlias();		// スクリプトライブラリ
	/**
	 * Integer variables addressed by index through PUSH and POP; all 5120 of them are written to
	 * and read back from save data.
	 */
	protected int[] intVars;
	/**
	 * String variables; a null entry reads as an empty string, and only indices 1000 through 1002
	 * or 1004 are kept in a save.
	 */
	protected String[] strVars;
	
	/**
	 * Scratch area used only while loadState runs: readHeader and readScripts fill it, the rebuild
	 * reads it, and then it is cleared.
	 */
	private SlotPool scripts;			// ロード済みスクリプトファイルの情報
	/**
	 * Each live entry below top holds a suspended script's label, length and data, with its saved
	 * pc in state.
	 */
	private ObjectPool commands;		// 呼び出し元スクリプトのスタック
	
	/**
	 * saveBuffer.setBuffer redirects this stream into the caller's array at the given offset on each
	 * save.
	 */
	private DataOutputStream saveStream;
	/**
	 * The same stream and buffer serve every saveState call; only the target array and offset
	 * change.
	 */
	private BufferOutputStream saveBuffer;
	
	/**
	 * Creates the slot pool bound to this machine, an empty script, the operand stack and the
	 * frame pool, and then initialises the shared cache.
	 */
	protected VirtualMachine() {
		this.scripts = new SlotPool(this);
		this.script = new ScriptChunk();
		this.pc = 0;
		this.stack = new VariantPool();
		this.commands = new ObjectPool();
		
		this.intVars = new int[5120];
		this.strVars = new String[1024];

		scriptCache.init();
		saveBuffer = new BufferOutputStream();
		saveStream = new DataOutputStream(saveBuffer);
	}
	
	/**
	 * Always reports success after clearState.
	 */
	public boolean reset() {
		clearState();
		return true;
	}
	
	/**
	 * Rewinds execution without unloading the current script: pc returns to the script's start,
	 * the operand stack and all variables are wiped, and suspended frames are dropped with their
	 * cache locks released. SaveData global flags are left unchanged.
	 */
	public void clearState() {
		this.pc = script.offsetFrom(0);
		// Each live slot is cleared before count is reset, so pooled Variants start empty when
		// they are reused.
		for (int i = 0; i < stack.count; i++) {
			stack.pool[i].clear();
		}
		stack.count = 0;
		for (int i = 0, n = intVars.length; i < n; i++) {
			intVars[i] = 0;
		}
		for (int i = 0, n = strVars.length; i < n; i++) {
			strVars[i] = null;
		}
		runCommands();
	}
	
	protected boolean isReady() {
		return true;
	}
	
	protected static LibraryAlias getScriptCache() {
		return scriptCache;
	}
	
	/**
	 * Prepares for a fresh load: drops suspended frames, unloads the current script (releasing its
	 * lock) and resets script.
	 */
	public void start() {
		runCommands();
		loadScript(null, 0, null);
		script.reset();
	}
	
	/**
	 * The raw target is mapped through script.offsetFrom, the same mapping clearState uses for 0;
	 * it always returns true.
	 */
	private boolean jump(int at) {
		int pos = script.offsetFrom(at);
		pc = pos;
		return true;
	}
	
	/**
	 * Reads the label's four-byte entry from the table after the header, so label 3 reads bytes 28
	 * to 31; with no data, or a table too short for the label, it jumps to 0 instead.
	 */
	private boolean jumpToLabel(int label) {
		int at = 0;
		if (script.data != null) {
			// ラベルテーブルは16バイトのヘッダの後ろに並ぶ
			int pos = label * 4 + 16;
			if (script.data.length >= pos + 4) {
				at = ByteUtils.readInt(script.data, pos);
			}
		}
		return jump(at);
	}
	
	/**
	 * Returns from a far call: pops the newest frame, reloads its script and restores its pc. It
	 * returns false when the stack is empty or the reload fails.
	 */
	protected final boolean runNext() {
		boolean res = false;
		if (!commands.isEmpty()) {
			PoolItem item = commands.pop();
			// The frame's own lock is released here because loadScript takes a separate lock on
			// the label it loads.
			scriptCache.unlock(item.data.label);
			if (loadScript(item.data.label, item.data.limit, item.data.data)) {
				pc = item.state;
				item.reset();
				res = true;
			}
		}
		return res;
	}
	
	/**
	 * Far call: saves the current script and pc in the next free frame, then loads the new script
	 * and jumps to label offset. It returns false when the frame pool is full or the load fails.
	 */
	protected final boolean resumeLoad(String label, int limit, byte[] data, int offset) {
		boolean res = false;
		if (!commands.isFull()) {
			// 現在のスクリプトと実行位置を退避する
			PoolItem item = commands.pool[commands.top];
			commands.top++;
			item.data.load(script.label, script.limit, script.data);
			item.state = pc;
			// loadScript below releases the current label's lock, so this extra lock keeps the
			// suspended script locked for as long as its frame is on the stack.
			scriptCache.lock(script.label);
			if (loadScript(label, limit, data)) {
				res = jumpToLabel(offset);
			}
		}
		return res;
	}

	/**
	 * Far jump: replaces the current script and jumps to a label without saving a frame, so no
	 * return is possible.
	 */
	protected final boolean loadScriptAt(String label, int limit, byte[] data, int offset) {
		return !loadScript(label, limit, data) ? false : jumpToLabel(offset);
	}
	
	/**
	 * Switches the current script: releases the old label's lock, stores the new bytes in the
	 * cache under label and locks them, then loads them into script. A null label or null data
	 * only releases the old lock before script.load, which start and loadState use to unload.
	 */
	public final boolean loadScript(String label, int size, byte[] data) {
		if (script.label != null) {
			scriptCache.unlock(script.label);
		}
		if (label != null && data != null) {
			scriptCache.put(label, data, size);
			scriptCache.lock(label);
		}
		return script.load(label, size, data);
	}
	
	/**
	 * Empties the call stack and releases the cache lock that each frame holds; the pcs saved in
	 * the frames are discarded.
	 */
	private void runCommands() {
		while (!commands.isEmpty()) {
			PoolItem item = commands.pop();
			scriptCache.unlock(item.data.label);
			item.reset();
		}
	}
	
	/**
	 * Pops right then left and lowercases both, so comparisons ignore case and a concatenation
	 * comes out lowercased. For example, "Abc" == "aBC" pushes 1 and "B" + "c" pushes "bc". Any
	 * other operator, such as SUB or LAND, pushes 0 and returns false, and step ignores that
	 * result.
	 */
	private boolean evalStringOp(byte op) {
		boolean processed = true;
		int ans = 0;

		String right = stack.pop().stringValue.toLowerCase();
		String left = stack.pop().stringValue.toLowerCase();
		
		if (op == OP_ADD) {
			stack.pushString(left + right);
		} else {
			boolean is_eq = left.equals(right);
			// compareTo orders by UTF-16 code unit, so "10" sorts before "9" and "Z" compares
			// equal to "z" only because both sides were lowercased.
			int compRet = left.compareTo(right);
			switch(op) {
			case OP_EQ:
				if (is_eq) {
					ans = 1;
				}
				break;
			case OP_NE:
				if (!is_eq) {
					ans = 1;
				}
				break;
			case OP_GE:
				if (compRet >= 0) {
					ans = 1;
				}
				break;
			case OP_LE:
				if (compRet <= 0) {
					ans = 1;
				}
				break;
			case OP_GT:
				if (compRet > 0) {
					ans = 1;
				}
				break;
			case OP_LT:
				if (compRet < 0) {
					ans = 1;
				}
				break;
			default:
				processed = false;
				break;
			}
			stack.pushInt(ans);
		}
		return processed;
	}
	
	/**
	 * プログラムカウンタが指す命令をスクリプトから読み込んで実行します。
	 * @return 実行に成功したかどうかを返します。
	 */
	@SuppressWarnings("incomplete-switch")
	final boolean step() {
		boolean passed = true;
		if (!script.isInRange(pc)) {
			return false;
		}
		
		// pc is moved forward before dispatch, so inline operands are read relative to lastPC, and
		// a jump simply overwrites the pc set here.
		int lastPC = pc;
		byte op = script.byteAt(pc);
        pc = script.nextIndex(pc);
        
        switch (op) {
        case OP_PUSH:
			if (stack.isFull()) {
				Logger.error("VirtualMachine::execScript : Stack Over Flow");
			}
			// PUSH layout: a type byte at +3, then either a 4-byte int at +4, or a 2-byte length
			// at +4 followed by that many Shift_JIS bytes starting at +6.
			byte type = script.data[lastPC + 3];
			int index;
			Variant val;
			switch (type) {
			default:
				return false;
			case TYPE_INTCONST:
				int intValue = ByteUtils.readInt(script.data, lastPC + 4);
				stack.pushInt(intValue);
				break;
			case TYPE_STRCONST:
				String strValue = "";
				int length = ByteUtils.readShort(script.data, lastPC + 4);
				try {
					strValue = new String(script.data, lastPC + 6, length, "SJIS");
				} catch (UnsupportedEncodingException e) {}
				stack.pushString(strValue);
				break;
			// Variable pushes take their index from the top of the stack, which must be an int,
			// and replace it with the value; an index past the array end reads as 0 or as an empty
			// string.
			case TYPE_INTVAR:
				val = stack.pop();
				if (val.type != ValueType.TYPE_INT) {
					return false;
				}
				index = val.intValue;
				if (index < intVars.length) {
					stack.pushInt(intVars[index]);
				} else {
					stack.pushInt(0);
				}
				break;
			case TYPE_STRVAR:
				val = stack.pop();
				if (val.type != ValueType.TYPE_INT) {
					return false;
				}
				index = val.intValue;
				if (index < strVars.length) {
					stack.pushString((strVars[index] == null) ? "" : strVars[index]);
				} else {
					stack.pushString("");
				}
				break;
			// Global flags live in SaveData.fileUsed; unlike the local variables, an index past
			// its end pushes 0 and also fails the step.
			case TYPE_GLOBALVAR:
				val = stack.pop();
				if (val.type != ValueType.TYPE_INT) {
					return false;
				}
				index = val.intValue;
				int[] global = SaveData.getInstance().fileUsed;
				if (index < global.length) {
					stack.pushInt(global[index]);
				} else {
					stack.pushInt(0);
					Logger.error("Globalフラグのインデックス範囲を超えています。");
					return false;
				}
				break;
			}
			break;
        case OP_LAND: case OP_LOR:
        case OP_ADD: case OP_SUB: case OP_MUL: case OP_DIV:
        case OP_MOD: case OP_AND: case OP_OR:
        case OP_EQ: case OP_NE: case OP_LE: case OP_GE: case OP_LT: case OP_GT:
			// Read again from the bytecode; this is the same byte as op.
			byte operator = script.data[lastPC];
			// With fewer than two operands nothing is evaluated, and whatever is on the stack
			// stays there.
			if (stack.count >= 2) {
				Variant rval = stack.pop();
				Variant lval = stack.pop();
				ValueType rType = rval.type, lType = lval.type;
				// Both operands are pushed back so that each branch below can pop them in its own
				// way.
				stack.push(lval);
				stack.push(rval);
				if (rType != lType) {
					// 型が異なる場合は文字列として比較する
					rval = stack.pop();
					lval = stack.pop();
					// The int side is formatted in decimal, so 3 + "a" pushes "3a", and 10 < "9"
					// pushes 1 because "10" sorts before "9".
					if (lval.type == ValueType.TYPE_STRING) {
						stack.pushString(lval.stringValue);
					} else {
						stack.pushString(Integer.toString(lval.intValue));
					}
					if (rval.type == ValueType.TYPE_STRING) {
						stack.pushString(rval.stringValue);
					} else {
						stack.pushString(Integer.toString(rval.intValue));
					}
					evalStringOp(operator);
					break;
				}
				switch (rType) {
				case TYPE_INT:
					int rvalue = stack.pop().intValue;
					int lvalue = stack.pop().intValue;
					int ans = 0;
					switch(operator) {
					case OP_LAND:
						if (lvalue != 0 && rvalue != 0) {
							ans = 1;
						}
						break;
					case OP_LOR:
						if (lvalue != 0 || rvalue != 0) {
							ans = 1;
						}
						break;
					case OP_ADD:
						ans = lvalue + rvalue;
						break;
					case OP_SUB:
						ans = lvalue - rvalue;
						break;
					case OP_MUL:
						ans = lvalue * rvalue;
						break;
					case OP_DIV:
						// A zero right operand throws ArithmeticException out of step for DIV and
						// for MOD; overflow in ADD, SUB and MUL wraps around as in Java int
						// arithmetic.
						ans = lvalue / rvalue;
						break;
					case OP_MOD:
						ans = lvalue % rvalue;
						break;
					case OP_AND:
						ans = lvalue & rvalue;
						break;
					case OP_OR:
						ans = lvalue | rvalue;
						break;
					case OP_EQ:
						if (lvalue == rvalue) {
							ans = 1;
						}
						break;
					case OP_NE:
						if (lvalue != rvalue) {
							ans = 1;
						}
						break;
					case OP_GE:
						if (lvalue >= rvalue) {
							ans = 1;
						}
						break;
					case OP_LE:
						if (lvalue <= rvalue) {
							ans = 1;
						}
						break;
					case OP_GT:
						if (lvalue > rvalue) {
							ans = 1;
						}
						break;
					case OP_LT:
						if (lvalue < rvalue) {
							ans = 1;
						}
						break;
					}
					stack.pushInt(ans);
					break;
				case TYPE_STRING:
					evalStringOp(operator);
					break;
				}
			}
			break;
        case OP_NOT:
        	// Logical not on the int value: it pushes 1 for 0 and 0 for anything else.
        	stack.pushInt(stack.pop().intValue == 0 ? 1 : 0);
        	break;
            
        /******************************/
        case OP_LMK:
        	break;
        // The target is on top with the condition below it. The branch is taken when the condition
        // is 0, so a true condition falls through to the next instruction.
        case OP_IF:
			int addr = stack.pop().intValue;
			int parm = stack.pop().intValue;
			if (parm == 0) {
				passed = jump(addr);
			}
			break;
        case OP_JUMP:
			passed = jump(stack.pop().intValue);
        	break;

        /******************************/
        case OP_SETSPEED:
        	// SPD carries its speed inline at +3 instead of on the stack.
        	int speed = ByteUtils.readInt(script.data, lastPC + 3);
			passed = setSpeed(speed);
        	break;
        case OP_TITLE:
			String title = stack.pop().stringValue;
			setTitle(title);
        	break;
        // Like PRELOAD, SYSJUMP, MSGCOLOR, BGMVOLUME, PCMVOLUME, ACHIEVEMENT and MOVPLAY, this
        // consumes its arguments without calling a hook, which leaves the stack empty for the next
        // statement.
        case OP_CHAPTER:
			String subtitle = stack.pop().stringValue;
			int chapterNumber = stack.pop().intValue;
			int titleFlag = stack.pop().intValue;
        	break;
        case OP_PREFONT:
			String fontFile = stack.pop().stringValue;
			passed = setFont(fontFile);
        	break;
        case OP_PRELOAD:
			String label = stack.pop().stringValue;
        	break;

        /******************************/
        case OP_FARCALL:
			// The file name is on top with the position below it; farCall receives them in that
			// popped order.
			String callFile = stack.pop().stringValue;
			int callPosition = stack.pop().intValue;
			passed = farCall(callFile, callPosition);
        	break;
        case OP_SYSJUMP:
			int sysJumpNo = stack.pop().intValue;
        	break;
        case OP_FARJUMP:
			String jumpFile = stack.pop().stringValue;
			int jumpPosition = stack.pop().intValue;
			passed = farJump(jumpFile, jumpPosition);
        	break;
        case OP_FARRETURN:
        	passed = farReturn();
        	break;
        case OP_WAIT:
			int waitTime = stack.pop().intValue;
			int waitType = stack.pop().intValue;
			passed = wait(waitTime, waitType);
        	break;
        case OP_WAITBGM:
			int loopCount = stack.pop().intValue;
        	passed = waitBgm();
        	break;
        case OP_WAITHOOK:
        	passed = waitHook();
        	break;

        /******************************/
        case OP_MSG:
			int appendFlag = stack.pop().intValue;
			// The end position is stored relative to script.position and made absolute here;
			// MSGSEL does the same for its choice targets.
			int messageEndPos = stack.pop().intValue + script.position;
			String nameTag = stack.pop().stringValue;
			String messageTag = stack.pop().stringValue;
			passed = showMessage(appendFlag, messageEndPos, nameTag, messageTag);
        	break;
        case OP_MSGSTART:
        	passed = msgStart();
        	break;
        case OP_MSGWAITBUTTON:
        	passed = msgWaitButton();
        	break;
        case OP_MSGCOLOR:
			int colorID = stack.pop().intValue;
        	break;
        case OP_MSGCLOSE:
        	passed = msgClose();
        	break;
        case OP_MSGCLEAR:
			int clearMode = stack.pop().intValue;
			passed = msgClear(clearMode);
        	break;
        case OP_MSGSIZE:
			int messageSize = stack.pop().intValue;
			passed = msgSize(messageSize);
        	break;
        case OP_MSGFRAMETYPE:
			int frameType = stack.pop().intValue;
			passed = msgFrameType(frameType);
        	break;
        case OP_MSGSEL:
			int timeOut = stack.pop().intValue;
			int defaultChoice = stack.pop().intValue;
			int choiceCount = stack.pop().intValue;
			// Choice pairs are popped target first and then text, so choice 0 is the pair nearest
			// the top. With a count of 0 or less nothing more is popped, no selection is shown,
			// and the step still passes.
			if (choiceCount > 0) {
				int[] ipos = new int[choiceCount];
				String[] option = new String[choiceCount];
				for (int i = 0; i < choiceCount; i++) {
					ipos[i] = stack.pop().intValue + script.position;
					option[i] = stack.pop().stringValue;
				}
				if (AppState.debugMode) {
					Logger.debug("=== ADV 選択肢 [" + choiceCount + "個]===");
					Logger.debug("初期選択位置 = " + defaultChoice);
					for (int idx = 0; idx < choiceCount; idx++) {
						Logger.debug("[" + ipos[idx] + "] " + option[idx]);
					}
				}
				passed = showSelection(timeOut, choiceCount, ipos, option);
			}
			break;

        /******************************/
        case OP_CGLOAD:
			int cgNo = stack.pop().intValue;
			String cgFile = stack.pop().stringValue;
			passed = loadCg(cgNo, cgFile);
			break;
        case OP_CGDEL:
			cgNo = stack.pop().intValue;
			passed = cgDelete(cgNo);
			break;
        case OP_CGFADE:
			cgNo = stack.pop().intValue;
			int cgFadeTime = stack.pop().intValue;
			passed = cgFade(cgNo, cgFadeTime);
			break;
        case OP_CGATTRIBUTE:
        	int cgID = stack.pop().intValue;
        	int attribute = stack.pop().intValue;
        	int value = stack.pop().intValue;
			passed = setCgAttribute(cgID, attribute, value);
			break;
        case OP_CGSCROLL:
			int scrollCg = stack.pop().intValue;
			int scrollSeid = stack.pop().intValue;
			int scrollTime = stack.pop().intValue;
			int scrollZoom = stack.pop().intValue;
			int scrollX = stack.pop().intValue;
			int scrollY = stack.pop().intValue;
			cgScroll(scrollCg, scrollSeid, scrollTime, scrollZoom, scrollX, scrollY);
			break;
        case OP_CGEFFECT:
        	int efCG = stack.pop().intValue;
        	int efSeid = stack.pop().intValue;
        	int efTime = stack.pop().intValue;
        	int efZoom = stack.pop().intValue;
        	int efX = stack.pop().intValue;
        	int efY = stack.pop().intValue;
			passed = cgEffect(efCG, efSeid, efTime, efZoom, efX, efY);
        	break;
        	
        /******************************/
        case OP_BGMPLAY:
			// Only the file name reaches playBgm; the loop position and loop flag are popped only
			// to balance the stack.
			String fileName2 = stack.pop().stringValue;
			int bgmloopPos = stack.pop().intValue;
			int bgmLoop = stack.pop().intValue;
			passed = playBgm(fileName2);
        	break;
        case OP_BGMSTOP:
        	int bgmStopTime = stack.pop().intValue;
        	passed = stopBgm(bgmStopTime);
        	break;
        case OP_BGMVOLUME:
			int bgmVolume = stack.pop().intValue;
			int bgmType = stack.pop().intValue;
        	break;

        /******************************/
        case OP_PCMPLAY:
        	int pcmNo = stack.pop().intValue;
        	String pcmFile = stack.pop().stringValue;
        	int pcmTime = stack.pop().intValue;
        	passed = playPcm(pcmNo, pcmFile, pcmTime);
        	break;
        case OP_PCMSTOP:
        	int pcmId = stack.pop().intValue;
        	pcmTime = stack.pop().intValue;
        	passed = stopPcm(pcmId, pcmTime);
        	break;
        case OP_PCMVOLUME:
        	int pcmRid = stack.pop().intValue;
			int pcmVolume = stack.pop().intValue;
			int times = stack.pop().intValue;
        	break;
        case OP_WAITPCM:
			int waitPcmID = stack.pop().intValue;
			int waitPcmMode = stack.pop().intValue;
			passed = waitPcm(waitPcmID, waitPcmMode);
        	break;
           
        /******************************/
        case OP_EF_SHAKE:
        	int shakeMode   = stack.pop().intValue;
			int shakeAmount = stack.pop().intValue;
			int shakeTime   = stack.pop().intValue;
			passed = shakeEffect(shakeMode, shakeAmount, shakeTime);
        	break;
        case OP_VIBRATION:
			int vibTime = stack.pop().intValue;
			int vibAmount = stack.pop().intValue;
			passed = vibrate(vibTime);
        	break;
        case OP_ACHIEVEMENT:
			int achieveID = stack.pop().intValue;
			int achieveValue = stack.pop().intValue;
			break;
        case OP_MOVPLAY:
			String movieFile = stack.pop().stringValue;
			int movieCategory = stack.pop().intValue;
			break;
        	
        /******************************/
        case OP_EVENT_MEMREAD: //(event, address, size)
        	int event   = stack.pop().intValue;
        	int address = stack.pop().intValue;
        	int eventSize = stack.pop().intValue;
        	passed = memRead(event, address, eventSize);
        	break;
        case OP_EVENT_MEMWRITE: //(event, address, size)
        	event   = stack.pop().intValue;
        	address = stack.pop().intValue;
        	eventSize = stack.pop().intValue;
        	passed = memWrite(event, address, eventSize);
        	break;
        case OP_EVENT_EXEC: //(event, arg)
        	event   = stack.pop().intValue;
			int arg = stack.pop().intValue;
        	passed = eventExec(event, arg);
        	break;

        /******************************/
	    case OP_DEBUGPRINT:
        	Logger.info("[Script DebugPrint]" + stack.pop().stringValue);
	        break;
	        
        /******************************/
        case OP_POP:
			// POP's operands from the top are the target type (low byte only), the variable index,
			// and then the value to store.
			int varType = (byte) (stack.pop().intValue & 0xff);
			int varIndex = stack.pop().intValue;
			switch (varType) {
			default:
				return false;
			case TYPE_INTVAR:
				if (varIndex < intVars.length) {
					intVars[varIndex] = stack.pop().intValue;
				} else {
					// An index past the array end still pops the value, so the stack stays
					// balanced for the next statement.
					stack.pop();
				}
				break;
			case TYPE_STRVAR:
				if (varIndex < strVars.length) {
					strVars[varIndex] = stack.pop().stringValue;
				} else {
					stack.pop();
				}
				break;
			case TYPE_GLOBALVAR:
				int[] global = SaveData.getInstance().fileUsed;
				// A global index past the flag array's end drops the value and logs; a non-int
				// value is also popped, logged and discarded.
				if (varIndex >= global.length) {
					stack.pop();
					Logger.error("Globalフラグのインデックス範囲を超えています。");
					break;
				}
				Variant popped = stack.pop();
				if (popped.type != ValueType.TYPE_INT) {
					Logger.error("スタックに積まれているデータが数値ではありませんでした。グローバルフラグに格納することができません");
					break;
				}
				global[varIndex] = popped.intValue;
				break;
			}
			break;
		
        /******************************/
		case OP_STRPOS:
			// Searches for the third popped string inside the second, starting at the fourth
			// popped value, and stores the index, or -1 if it is absent, into the integer variable
			// named first.
			int strVar = stack.pop().intValue;
			String target = stack.pop().stringValue;
			String src = stack.pop().stringValue;
			int defauldInsex = stack.pop().intValue;
			intVars[strVar] = target.indexOf(src, defauldInsex);
			break;
        case OP_STRLEN:
			int strLenVar = stack.pop().intValue;
			String str = stack.pop().stringValue;
			intVars[strLenVar] = str.length();
			break;
        case OP_GET_SYSTEM_STRING:
			int sysMode = stack.pop().intValue;
			int strIndex = stack.pop().intValue;
			// Mode 0 copies SaveData's title and mode 1 its subtitle; any other mode, or an index
			// outside strVars, only logs.
			if (strIndex >= 0 && strIndex < strVars.length) {
				String sysTitle = SaveData.getInstance().getTitle();
				String sysSubTitle = SaveData.getInstance().getSubtitle();
				if (sysMode == 0) {
					strVars[strIndex] = new String(sysTitle);
				} else if (sysMode == 1) {
					strVars[strIndex] = new String(sysSubTitle);
				} else {
					Logger.error("GET_SYSTEM_STRINGの第１引数。システム文字列のインデックスが不正です[" + sysMode + "]");
				}
			} else {
				Logger.error("GET_SYSTEM_STRINGの第２引数。文字列変数のインデックスが範囲外です[" + strIndex + "]");
			}
			break;
			
		// Reached by ANIME_* and unknown opcodes. The name table below also lists handled opcodes,
		// but it only feeds the log line.
		default:
				StringBuilder msg = new StringBuilder("VirtualMachine::execScript : ");
				String opName = "";
				switch (op) {
				case OP_POP:opName = "POP";		break;
				case OP_IF:opName = "IF";		break;
				case OP_LMK:opName = "LMK";		break;
				case OP_ADD:opName = "Add(+)";	break;
				case OP_SUB:opName = "Sub(-)";	break;
				case OP_MUL:opName = "Mul(*)";	break;
				case OP_DIV:opName = "Div(/)";	break;
				case OP_MOD:opName = "Mod(%)";	break;
				case OP_AND:opName = "And(&)";	break;
				case OP_OR:opName = "Or(|)";	break;
				case OP_NOT:opName = "Not(!)";	break;
				case OP_EQ:opName = "EQ(==)";	break;
				case OP_NE:opName = "NEQ(!=)";	break;
				case OP_GE:opName = "LEQ(>=)";	break;
				case OP_LE:opName = "REQ(<=)";	break;
				case OP_GT:opName = "LCM(>)";	break;
				case OP_LT:opName = "RCM(<)";	break;
				case OP_LAND:opName = "LAND(&&)";break;
				case OP_LOR:opName = "LOR(||)";break;
				case OP_PUSH:opName = "PUSH";	break;
				case OP_SETSPEED:opName = "SPD";	break;
				case OP_TITLE:opName = "TITLE";	break;
				case OP_CHAPTER:opName = "CHAPTER";	break;
				case OP_PREFONT:opName = "PREFONT";	break;
				case OP_PRELOAD:opName = "PRELOAD";	break;
				case OP_FARCALL:opName = "FARCALL";	break;
				case OP_FARRETURN:opName = "FARRETURN";	break;
				case OP_WAITBGM:opName = "WAITBGM";	break;
				case OP_SYSJUMP:opName = "SYSJUMP";	break;
				case OP_JUMP:opName = "JUMP";	break;
				case OP_FARJUMP:opName = "FARJUMP";	break;
				case OP_WAIT:opName = "WAIT";	break;
				case OP_MSG:opName = "MSG";	break;
				case OP_MSGSTART:opName = "MSGSTART";	break;
				case OP_MSGWAITBUTTON:opName = "MSGWAITBUTTON";	break;
				case OP_MSGCLEAR:opName = "MSGCLEAR";	break;
				case OP_MSGCOLOR:opName = "MSGCOLOR";	break;
				case OP_MSGCLOSE:opName = "MSGCLOSE";	break;
				case OP_MSGSIZE:opName = "MSGSIZE";	break;
				case OP_MSGFRAMETYPE:opName = "MSGFRAMETYPE";	break;
				case OP_MSGSEL:opName = "MSGSEL";	break;
				case OP_CGLOAD:opName = "CGLOAD";	break;
				case OP_CGATTRIBUTE:opName = "CGATTRIBUTE";break;
				case OP_CGFADE:opName = "CGFADE";	break;
				case OP_CGDEL:opName = "CGDEL";	break;
				case OP_CGSCROLL:opName = "CGSCROLL";	break;
				case OP_BGMPLAY:opName = "BGMPLAY";	break;
				case OP_BGMSTOP:opName = "BGMSTOP";	break;
				case OP_BGMVOLUME:opName = "BGMVOLUME";	break;
				case OP_PCMPLAY:opName = "PCMPLAY";	break;
				case OP_PCMSTOP:opName = "PCMSTOP";	break;
				case OP_PCMVOLUME:opName = "PCMVOLUME";	break;
				case OP_WAITPCM:opName = "WAITPCM";	break;
				case OP_EF_SHAKE:opName = "EF_SHAKE";	break;
				case OP_VIBRATION:opName = "VIBRATION";	break;
				case OP_ACHIEVEMENT:opName = "ACHIEVEMENT";	break;
				case OP_MOVPLAY:opName = "MOVPLAY";	break;
				case OP_ANIME_CLEAR:opName = "ANIME_CLEAR";	break;
				case OP_ANIME_ADD:opName = "ANIME_ADD";	break;
				case OP_ANIME_START:opName = "ANIME_START";	break;
				case OP_ANIME_STOP:opName = "ANIME_STOP";	break;
				case OP_EVENT_MEMREAD:opName = "EVENT_MEMREAD";	break;
				case OP_EVENT_MEMWRITE:opName = "EVENT_MEMWRITE";	break;
				case OP_EVENT_EXEC:opName = "EVENT_EXEC";	break;
				case OP_STRPOS:opName = "STRPOS";	break;
				case OP_STRLEN:opName = "STRLEN";	break;
				default:
					opName = "不明";
					break;
				}
				Logger.error(msg.append(opName).append(" was not Processed.[(").append(Integer.toHexString(op & 0xff)).append(")]").toString());
				Logger.error("stack size " + stack.count);
				// An unprocessed command (ANIME_* and unknown opcodes) still had its arguments
				// pushed. Every statement leaves the stack empty, so they are dropped here;
				// otherwise they would pile up under the next command's arguments.
				for (int i = 0; i < stack.count; i++) {
					stack.pool[i].clear();
				}
				stack.count = 0;
			break;
        }
        return passed;
	}
	
	/**
	 * Walks a save record without changing any state: skips the size and index, reads past the
	 * header and frames in dry-run mode, then reads the first 82 integer variables and returns the
	 * last one, which is the saved intVars[81]. Null data or a read failure returns
	 * Integer.MAX_VALUE.
	 */
	protected final int readVersion(byte[] saveData, int offset) {
		int readBytes = 0;
		if (saveData != null) {
			ByteArrayInputStream bais = new ByteArrayInputStream(saveData, offset, saveData.length - offset);
			DataInputStream dis = new DataInputStream(bais);
			try {
				dis.readInt();
				dis.readInt();
				readHeader(dis, true);
				readScripts(dis, true);
				for (int i = 0; i < 82; i++) {
					readBytes = dis.readInt();
				}
			} catch (IOException e) {
				e.getStackTrace();
				readBytes = Integer.MAX_VALUE;
			}
		} else {
			readBytes = Integer.MAX_VALUE;
		}
		return readBytes;
	}
	
	/**
	 * Record layout: total size, index, current label, script.count, pc, frame count, each frame's
	 * label, count and pc, all 5120 ints, then string variables 1000 through 1002 for version 1 or
	 * lower, or 1000 through 1004 otherwise. With null data only the size is computed.
	 */
	public final int saveState(int index, int version, byte[] saveData, int offset) {
		int writeBytes;
		if (version <= 1) {
			writeBytes = 20992;
		} else {
			writeBytes = 21760;
		}
		// The size is rounded up to a multiple of 256: 20992 + 2324 = 23316 becomes 23552, and
		// 21760 + 2324 = 24084 becomes 24320.
		writeBytes += 2324;
		writeBytes = (writeBytes + 0xff) & ~0xff;//256の倍数に調整
		
		if (saveData != null) {
			// Writes go directly into saveData starting at offset, through the shared stream.
			saveBuffer.setBuffer(saveData, offset);
			DataOutputStream dos = saveStream;
			try {
				dos.writeInt(writeBytes);
				dos.writeInt(index);
				// Null labels and null strings are written as empty strings; loadState turns empty
				// strings back into null.
				dos.writeUTF((script.label == null) ? "" : script.label);
				dos.writeInt(script.count);
				dos.writeInt(this.pc);
				int ri = commands.top;
				dos.writeInt(ri);
				for (int i = 0; i < ri; i++) {
					String rs = commands.pool[i].data.label;
					int rc = commands.pool[i].data.count;
					int rp = commands.pool[i].state;
					dos.writeUTF((rs == null) ? "" : rs);
					dos.writeInt(rc);
					dos.writeInt(rp);
				}
				for (int i = 0; i < 5120; i++) {
					dos.writeInt(intVars[i]);
				}
				int max = 1000 + ((version <= 1) ? 2 : 4);
				for(int i = 1000; i <= max; i++) {
					dos.writeUTF((strVars[i] == null) ? "" : strVars[i]);
				}
				
			} catch (IOException e) {
				// Any write error reports size 0 instead of the computed size.
				writeBytes = 0;
			}
		}
		return writeBytes;
	}
	
	/**
	 * Restores a record written by saveState. It reads the header and frames into the scripts
	 * pool, the integers and strings into the variables, then reloads every script from the cache
	 * or from FileLoader to rebuild the call stack. Returns false if a script cannot be loaded,
	 * the final pc is out of range, or the read fails.
	 */
	protected final boolean loadState(int version, byte[] data, int offset) {
		boolean ret = true;
		scripts.clear();
		SlotPool sp = scripts;
		ByteArrayInputStream bais = new ByteArrayInputStream(data, offset, data.length - offset);
		DataInputStream dis = new DataInputStream(bais);
		try {
			dis.readInt();
			// idx is the value saved as index; it later picks the resume point through findMarker,
			// while the saved pc is used only for suspended frames.
			int idx = dis.readInt();
			readHeader(dis, false);
			readScripts(dis, false);
			for (int i = 0; i < 5120; i++) {
				intVars[i] = dis.readInt();
			}
			
			final int max = 1000 + ((version <= 1) ? 2 : 4);
			for (int i = 1000; i <= max; i++) {
				try {
					// A string that cannot be read leaves just that slot null, and the loop
					// continues with the next index.
					strVars[i] = dis.readUTF();
					if (strVars[i].length() <= 0) {
						strVars[i] = null;
					}
				} catch (IOException e) {
					strVars[i] = null;
				}
			}
			
			// Start from nothing: unload the current script and drop the existing frames, so the
			// rebuild takes fresh locks.
			loadScript(null, 0, null);
			runCommands();
			int count = sp.index;
			for (int i = 0; i < count; i++) {
				TextEntry s = sp.slots[i];
				CacheEntry ce = scriptCache.get(s.text);
				byte[] script;
				if (ce != null) {
					script = ce.data;
				} else {
					script = FileLoader.loadBytes(s.text);
				}
				if (script == null) {
					Logger.error("Load Script FAILED[" + s.text + "]");
					ret = false;
					break;
				}
				// The first frame is loaded directly, and each later one goes through resumeLoad,
				// which pushes the previous script together with the pc set at the end of the last
				// pass. That is why pc = s.end must come after the load.
				if (i == 0) {
					loadScript(s.text, script.length, script);
				} else {
					resumeLoad(s.text, script.length, script, 0);
				}
				
				// A changed script.count only logs a message; the restore carries on with the
				// mismatched script.
				if (this.script.count != s.start) {
					Logger.error("セーブ時点のスクリプトと、現在のスクリプトが異なっています[" + s.text + "]");
				}
				pc = s.end;
			}

			// The header entry is the script that was running, so it is loaded last and ends up on
			// top.
			TextEntry s = sp.current;
			
			CacheEntry ce = scriptCache.get(s.text);
			byte[] script;
			if (ce != null) {
				script = ce.data;
			} else {
				script = FileLoader.loadBytes(s.text);
			}
			if (script == null) {
				Logger.error("Load Script FAILED[" + s.text + "]");
				ret = false;
			} else {
				// With no frames it is loaded directly; otherwise resumeLoad pushes the last frame
				// first.
				if (sp.index <= 0) {
					loadScript(s.text, script.length, script);
				} else {
					resumeLoad(s.text, script.length, script, 0);
				}
				// pc is set to the instruction after the position findMarker gives for idx; a
				// position outside the script is treated as a damaged save.
				pc = this.script.nextIndex(this.script.findMarker(idx));
				if (!this.script.isInRange(pc)) {
					Logger.error("セーブデータが破損している可能性があります。");
					ret = false;
				}
			}
			sp.clear();
			return ret;
		} catch (IOException e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Reads the current script's label, count and pc; unless dryrun is set, they go into
	 * scripts.current as text, start and end.
	 */
	private void readHeader(DataInputStream dis, boolean dryrun) throws IOException {
		if (dis != null) {
			String label = dis.readUTF();
			int count = dis.readInt();
			int size = dis.readInt();
			if (!dryrun) {
				TextEntry s = scripts.current;
				s.text = label;
				s.start = count;
				s.end = size;
			}
		}
	}
	
	/**
	 * Reads the frame count and then each frame's label, count and pc in saveState's order; dryrun
	 * only consumes them. Otherwise they fill scripts.slots from 0, and the count becomes
	 * scripts.index.
	 */
	private void readScripts(DataInputStream dis, boolean dryrun) throws IOException {
		if (dis != null) {
			int scriptCount = dis.readInt();
			if (dryrun) {
				for (int i = 0; i < scriptCount; i++) {
					dis.readUTF();
					dis.readInt();
					dis.readInt();
				}
			} else {
				scripts.index = scriptCount;
				for (int i = 0; i < scriptCount; i++) {
					String fileName = dis.readUTF();
					int count = dis.readInt();
					int size = dis.readInt();
					TextEntry s = scripts.slots[i];
					s.text = fileName;
					s.start = count;
					s.end = size;
				}
			}
		}
	}
	
	//////////////////////////
	// PUSH / POP operand type
	//////////////////////////
	static final byte TYPE_INTCONST   = 1;
	/**
	 * Operand types: the PUSH type byte and the type that POP takes from the stack both use these
	 * codes.
	 */
	static final byte TYPE_STRCONST   = 2;
	static final byte TYPE_INTVAR     = 3;
	static final byte TYPE_STRVAR     = 4;
	static final byte TYPE_GLOBALVAR  = 5;
	
	//////////////////////////
	// System Bytecode
	//////////////////////////
	static final byte OP_ADD   = (byte)0xB0;// '+'
	/**
	 * Binary operators share one branch in step, which evaluates ints directly and strings through
	 * evalStringOp; OP_NOT is the only unary one.
	 */
	static final byte OP_SUB   = (byte)0xB1;// '-'
	static final byte OP_MUL   = (byte)0xB2;// '*'
	static final byte OP_DIV   = (byte)0xB3;// '/'
	static final byte OP_MOD   = (byte)0xB4;// '%'
	static final byte OP_AND   = (byte)0xB5;// '&'
	static final byte OP_OR    = (byte)0xB6;// '|'
	static final byte OP_NOT   = (byte)0xB7;// '!'
	static final byte OP_EQ    = (byte)0xB8;// '=='
	static final byte OP_NE    = (byte)0xB9;// '!='
	static final byte OP_GE    = (byte)0xBA;// '>='
	static final byte OP_LE    = (byte)0xBB;// '<='
	static final byte OP_GT    = (byte)0xBC;// '>'
	static final byte OP_LT    = (byte)0xBD;// '<'
	static final byte OP_LAND  = (byte)0xBE;// '&&'
	static final byte OP_LOR   = (byte)0xBF;// '||'
	
	/**
	 * PUSH and SPD are the opcodes that read inline operands from the bytecode; every other
	 * command takes its arguments from the stack.
	 */
	static final byte OP_POP   = (byte)0xA2;// 'POP'
	static final byte OP_PUSH  = (byte)0xf0;// 'PUSH'
	static final byte OP_IF    = (byte)0xA3;// 'IF'
	static final byte OP_LMK   = (byte)0xA4;// 'LMK'
	static final byte OP_TITLE     = (byte)0x01;// 'TITLE'
	static final byte OP_CHAPTER   = (byte)0x02;// 'CHAPTER'
	static final byte OP_PREFONT   = (byte)0x07;// 'PREFONT'
	static final byte OP_PRELOAD   = (byte)0x08;// 'PRELOAD'
	static final byte OP_FARCALL   = (byte)0x09;// 'FARCALL'
	static final byte OP_SETSPEED  = (byte)0xf1;//'SPD'
	static final byte OP_FARRETURN = (byte)0x0a;// 'FARRETURN'
	static final byte OP_WAITBGM   = (byte)0x0b;// 'WAITBGM'
	static final byte OP_SYSJUMP   = (byte)0x0c;// 'SYSJUMP'
	static final byte OP_JUMP      = (byte)0x0d;// 'JUMP'
	static final byte OP_FARJUMP   = (byte)0x0e;// 'FARJUMP'
	static final byte OP_WAIT             = (byte)0x0f;// 'WAIT'
	static final byte OP_MSG              = (byte)0x10;// 'MSG'
	static final byte OP_MSGSTART         = (byte)0x11;// 'MSGSTART'
	static final byte OP_MSGWAITBUTTON    = (byte)0x12;// 'MSGWAITBUTTON'
	static final byte OP_MSGCLEAR         = (byte)0x14;// 'MSGCLEAR'
	static final byte OP_MSGCOLOR         = (byte)0x15;// 'MSGCOLOR'
	static final byte OP_MSGCLOSE         = (byte)0x16;// 'MSGCLOSE'
	static final byte OP_MSGSIZE        = (byte)0x17;// 'MSGSIZE'
	static final byte OP_MSGFRAMETYPE   = (byte)0x18;// 'MSGFRAMETYPE'
	static final byte OP_WAITHOOK       = (byte)0x19;
	static final byte OP_MSGSEL                    = (byte)0x1f;// 'MSGSEL'
	static final byte OP_CGLOAD                    = (byte)0x20;// 'CGLOAD'
	static final byte OP_CGATTRIBUTE            = (byte)0x21;// 'CGATTRIBUTE'
	static final byte OP_CGFADE			        = (byte)0x23;// 'CGFADE'
	static final byte OP_CGDEL                     = (byte)0x24;// 'CGDEL'
	static final byte OP_CGEFFECT               = (byte)0x25;
	static final byte OP_CGSCROLL               = (byte)0x26;// 'CGSCROLL'
	static final byte OP_BGMPLAY            = (byte)0x30;// 'BGMPLAY'
	static final byte OP_BGMSTOP            = (byte)0x31;// 'BGMSTOP'
	static final byte OP_BGMVOLUME     = (byte)0x32;// 'BGMVOLUME'
	static final byte OP_PCMPLAY                  = (byte)0x38;// 'PCMPLAY'
	static final byte OP_PCMSTOP                  = (byte)0x39;// 'PCMSTOP'
	static final byte OP_PCMVOLUME           = (byte)0x3a;// 'PCMVOLUME'
	static final byte OP_WAITPCM                = (byte)0x3b;// 'WAITPCM'
	static final byte OP_EF_SHAKE    = (byte)0x40;// 'EF_SHAKE'
	static final byte OP_VIBRATION   = (byte)0x41;// 'VIBRATION'
	static final byte OP_ACHIEVEMENT = (byte)0x42;// 'ACHIEVEMENT'
	static final byte OP_MOVPLAY        = (byte)0x44;// 'MOVPLAY'
	static final byte OP_ANIME_CLEAR    = (byte)0x45;// 'ANIME_CLEAR'
	static final byte OP_ANIME_ADD      = (byte)0x46;// 'ANIME_ADD'
	static final byte OP_ANIME_START    = (byte)0x47;// 'ANIME_START'
	static final byte OP_ANIME_STOP     = (byte)0x48;// 'ANIME_STOP'
	static final byte OP_EVENT_MEMREAD  = (byte)0x49;// 'EVENT_MEMREAD'
	static final byte OP_EVENT_MEMWRITE = (byte)0x4a;// 'EVENT_MEMWRITE'
	static final byte OP_EVENT_EXEC     = (byte)0x4b;// 'EVENT_EXEC'
	static final byte OP_STRPOS         = (byte)0x50;// 'STRPOS'
	static final byte OP_STRLEN         = (byte)0x51;// 'STRLEN'
	static final byte OP_GET_SYSTEM_STRING = (byte)0x52;// 'GET_SYSTEM_STRING'
	
	static final byte OP_DEBUGPRINT             = (byte)0xe0;// 'DebugPrint'

	/**
	 * The default hooks return true, so step treats each command as done and keeps going; a false
	 * result is passed back as step's return value.
	 */
	boolean setSpeed(int speed) {
		return true;
	}
	boolean setTitle(String title) {
		return true;
	}
	/**
	 * フォントファイルを設定します。
	 * @param file フォントファイル名を指定します。
	 * @return 成功すれば true を返します。
	 */
	boolean setFont(String file) {
		return true;
	}
	boolean farCall(String file, int position) {
		return true;
	}
	boolean farReturn() {
		return true;
	}
	boolean waitBgm() {
		return true;
	}
	boolean waitHook() {
		return true;
	}
	boolean farJump(String file, int position) {
		return true;
	}
	boolean wait(int time, int type) {
		return true;
	}
	/**
	 * step passes the append flag, the absolute end position, the name text and the message text
	 * in this order, whatever the parameter names say.
	 */
	boolean showMessage(int flag, int offset, String file, String name) {
		return true;
	}
	boolean msgStart() {
		return true;
	}
	boolean msgWaitButton() {
		return true;
	}
	boolean msgClose() {
		return true;
	}
	boolean msgSize(int size) {
		return true;
	}
	boolean msgClear(int mode) {
		return true;
	}
	boolean msgFrameType(int type) {
		return true;
	}
	boolean showSelection(int timeOut, int selectionCount, int[] ipos, String[] option) {
		return true;
	}
	boolean cgDelete(int no) {
		return true;
	}
	boolean cgFade(int no, int time) {
		return true;
	}
	boolean loadCg(int no, String file) {
		return true;
	}
	/**
	 * step passes cg, seid, time, zoom, x and y in this order and ignores the result.
	 */
	boolean cgScroll(int no, int seid, int loop, int loopoffset, int x, int y) {
		return true;
	}
	boolean setCgAttribute(int no, int attr, int value) {
		return true;
	}
	boolean playBgm(String file) {
		return true;
	}
	boolean stopBgm(int time) {
		return true;
	}
	/**
	 * step passes the PCM number, the file and the time in this order.
	 */
	boolean playPcm(int channel, String file, int seNumber) {
		return true;
	}
	/**
	 * step passes the PCM id and then the time.
	 */
	boolean stopPcm(int pcmNumber, int pcmChannel) {
		return true;
	}
	boolean waitPcm(int channel, int type) {
		return true;
	}
	/**
	 * step passes the mode, amount and time in this order, whatever the parameter names say.
	 */
	boolean shakeEffect(int time, int intervalTime, int mode) {
		return true;
	}
	boolean vibrate(int time) {
		return true;
	}
	boolean memRead(int event, int address, int size) {
		return true;
	}
	/**
	 * step passes the popped size as the third argument.
	 */
	boolean memWrite(int event, int address, int value) {
		return true;
	}
	boolean eventExec(int event, int param) {
		return true;
	}
	/**
	 * step passes cg, seid, time, zoom, x and y in this order.
	 */
	boolean cgEffect(int f, int x, int y, int end, int opt1, int opt2) {
		return true;
	}
	/**
	 * Clears the static cache, which is shared by every instance, and swallows anything thrown by
	 * the superclass finalize.
	 */
	@Override
	protected void finalize() {
		scriptCache.clear();
		try {
			super.finalize();
		} catch (Throwable e) {
		}
	}
}

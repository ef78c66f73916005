/*
 * Keeps an in-memory index of numbered save slots plus one suspend slot, and maps each slot index
 * to three files under the app's local files path: a data file, a header file and a thumbnail.
 * scanSlots rebuilds the index from the header files and records the slot with the newest header
 * time. writeSlot writes the header and data files, moves the temporary thumbnail into place and
 * updates the cached entry, while loadSlot reads any slot's files into the shared suspendSlot and
 * sets the dirty flag. The static lock guards list additions and index lookups, and volatile flags
 * carry the active, paused and dirty state between threads. Background image and data workers are
 * created once, gated by workersLocked, and torn down by shutdownWorkers.
 */
package jp.co.sellenix.advsys.backup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import jp.co.sellenix.advsys.AdvMachine;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.c.PathSanitizer;
import jp.co.sellenix.androidlib.screen.ScreenBase;
import jp.co.sellenix.androidlib.util.Logger;

public final class SaveDataManager {
	/**
	 * Upper bound on slot indexes: datPath returns null above it, while scans and deleteAllSlots
	 * stop below it, so index maxSlots itself gets a path but is never scanned or deleted.
	 */
	public static int maxSlots = 99;
	private static Object lock = new Object();
	/**
	 * Cached headers in index order; position i holds index i because scanSlots appends from 0
	 * upward and writeSlot appends only when the index equals the current size.
	 */
	private static List slots = null;
	/**
	 * Index of the slot with the newest header time, or -1 until a scan or a save sets it.
	 */
	private static int latestIndex = -1;
	/**
	 * Fixed slot with index -1 that loadSlot fills for every index; getSuspendSlot treats it as
	 * usable only while loaded is true and data is non-null.
	 */
	private static SaveSlot suspendSlot = null;
	/**
	 * Data-file buffer kept across loads; the array handed to suspendSlot.data is this same
	 * object, so the next load of a same-sized file overwrites it.
	 */
	private static byte[] dataBuffer = null;
	private static volatile boolean active = false;
	private static volatile boolean paused = false;
	private static volatile boolean dirty = false;
	public static volatile boolean requestPending = false;
	private static String tempPathA = new String();
	private static String tempPathB = new String();
	private static String tempPathC = new String();
	public static BackupRestoreTask imageWorker = null;
	public static BackupTask dataWorker = null;
	public static boolean workersLocked = false;
	public static boolean thumbnailsEnabled = false;
	public static ZipWriteTask dataListener = null;
	public static ZipReadTask imageListener = null;
	
	static {
		// The synchronized list makes single calls such as size safe; getSlot still takes the lock
		// because its bounds check and get must happen together.
		slots = Collections.synchronizedList(new ArrayList());
		suspendSlot = new SaveSlot(-1);
	}
	
	public SaveDataManager() {
	}

	public static SaveSlot getSlot(int index){
		synchronized (lock){
			SaveSlot saveSlot = null;
			
			if(index >= 0 && index < slots.size()){
				saveSlot = (SaveSlot) slots.get(index);
			}
			
			return saveSlot;
		}
	}
	
	
	public static void start(){
		active = true;
	}
	
	public static void setImageListener(ZipReadTask listener){
		if (listener != null) {
			imageListener = listener;
		}
	}

	public static void setDataListener(ZipWriteTask listener){
		if (listener != null) {
			dataListener = listener;
		}
	}
	
	/**
	 * Each worker is created only when none exists, so listeners set after the first call reach
	 * the workers only after shutdownWorkers has nulled them.
	 */
	public static void setImageListener(ScreenBase view) {
		if (imageWorker == null) {
			imageWorker = new BackupRestoreTask(view, thumbnailsEnabled);
			imageWorker.setReader(imageListener);
			imageWorker.startDefault();
		}
		if (dataWorker == null) {
			dataWorker = new BackupTask(view);
			dataWorker.start(dataListener);
			dataWorker.startDefault();
		}		
	}
	
	/**
	 * Accepts indexes up to slots.size(): an existing index is overwritten, index == size appends
	 * a cache entry, and larger ones fail; with 3 cached slots, index 3 appends and index 4
	 * returns false. Index -1 writes the suspend files but touches neither the cache nor
	 * latestIndex.
	 */
	public static boolean writeSlot(int index, SaveSlot slot){
		boolean result = true;
		boolean newSlot = true;
		
		if(slot == null){
			result = false;
		}else if(index > slots.size()){
			result = false;
		}else {
			if(index >= slots.size()){
				newSlot = true;
			}else {
				newSlot = false;
			}
			
			String pngPath = pngPath(index);
			String hdrPath = hdrPath(index);
			String datPath = datPath(index);
			
			if (pngPath == null || hdrPath == null || datPath == null) {
				String logMsg = "セーブデータへのパスが取得できませんでした。不正なインデックスが指定された可能性があります。[index:" + index + "]";
				Logger.error(logMsg);
				return false;
			}

			// ここまでの処理でスクリプトが保存したサムネイルをサムネイル専用のファイルに移す
			File fThumbTemp = new File(AppState.localFilesPath, "thumbTemp.png");
			File fPNG = new File(pngPath);
			
			// The old thumbnail is removed first, so a save without a new temporary thumbnail
			// leaves no stale image for this index.
			fPNG.delete();
			
			if(fThumbTemp.exists()){
				
				// renameTo moves rather than copies, so the temporary thumbnail is consumed and
				// each later save needs a new one.
				fThumbTemp.renameTo(fPNG);
				if (AppState.debugMode) {
					// メモリーカードにもサムネイル画像をコピーする
					String title;
					title = PathSanitizer.join(AppState.sdDataPath, String.format("savedata%04d.dat.png", index));
					FileInputStream is = null;
					FileOutputStream os = null;
					FileChannel fcSrc = null;
					FileChannel fcDst = null;
					try {
						is = new FileInputStream(fPNG.getAbsoluteFile());
						os = new FileOutputStream(title);
						fcSrc = is.getChannel();
						fcDst = os.getChannel();
						// Copies the whole file from position 0 in a single channel transfer.
						fcSrc.transferTo(0, fcSrc.size(), fcDst);
						Logger.debug("サムネイルをSDにも保存しました[" + title + "]");
					} catch (IOException e) {
						// コピーに失敗してもセーブ処理は続ける
					} finally {
						try {
							if (fcSrc != null) {
								fcSrc.close();
							}
							if (fcDst != null) {
								fcDst.close();
							}
							if (os != null) {
								os.close();
							}
							if (is != null) {
								is.close();
							}
						} catch (IOException e) {
						}
					}
				}
			}else {
				if (AppState.debugMode) {
					Logger.info("サムネイル画像がテンポラリに保存されていない[" + fThumbTemp.getAbsolutePath() + "]");
				}
			}
			
			FileOutputStream osHDR = null;
			try {
				osHDR = new FileOutputStream(hdrPath, false);
				// writeTo reports failure through its return value, which is ANDed into result.
				result &= slot.writeTo(osHDR);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				result = false;
			} finally {
				if(osHDR != null){
					try {
						osHDR.flush();
						osHDR.close();
						osHDR = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			FileOutputStream osDAT = null;
			try {
				osDAT = new FileOutputStream(datPath, false);
				// Null data still leaves an empty, truncated data file and counts as success.
				if (slot.data != null) {
					osDAT.write(slot.data);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				result = false;
			} catch (IOException e) {
			    e.printStackTrace();
			    result = false;
			} finally {
				if(osDAT != null){
					try {
						osDAT.flush();
						osDAT.close();
						osDAT = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			File fHdr = new File(hdrPath);
			File fDat = new File(datPath);
			// Any failure removes both files and empties the cached entry, so a half-written slot
			// is not shown as valid.
			if (result == false) {
				fHdr.delete();
				fDat.delete();
				SaveSlot cachedSlot = getSlot(index);
				if (cachedSlot != null) {
					cachedSlot.clear();
				}
			} else {
				if (index >= 0){
					if(newSlot){
						synchronized (lock) {
							// Appending is only correct here because index equals the list size,
							// which keeps list positions aligned with indexes.
							slots.add(new SaveSlot(index));
						}
					}
	
					SaveSlot cachedSlot = getSlot(index);
					if (cachedSlot != null) {
						cachedSlot.copyFrom(slot);
						// The cached entry keeps header fields only; the data bytes are dropped
						// and loadSlot reads them from disk again.
						cachedSlot.data = null;
						cachedSlot.loaded = true;
						// Uses the header file's modification time, the same source scanSlots
						// uses, so latest-slot comparisons stay consistent.
						cachedSlot.date = new Date(fHdr.lastModified());
					}
					
					latestIndex = index;
					requestPending = false;
				}
			}
		}
		
		return result;
	}

	public static void stop(){
		active = false;
	}
	
	/**
	 * Clears suspendSlot first, so a failed load leaves it empty rather than mixed with an older
	 * load. Missing or unreadable paths return false before any file is opened; success sets dirty
	 * for callers polling isDirty.
	 */
	public static boolean loadSlot(int index) {
		boolean result = true;
		byte[] data = null;
		
		clearSuspendSlot();
		
		String hdrPath = hdrPath(index);
		String datPath = datPath(index);
		
		if (hdrPath == null || datPath == null) {
			return false;
		}
		
		File fHdr = new File(hdrPath);
		File fDat = new File(datPath);
		
		if(!fHdr.exists() || !fDat.exists()){
			//ファイルが存在しない
			return false;
		}
		
		// HDR File
		FileInputStream hdrInput = null;
	
		try {
		
			hdrInput = new FileInputStream(hdrPath);
			result &= suspendSlot.readFrom(hdrInput);
			suspendSlot.date = new Date(fHdr.lastModified());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			result = false;
		}finally{
			if(hdrInput != null){
				try {
					hdrInput.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		
		// DAT File
		FileInputStream datInput = null;
		
		try {
			datInput = new FileInputStream(datPath);

			// available() is used as the length of the whole data file.
			int length = datInput.available();
			// The buffer is reused between loads only when the size matches, so data.length always
			// equals the number of valid bytes.
			if(dataBuffer == null || length != dataBuffer.length){
				dataBuffer = new byte[length];
			}
			data = dataBuffer;
			
			if(data != null){
				int read = 0;
				int offset = 0;
						
				// read may return fewer bytes than asked, so the loop advances offset until the
				// requested length is consumed.
				while(length > 0){
						read = datInput.read(data, offset, length);
						length -= read;
						offset += read;
					}
			}
				
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			result = false;
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		}finally{
			if(datInput != null){
				try {
					datInput.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		
		// The slot is published only when both header and data reads succeeded.
		if(result == false || data == null){
			clearSuspendSlot();
		}else{
			suspendSlot.loaded = true;
			suspendSlot.data = data;
			dirty = true;
			requestPending = false;
		}
		
		return result;
	}
	
	/**
	 * For index 3 this gives localFilesPath + "savedata0003.dat.hdr"; it is null whenever datPath
	 * is null.
	 */
	static String hdrPath(int index){
		String hdrPath = datPath(index);
		if (hdrPath != null) {
			hdrPath = hdrPath + ".hdr";
		}
		return hdrPath;
	}

	public static boolean isActive(){
		return active;
	}

	/**
	 * Same derivation as hdrPath with ".png", e.g. "savedata0003.dat.png" for index 3.
	 */
	static String pngPath(int index){
		String pngPath = datPath(index);
		if (pngPath != null) {
			pngPath = pngPath + ".png";
		}
		return pngPath;
	}
	
	public static void pause(){
		paused = true;
	}

	// index が -1 のときは中断セーブ用のファイル
	static String datPath(int index) {
		// Indexes below -1 also end up null, since neither branch below matches them.
		if(index > maxSlots){
			return null;
		}
		
		String result = null;
		if(index >= 0){
			// Plain concatenation, so localFilesPath must end with a separator for the file to
			// land inside that directory.
			result = AppState.localFilesPath
					+ String.format("savedata%04d.dat", index);
		}else if(index == -1){
			result = AppState.localFilesPath
					+ "savedata_suspend.dat";
		}
		
		return result;
	}
	
	public static void resume(){
		paused = false;
	}
	
	public static boolean isPaused(){
		return paused;
	}	
	
	/**
	 * A count of zero or less scans until the first missing header; a positive count scans
	 * min(count, maxSlots) indexes and adds an empty slot for each missing file. With headers at 0
	 * and 2, count 0 caches one slot and count 99 caches 99. A header read returning false ends
	 * the scan after that slot is added.
	 */
	private static boolean scanSlots(int count){
		
		boolean result = true;


		latestIndex = -1;
		slots.clear();

		int index = 0;
		Date latestDate = null;
		while(result == true && index < maxSlots && (count <= 0 || index < count)){
			String hdrPath = hdrPath(index);
			
			File fHDR = new File(hdrPath);
			
			SaveSlot slot = new SaveSlot(index);

			if (fHDR.exists() && fHDR.isFile()) {
			
				FileInputStream hdrInput = null;
			
				try {
					hdrInput = new FileInputStream(hdrPath);

					result &= slot.readFrom(hdrInput);
					hdrInput.close();
					hdrInput = null;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if(hdrInput != null){
						try {
							hdrInput.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				// The date is set even when readFrom failed, so that slot can still become the
				// latest.
				slot.date = new Date(fHDR.lastModified());
			} else if (count <= 0) {
				break;
			}
			
			// Only a strictly later date wins, so equal times keep the lower index.
			if(slot.date != null && 
					(latestDate == null || latestDate.before(slot.date) == true)){
				latestDate = slot.date;
				latestIndex = index;
			}
			
			
			synchronized (lock) {
				slots.add(slot);
			}
			index++;
		}
		
		
		
		// When slots exist but none has a date, for example a positive-count scan with no header
		// files, slot 0 is reported as latest.
		if(slotCount() > 0 && latestIndex < 0){
			latestIndex = 0;
		}
		
		if (AppState.debugMode) {
			Logger.info(
					"最新のセーブデータのインデックスは「" + latestIndex + "」です");
		}
		return result;
	}
	
	public static boolean saveSuspendData(){
		
		boolean result;
		// Taking the state snapshot and writing it both run under AdvMachine.stateLock.
		synchronized (AdvMachine.stateLock) {

			SaveSlot slot = AdvMachine.getTypeOrdinals();
			if(slot == null){
				Logger.info("恐らく、アドベンチャーシーンは終了しているので、セーブデータが取得できませんでした。中断セーブは行いません");
				// A null snapshot is treated as nothing to save and reported as success.
				return true;
			}
			
			result = writeSlot(-1, slot);

			// Success also requires the suspend data file to exist afterward.
			result &= hasSuspendData();
		}

		if (AppState.debugMode) {
			Logger.error("中断セーブデータ作成に" + (result ? "成功" : "失敗") + "しました");
		}
		
		return result;
	}
	
	/**
	 * Deletes only the data file, which is the file hasSuspendData checks; always returns true.
	 */
	public static boolean deleteSuspendData() {
		String datPath = datPath(-1);
		File fDat = new File(datPath);
		fDat.delete();
		Logger.info("deleteSusupendSaveData:中断データ削除");

		return true;
	}
	
	public static boolean loadSuspendData(){
		if(hasSuspendData() == false){
			return false;
		}
		
		boolean result;
		
		result = SaveDataManager.loadSlot(-1);
		
		return result;
	}

	public static boolean hasSuspendData(){
		String datPath = datPath(-1);
		File fDat = new File(datPath);
		if (fDat.exists()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Deletes files only; the cached slots, latestIndex and the suspend files are left as they
	 * are.
	 */
	public static void deleteAllSlots(){
		for (int index = 0; index < maxSlots; ++index) {
			String pngPath = pngPath(index);
			String hdrPath = hdrPath(index);
			String datPath = datPath(index);
			
			File[] file = new File[3];
			file[0] = new File(pngPath);
			file[1] = new File(hdrPath);
			file[2] = new File(datPath);
			
			for (int i = 0; i < 3; i++) {
				if (file[i].exists()) {
					file[i].delete();
					Logger.debug("[" + index + "]DeleteFile:" + file[i].getPath());
				}
			}			
		}

	}
	
	public static boolean scanAllSlots(){
		return scanSlots(maxSlots);
	}
	
	public static int latestSlot() {
		return (slotCount() > 0) ? latestIndex : -1;
	}

	public static int slotCount() {
		return slots.size();
	}
	
	public static void clearDirty(){
		dirty = false;
	}
	
	public static boolean isDirty(){
		return dirty;
	}
	
	/**
	 * Locks the workers only when getSuspendSlot returns a loaded suspend slot with data, and
	 * reports whether that was the case.
	 */
	public static boolean lockIfSuspendLoaded(){
		boolean result = true;
		
		SaveSlot slot = getSuspendSlot();

		if(slot == null){
			result = false;
		}else{
			workersLocked = true;
		}
		
		return result;
	}
	
	public static SaveSlot getSuspendSlot(){
		SaveSlot slot = null;
		
		if(suspendSlot != null && suspendSlot.loaded && suspendSlot.data != null){
			slot = suspendSlot;
		}
		
		return slot;
	}
	
	public static void clearSuspendSlot(){
		if(suspendSlot != null){
			suspendSlot.clear();
		}
	}
	
	/**
	 * Returns false when there is no worker, the workers are locked or BackupTask already reports
	 * running; otherwise sets the static BackupTask.running flag and returns true.
	 */
	public static boolean stopDataWorker(){
		boolean result = true;
		
		if(dataWorker == null || workersLocked == true 
				|| BackupTask.isRunning() == true){
			result = false;
		}else{
			BackupTask.running = true;
		}
		
		return result;
	}

	/**
	 * Returns false when there is no worker, the workers are locked or a request is already
	 * pending; otherwise resets succeeded, sets requested and returns true.
	 */
	public static boolean stopImageWorker(){
		boolean result = true;
		
		if(imageWorker == null || workersLocked == true 
				|| BackupRestoreTask.isRequested() == true){
			result = false;
		}else{
			BackupRestoreTask.succeeded = false;
			BackupRestoreTask.requested = true;
		}
		
		return result;
	}
	
	public static boolean isImageWorkerBusy(){
		// With no image worker this is false; otherwise it returns
		// BackupRestoreTask.isSucceeded().
		return (imageWorker != null) ? BackupRestoreTask.isSucceeded() : false;
	}
	
	public static void lockWorkers(){
		workersLocked = true;
	}
	
	public static void unlockWorkers(){
		workersLocked = false;
	}
	
	/**
	 * Both workers are told to stop before either is waited on, so they wind down together. It
	 * then spins with Thread.yield until each reports not started, and nulls both references so
	 * setImageListener(ScreenBase) can create new ones.
	 */
	public static void shutdownWorkers(){
		if (imageWorker != null && imageWorker.isStarted()) {
			imageWorker.stop();
		}
		if (dataWorker != null && dataWorker.isStarted()) {
			dataWorker.stop();
		}
		if (imageWorker != null) {
			while (imageWorker.isStarted()) {
				Thread.yield();
			}
		}
		if (dataWorker != null) {
			while (dataWorker.isStarted()) {
				Thread.yield();
			}
		}
		imageWorker = null;
		dataWorker = null;
	}

}

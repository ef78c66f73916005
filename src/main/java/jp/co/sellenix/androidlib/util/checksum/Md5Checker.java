/*
 * Verifies a list of files against expected MD5 values on a worker thread, and keeps a marker file
 * on disk while a check is unfinished or has failed. Entries are added with addFile2 before the
 * thread starts. doWork then sums the sizes of existing files and hashes each file in turn with a
 * reused Md5Thread. It marks each FileEntry and deletes files whose hash differs. totalSize and
 * elapsedSize are written by the worker and read by getProgressPercent from other threads. isAbend
 * reports whether the marker check_game_data_abend.dat exists in the app files directory.
 */
package jp.co.sellenix.androidlib.util.checksum;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.c.PathSanitizer;
import jp.co.sellenix.androidlib.util.Logger;
import jp.co.sellenix.androidlib.worker.WorkerThread;

/**
 * MD5ファイルチェックスレッド
 * 
 */
public final class Md5Checker extends WorkerThread {
	private Context context;
	private boolean abendCheck;

	private List<FileEntry> entries;
	private volatile long totalSize; 	// チェック対象の合計バイト数
	private volatile long elapsedSize;	// チェック済みのバイト数

	/**
	 * Chains through the private byte constructor to a checker with no context and abendCheck
	 * true. The byte argument only gives that constructor a distinct signature.
	 */
	public Md5Checker() {
		this((byte) 0);
	}

	private Md5Checker(final byte ignore) {
		this(null, true);
	}

	public Md5Checker(final Context context, final boolean isABEND) {
		super("Check MD5 thread");

		this.context = null;
		this.abendCheck = false;
		this.entries = null;
		this.totalSize = 0;
		this.elapsedSize = 0;

		this.context = context;
		this.abendCheck = isABEND;

		// Synchronized because entries are added on the caller's thread and read by the worker and
		// by progress pollers.
		this.entries = Collections.synchronizedList(new ArrayList<FileEntry>(16));
	} // constructor

	/**
	 * @param context
	 * @description ABENDファイルが残っていればtrue
	 * 
	 * @return
	 * 
	 */
	public final static boolean isAbend(final Context context) {
		String abendFilePath = PathSanitizer.join(getFilesDirPath(context),
				"check_game_data_abend.dat");
		boolean isABEND = new File(abendFilePath).exists();

		if (AppState.debugMode && isABEND) {
			Logger.error("isABEND()==true "
					+ "ファイル破損チェックが完了していなかったかデータが破損してる");
		} // if
		return isABEND;
	} // isAbend()

	/**
	 * @param context
	 * @description ABENDファイルを削除する
	 * 
	 */
	private final static void clearAbend(final Context context) {
		File del = new File(getFilesDirPath(context),
				"check_game_data_abend.dat");
		if (del.exists()) {
			del.delete();
		} // if
	} // clearAbend()

	/**
	 * @param context
	 * @description null 許容
	 * 
	 * @return
	 * 
	 */
	private final static String getFilesDirPath(final Context context) {
		// With no context, the path comes from AppState.localFilesPath. If canonicalization fails,
		// the initial value is returned.
		String filesPath = "";
		if (null == context) {
			filesPath = AppState.localFilesPath;
		} else {
			try {
				filesPath = context.getFilesDir().getCanonicalPath();
			} catch (IOException ex) {
				if (AppState.debugMode) {
					ex.printStackTrace();
				}
			} // try
		} // if
		return filesPath;
	} // getFilesDirPath()

	/**
	 * エントリー数を返す
	 * 
	 * @return
	 * 
	 */
	public final int getEntryCount() {
		return this.entries.size();
	}

	/**
	 * 設定されたエントリーを返す
	 * 
	 * @param index
	 * @return
	 * 
	 */
	public final FileEntry getEntry(final int index) {
		// An out-of-range index gives null instead of throwing.
		return ((index >= 0) && (index < this.getEntryCount()))
				? this.entries.get(index)
				: null;
	} // getEntry()

	/**
	 * このメソッドはスレッドが動いていない時に呼ぶこと
	 * 
	 * @param path
	 * @param checkMd5
	 * @return
	 */
	public final boolean addFile2(final String path, final String checkMd5) {
		boolean isSuccess = false;
		if ((null != path) && (null != checkMd5)) {
			// Adding is refused while running, because doWork reads the list by index against a
			// size taken before its loops.
			if (this.isRunning()) {
				Logger.error("ThreadCheckMD5::addFile() "
						+ "スレッドが起動中に、ファイルの情報を追加できません");
			} else {
				this.entries.add(new FileEntry(this, path, checkMd5));
				isSuccess = true;
			}
		}
		return isSuccess;
	} // addFile2()

	/**
	 * ファイルごとにMD5を計算して期待値と比較する
	 */
	@Override
	protected final void doWork() {
		int i;
		int j = 0;
		int len = 0;

		FileEntry entry = null;
		File file = null;

		/*
		 * ファイルの存否チェック
		 */
		boolean fileCheck = true;
		long nanoTimeBegin = System.nanoTime();

		// MD5チェック処理履歴 abend fileのセットアップ
		if (this.abendCheck) {
			// With abendCheck true, the marker is removed at start. Otherwise a one-byte marker is
			// written, and it is removed only once every entry passes, so a cancelled, interrupted
			// or failed run leaves it.
			clearAbend(this.context);
		} else {
			FileOutputStream stream = null;
			try {
				stream = new FileOutputStream(new File(getFilesDirPath(this.context),
						"check_game_data_abend.dat"));
				stream.write(0);
				stream.flush();
				stream.close();
			} catch (IOException ex) {
				if (null != stream) {
					try {
						stream.flush();
						stream.close();
					} catch (IOException ignore) {
					}
				}
			} catch (Throwable ex) {
				// Other throwables close the stream and are rethrown. IOException is swallowed, so
				// a failed marker write does not stop the check.
				if (null != stream) {
					try {
						stream.flush();
						stream.close();
					} catch (IOException ignore) {
					}
				}
				throw ex;
			}
		} // if

		// Reset so a rerun starts from zero. Files missing now add nothing to totalSize but are
		// still handed to the hasher below.
		this.totalSize = 0;
		this.elapsedSize = 0;

		len = this.entries.size();
		for (i = 0; i < len; i++) {
			entry = this.entries.get(i);
			// Cleared first, so an entry not reached after a stop reads as failed.
			entry.ok = false;

			file = new File(entry.path);
			if (!file.exists()) {
				Logger.error("ThradCheckMD5::execute() "
						+ "ファイルが存在しません[" + entry.path + "]");
				fileCheck = false;
			} else {
				this.totalSize += file.length();
			} // if
		} // for

		if (!fileCheck) {
			Logger.error("存在しないファイルが指定された可能性があります");
		} // if;

		// 中断されてたらファイルチェック、阻止
		if (this.isWorking()) {
			// MD5スレッドをセットアップ
			Md5Thread thrMD5 = null;
			// Hashing runs only while isWorking holds, so a stop requested during the size pass
			// skips it.
			String tmpResultMD5 = null;
			// Counts the bytes of files already finished. Adding the child's live count gives
			// elapsedSize.
			long progress = 0;
			try {
				thrMD5 = new Md5Thread();
				len = this.entries.size();

				for (j = 0; j < len; j++) {
					/*
					 * 子スレッド:中断していたら抜ける
					 */
					if (!this.isWorking()) {
						break;
					} // if

					/*
					 * ファイルの MD5チェック処理
					 */
					entry = this.entries.get(j);
					// One Md5Thread is reused: its path is set, then it is started, for each entry
					// in turn.
					thrMD5.setFilePath(entry.path);
					thrMD5.start();

					// 子のMD5スレッド 中断 or 完成待ち
					while (this.isWorking() && thrMD5.isRunning()) {
						// Busy-waits with yield, refreshing elapsedSize on each spin so
						// getProgressPercent sees progress within a file.
						Thread.yield();
						this.elapsedSize = thrMD5.getBytesHashed()
								+ progress;
					} // while;

					// *** 子のMD5スレッド終了処理 ***//
					if (thrMD5.isRunning()) {
						// チェックスレッドが完了してない... つまり本スレッドの中断
						Logger.debug("ThradCheckMD5::execute()"
								+ " : 中断");
						Logger.debug("thrMD5.stopRequest()");
						// A child still running means this thread was asked to stop. The hash is
						// cancelled and the loop is left, so later entries stay false.
						thrMD5.stopAndWait();
						Logger.debug("thrMD5.stopRequest() OK");
						break;
					}

					tmpResultMD5 = thrMD5.getResultHash();
					// A null hash counts as a pass. Only a computed hash that differs fails the
					// entry.
					if (null == tmpResultMD5) {
						// MD5が取得できなかった場合はファイルなしとみなし正常扱い
						entry.ok = true;
						Logger.debug("ファイルが存在しなかった可能性がありますが、MD5チェックとしては正常とします["
								+ entry.path + "]");
					} else {
						// Compared case-insensitively, so "AB12" matches "ab12".
						entry.ok = entry.expectedMd5.toUpperCase().equals(tmpResultMD5.toUpperCase());
						// break しないでファイルに破損があっても削除だけして進める
						if (!entry.ok) {
							Logger.error("ファイルが破損していたので削除します["
									+ entry.path + "]");
							File brokenfile = new File(entry.path);
							// Failed files are deleted and the loop continues, so every entry is
							// still checked.
							brokenfile.delete();
						} // if
					} // if;

					progress += thrMD5.getBytesHashed();
					this.elapsedSize = progress;

					if (AppState.debugMode) {
						Logger.debug("ThradCheckMD5::execute() : "
								+ "isOK = " + entry.ok + "["
								+ entry.path + "]");
					} // if
				} // for
			} finally {
				// エラー時も動作中のMD5スレッドは停止する
				if (null != thrMD5) {
					if (thrMD5.isRunning()) {
						thrMD5.stopAndWait();
					} // if
				} // if
				// The finally block stops the child even if hashing throws.
				System.gc();
			} // try

			// 中断されてたらファイルチェック自体、阻止
			if (this.isWorking()) {
				// 完了から丸め終了処理
				if (this.elapsedSize < this.totalSize) {
					Logger.error("処理終了したはずなのに elapsedSize < "
							+ "totalSize.... おかしい");
					// Clamped so a finished run never reports less than its total.
					this.elapsedSize = this.totalSize;
				}
				Logger.debug("ThreadCheckMD5 : "
						+ TimeUnit.NANOSECONDS.toMillis(System
								.nanoTime()
								- nanoTimeBegin)
						+ "ms : " + this.totalSize + "byte");

				// Both are set to 100, so getProgressPercent returns 100 whatever the byte counts
				// were.
				this.totalSize = 100;
				this.elapsedSize = 100;

				// The marker is cleared only when every entry passed. A failed run leaves it for
				// isAbend to find.
				if (this.allEntriesOk()) {
					// ABEND_FILE消去
					clearAbend(this.context);
					if (AppState.debugMode) {
						Logger.error("ファイル破損チェックは正常終了したのでABEND_FILEは消す"
								+ " isABEND() == "
								+ isAbend(this.context));
					} // if
				} else {
					// ABEND_FILEは残す
					if (AppState.debugMode) {
						Logger.error("ファイル破損チェックは終わったけど、"
								+ "ファイルに破損があるようなので、ABEND_FILEは消さない"
								+ " isABEND() == "
								+ isAbend(this.context));
					} // if
				} // if allEntriesOk
			} // if isWorking
		} // if isWorking
	} // doWork()

	/**
	 * @description 指定エントリーのチェック結果を返す
	 * 
	 * @param index
	 * @return
	 * 
	 */
	public final boolean isEntryOk(final int index) {
		boolean isOK = false;
		if ((index >= 0) && (index < this.getEntryCount())) {
			isOK = this.entries.get(index).ok;
		} else {
			Logger.error("ThreadCheckMD5::isOK() インデックスが範囲外です["
					+ index + "]");
		} // if
		return isOK;
	} // isEntryOk()

	/**
	 * 全エントリーが正常ならtrue
	 * 
	 * @return
	 * 
	 */
	public final boolean allEntriesOk() {
		boolean isOK = true;
		int len = this.getEntryCount();
		// Stops at the first failing entry. An empty list counts as all OK.
		for (int i = 0; (i < len) && isOK; i++) {
			isOK &= this.isEntryOk(i);
		} // for

		return isOK;
	} // allEntriesOk()

	/**
	 * プログレスダイアログ用の進捗(%)を返す
	 * 
	 * @return
	 * 
	 */
	public final int getProgressPercent() {
		// No entries give 100, and entries with zero total bytes give 0. Otherwise the result is
		// elapsed/total: 250 of 1000 bytes gives 25, and elapsed at or above total gives 100.
		int percent = 100;
		if (this.getEntryCount() > 0) {
			if (this.totalSize <= 0) {
				percent = 0;
			} else if (this.elapsedSize < this.totalSize) {
				percent = (int) ((float) this.elapsedSize / (float) this.totalSize * 100.00f);
			} // if
		} // if
		return percent;
	}
} // class

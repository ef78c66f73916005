/*
 * Manages content downloads driven by list files. It finds and parses list files, checks which
 * listed files already exist under a save path, and hands names and URLs to a DownloadTask or a
 * FileDownloader2 worker thread. The usual order is prepare, which resets state and picks the list
 * file name, then requestListFiles, requestFiles or startDownloadThread. readListFile fills
 * totalBytes, fileSizes, remainingBytes, parentDirBytes and urlList as side effects, and
 * requestFiles and hasDownloaded read those later. The static listFiles is shared by every
 * instance, so the methods that rebuild it empty it first; updateSpeed gathers throughput samples
 * that getAverageSpeed reduces to a trimmed mean.
 */
package jp.co.sellenix.androidlib.download;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.os.SystemClock;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.ResourceIds;
import jp.co.sellenix.androidlib.c.PathSanitizer;
import jp.co.sellenix.androidlib.util.Logger;

public final class FileDownloader
{
	// リストファイル用
	public static String downloadFileTag = "DOWNLOAD_FILE";

	// ダウンロードファイル一覧
	public static ArrayList listFiles = new ArrayList();

	// リストファイル保存ファイル名の接頭語
	public static String listFilePrefix = "list";

	// ダウンロード中かどうかのフラグ
	static boolean running = false;

	/**
	 * ダウンロード管理タスク (volatile: the worker thread polls it while the UI thread sets it)
	 */
	public volatile DownloadTask task = null;

	/**
	 * ワーカスレッド
	 */
	public FileDownloader2 worker = null;

	/**
	 * Created on the thread that constructs this object, so posted work runs on that thread's
	 * Looper.
	 */
	public Handler handler = new Handler();

	/**
	 * リストファイルのファイル名
	 */
	public String listFileName = "list";

	// リストファイル番号
	public int fileNumber = 0;

	// リスト全容量
	public long totalBytes = 0;

	// 親Dirの容量
	public long parentDirBytes = 0;

	// list ファイル 内で ファイルの容量の差が出ているものの合計
	public long remainingBytes = 0;

	// リストファイルが読み込まれたかどうか
	public boolean listLoaded = false;

	// 展開先のパス
	public String savePath = "";

	public String pendingName = "";

	// 最後に測定したバイト数
	public long lastBytes = 0;

	// 最後に測定した時間
	public long lastSampleTime = 0;

	// stats
	public ArrayList speedSamples = new ArrayList();
	/**
	 * Size of the sliding window in speedSamples; once it is full, updateSpeed drops the oldest
	 * sample before adding a new one.
	 */
	public final int maxSamples = 30;

	/**
	 * 上書きダウンロードフラグ
	 */
	private boolean forceDownload = false;

	/**
	 * 親アクティビティ
	 */
	Activity activity = null;

	/**
	 * ファイル保存先ディレクトリ
	 */
	private String filesDir = "";

	public boolean checked = false;

	/**
	 * これからダウンロードすべき全てのファイルの容量のリスト。 ※ リストファイルが読み込まれるまでは空
	 */
	public ArrayList fileSizes = new ArrayList();

	/**
	 * リストファイルに記述されているURLのリスト
	 */
	public UrlPool urlList = new UrlPool();

	/**
	 * このダウンローダーが読み込むべきサーバーのURLリスト
	 */
	public UrlPool serverUrls = new UrlPool();

	/**
	 * Keys that verifyChecksum passes to the billing provider; setChecksumKeys fills this with a
	 * copy of the array it is given.
	 */
	public String[] checksumKeys = null;

	/**
	 * 使用可能領域
	 */
	public long freeSpace;

	public FileDownloader(Activity activity)
	{
		this.activity = activity;
		try
		{
			// The canonical internal files directory gets a trailing separator, so readListFile
			// can build paths by plain concatenation of filesDir and a name; if getCanonicalPath
			// throws, filesDir stays empty.
			filesDir = activity.getFilesDir().getCanonicalPath();
			if (filesDir.length() > 0 && filesDir.charAt(filesDir.length() - 1) != File.separatorChar)
			{
				filesDir = new StringBuilder(filesDir).append(File.separatorChar).toString();
			}
		}
		catch (IOException e)
		{
		}
		// A snapshot taken at construction; prepare refreshes it.
		freeSpace = getAvailableSpace();
	}

	/**
	 * リストファイルの存在チェック
	 * 
	 * @param name
	 * @return
	 */
	private boolean isFileReadable(String name)
	{
		// Returns true only when the file under filesDir can be opened; the stream is closed at
		// once, because only the open matters.
		boolean ret = false;
		InputStream is = null;
		try
		{
			String filename = PathSanitizer.join(filesDir, name);
			is = new FileInputStream(filename);
			ret = true;
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();

			// ダウンロードファイルが無い場合は最初から落とす
			Logger.info("FileDownLoad::CheckListFile() " + filesDir + name + "が存在しませんリストファイルダウンロードへ移行します");

		}
		finally
		{
			try
			{
				if (is != null)
				{
					is.close();
				}
			}
			catch (IOException e)
			{
				// ignore
				e.printStackTrace();
			}
		}
		return ret;

	}

	/**
	 * Returns true only when external storage is mounted (read-only counts), savePath exists, and
	 * every entry names an existing regular file under savePath; a null or empty list logs an
	 * error and returns false.
	 */
	public static boolean checkFilesOnSd(ArrayList listFile, String savePath)
	{
		boolean f = false;
		if (listFile != null && listFile.size() > 0)
		{
			String state = Environment.getExternalStorageState();
			boolean mounted = Environment.MEDIA_MOUNTED.equals(state);
			boolean mountedReadOnly = Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);

			if (mounted || mountedReadOnly)
			{
				File spDir = new File(savePath);

				if (spDir != null && spDir.exists())
				{

					boolean hasFile = true;

					for (int i = 0; listFile.size() > i; i++)
					{
						File file;

						String path = ((String) listFile.get(i));
						// 「../」 が含まれていた場合はファイル位置を変える
						if (path.indexOf("../") >= 0)
						{
							// Entries containing "../" are mapped through
							// PathSanitizer.applicationPath first; a null result ends the check at
							// once with false, even when earlier entries were found.
							path = PathSanitizer.applicationPath(path);
							if (path == null)
							{
								return f;
							}
							file = new File(PathSanitizer.join(savePath, path));

							if (file == null || !file.exists() || file.isDirectory())
							{
								hasFile = false;

							}
						}
						else
						{
							file = new File(PathSanitizer.join(savePath, (String) listFile.get(i)));
							if (file != null && file.exists() && !file.isDirectory())
							{
								Logger.error("SD内ファイル確認 " + file.getAbsolutePath() + " ok !");
							}
							else
							{
								hasFile = false;
								Logger.error("SD内ファイル確認 " + file.getAbsolutePath() + "がありません");
							}
						}
					}
					f = hasFile;
				}
			}

		}
		else
		{
			Logger.error("FileDoweLoad::CheckSd() listファイルの形式がただしくありません");
		}

		return f;

	}

	/**
	 * リストファイルがすべて保存済みかどうか
	 * 
	 * @return
	 */
	final boolean listFilesExist()
	{
		// With slots, every non-empty slot file must exist in localFilesPath, directly or with
		// ".org" replaced by ".txt"; with no slots, only listFileName is checked.
		int count = AdvActivity.countSlots();
		if (count != 0)
		{
			for (int i = 0; i < count; i++)
			{
				String name = AdvActivity.getFileName(i);
				if (name == null || name.length() <= 0)
				{
					continue;
				}
				File file = new File(AppState.localFilesPath, name);
				if (!file.exists() || file.isDirectory())
				{
					// org ファイルの代わりに txt ファイルを確認
					name = name.replace(".org", ".txt");
					File txtFile = new File(AppState.localFilesPath, name);
					if (!txtFile.exists() || txtFile.isDirectory())
					{
						return false;
					}
				}
			}
		}
		else if (!new File(AppState.localFilesPath, listFileName).exists())
		{
			return false;
		}
		return true;
	}

	/**
	 * バイト数をメガバイト単位(切り上げ)に変換
	 * 
	 * @param bytes
	 * @return
	 */
	public static long toMegabytes(long bytes)
	{
		// Integer division drops the remainder before the 1 is added: 500000 bytes gives 0 + 1 =
		// 1, and 3145728 bytes gives 3 + 1 = 4.
		return (bytes != 0 ? bytes / 1048576 : 0) + 1;
	}

	/**
	 * 保存先取得
	 * 
	 * @return
	 */
	public static String getSaveDirectory()
	{
		try
		{
			PathSanitizer.join(Environment.getExternalStorageDirectory().getPath(),
					"Android/data/" + AppState.appContext.getPackageName());
		}
		catch (Exception e)
		{
			Logger.error("getCanonicalPath Exception::" + e);
		}
		return AppState.localFilesPath;
	}

	/**
	 * 未保存のリストファイルのダウンロードを開始
	 */
	final void requestListFiles()
	{
		// Any earlier task reference is dropped and replaced, and serverUrls is emptied, because
		// setServerUrls below only appends.
		if (task == null)
		{
			serverUrls.clear();
			task = new DownloadTask(activity, false);
		}
		else
		{
			task = null;
			System.gc();
			serverUrls.clear();
			task = new DownloadTask(activity, false);
		}
		if (task != null)
		{
			task.showListProgress();
			// Mode 0 and list mode make this task fetch list files rather than the content they
			// describe.
			task.setMode(0);
			task.setBasePath(getSaveDirectory());
			task.useListMode();
			setServerUrls();
			task.setListener(serverUrls);
			if (listFiles != null && listFiles.size() > 0)
			{
				listFiles.removeAll(listFiles);
			}
			// A resource name is queued only when neither it nor its ".org"→".txt" variant exists
			// locally, so list files already saved are not fetched again.
			int[] names = { ResourceIds.listFile1, ResourceIds.listFile2, ResourceIds.listFile3,
					ResourceIds.listFile4, ResourceIds.listFile5, ResourceIds.listFile6, ResourceIds.listFile7,
					ResourceIds.listFile8, ResourceIds.listFile9, ResourceIds.listFile10 };
			for (int i = 0; i < names.length; i++)
			{
				String name = ((String) AppState.appContext.getResources().getText(names[i])).trim();
				if (name == null || name.length() <= 0)
				{
					continue;
				}
				File file = new File(AppState.localFilesPath, name);
				if (!file.exists() || file.isDirectory())
				{
					String txtName = name.replace(".org", ".txt");
					File txtFile = new File(AppState.localFilesPath, txtName);
					if (!txtFile.exists() || txtFile.isDirectory())
					{
						listFiles.add(name);
						Logger.debug("ListFileDownloadRequest :: mListFile[" + i + "] =" + name);
					}
				}
			}
			// When every resource list file is present, listFileName is still requested, so the
			// task always gets at least one name.
			if (listFiles.size() <= 0)
			{
				listFiles.add(listFileName);
			}
			task.execute(new ArrayList[] { listFiles });
		}
	}

	/**
	 * 外部ストレージの空き容量を返す
	 */
	public static long getAvailableSpace()
	{
		// Free bytes are available blocks times block size: 1000 blocks of 4096 bytes give
		// 4096000.
		String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
		StatFs fs = new StatFs(baseDir);
		long bsize = fs.getBlockSize();
		long bcount = fs.getAvailableBlocks();
		return bcount * bsize;
	}

	/**
	 * リストファイルに記述されたファイルのダウンロードを開始
	 */
	final void requestFiles()
	{
		// The list file is parsed before the task is configured, because the parse fills
		// totalBytes, fileSizes and urlList, which the calls below pass on.
		ArrayList list = readListFile();
		if (task == null)
		{
			task = new DownloadTask(activity, false);
		}
		else
		{
			task = null;
			System.gc();
			task = new DownloadTask(activity, false);
		}
		// The speed baseline starts at the bytes the new task already reports, so the first
		// updateSpeed sample counts only new progress.
		lastBytes = task.getDownloaded();
		task.setListener(urlList);
		task.prepareSingle(fileNumber, listFileName, listLoaded);
		task.setTotalSize(totalBytes);
		task.setBasePath(savePath);
		task.setSizes(fileSizes);
		task.execute(new ArrayList[] { list });
	}

	/**
	 * ダウンロードサイズ表示用の文字列一覧を返す
	 * 
	 * @return
	 */
	static CharSequence[] getDownloadSizeLabels()
	{
		int[] labels = { ResourceIds.downloadLabel1, ResourceIds.downloadLabel2, ResourceIds.downloadLabel3,
				ResourceIds.downloadLabel4, ResourceIds.downloadLabel5, ResourceIds.downloadLabel6,
				ResourceIds.downloadLabel7, ResourceIds.downloadLabel8, ResourceIds.downloadLabel9,
				ResourceIds.downloadLabel10, ResourceIds.downloadLabel11 };
		if (labels.length <= 0)
		{
			return null;
		}
		// One label per slot, read from the label table by slot index; this relies on countSlots
		// being at most eleven, the table's length.
		CharSequence[] sequences = new CharSequence[AdvActivity.countSlots()];
		for (int i = 0; i < sequences.length; i++)
		{
			String label = ((String) AppState.appContext.getResources().getText(labels[i])).trim();
			if (label == null || label.length() <= 0)
			{
				// An empty resource leaves a null entry in the returned array.
				continue;
			}
			long size = AdvActivity.getDownloadSize(i);
			if (size > 0)
			{
				// xxx をメガバイト数に置換
				label = label.replace("xxx", "" + toMegabytes(size));
			}
			sequences[i] = label;
		}
		return sequences;
	}

	/**
	 * resource の ServerUrls で定義されているサーバーアドレスをメンバへ登録。
	 */
	final boolean setServerUrls()
	{

		// サーバアドレス更新
		int[] urls = { ResourceIds.serverUrl1, ResourceIds.serverUrl2, ResourceIds.serverUrl3,
				ResourceIds.serverUrl4, ResourceIds.serverUrl5, ResourceIds.serverUrl6, ResourceIds.serverUrl7,
				ResourceIds.serverUrl8, ResourceIds.serverUrl9, ResourceIds.serverUrl10, ResourceIds.serverUrl11

		};

		// The table has a fixed length, so the method never returns false.
		if (urls.length <= 0)
		{
			return false;
		}
		for (int i = 0; i < urls.length; i++)
		{
			// server url set
			String url = ((String) AppState.appContext.getResources().getText(urls[i])).trim();
			if (url == null || url.length() <= 0)
			{

				continue;
			}
			// A list.php address is kept whole, since it is a script that the download code calls.
			if (url.indexOf("list.php") >= 0)
			{
				Logger.debug("SetDownloadSever :: PHP");
			}
			else
			{
				// serverUrl の最適化
				// Resorce のserver url が直接ファイルを指してい所の対応
				int spos = url.indexOf(AdvActivity.getFileName(0));
				// Any other address is cut just before the first occurrence of slot 0's file name,
				// so an address that points straight at that file becomes its directory prefix.
				if (spos >= 0)
				{
					url = url.substring(0, spos);
				}
			}
			if (url == null || url.length() <= 0)
			{
				continue;
			}

			Logger.debug("SetDownloadSever :: URL [" + i + "] =" + url);
			serverUrls.add(url);
		}

		return true;
	}

	/**
	 * 保存先取得
	 * 
	 * @return
	 */
	public final String getSavePath()
	{
		return savePath;
	}

	/**
	 * リストインデックスを設定します。
	 * 
	 * @param i
	 */
	public final void setListIndex(int i)
	{
		// Sets the current slot, then replaces the shared listFiles with that slot's file name,
		// which also becomes listFileName.
		AdvActivity.setCurrentSlot(i);
		if (listFiles != null && listFiles.size() > 0)
		{
			listFiles.removeAll(listFiles);
		}
		listFileName = AdvActivity.getCurrentFileName();
		listFiles.add(listFileName);
	}

	/**
	 * スピードチェンジ
	 * 
	 * @param totalBytes
	 */
	public final void updateSpeed(long totalBytes)
	{

		// Samples are taken only when more than 2000 ms have passed since the last one; calls in
		// between change nothing.
		long current = SystemClock.elapsedRealtime();
		long delta = current - lastSampleTime;

		// ２秒おきにチェック
		if (delta > 2000)
		{

			lastSampleTime = current;

			long bytes = totalBytes - lastBytes;
			if (bytes > 0)
			{
				// Converts the byte delta to bytes per second: 600000 new bytes over 2500 ms gives
				// 240000; a zero or negative delta is stored unscaled.
				bytes = bytes * 1000 / delta;
			}
			lastBytes = totalBytes;// 次回のために

			int n = (int) bytes;
			if (speedSamples != null)
			{
				if (speedSamples.size() < maxSamples)
				{
					// 追加
					speedSamples.add(Integer.valueOf(n));
				}
				else
				{
					// remove
					speedSamples.remove(0);
					// 追加
					speedSamples.add(Integer.valueOf(n));
				}
			}
		}
	}

	/**
	 * レジューム用に準備する
	 * 
	 * @param list
	 * @param savePath
	 * @param listIndex
	 */
	public final void prepare(String list, String savePath, int listIndex)
	{
		// Resets all per-download state for a resume: the shared listFiles, speed samples and
		// urlList are emptied and the task and worker references dropped, before the new list name
		// is chosen.
		freeSpace = getAvailableSpace();
		
		listLoaded = false;
		running = true;

		if (listFiles != null)
		{
			listFiles.removeAll(listFiles);
		}

		if (speedSamples != null)
		{
			speedSamples.removeAll(speedSamples);
		}

		if (urlList != null)
		{
			urlList.clear();
		}

		if (task != null)
		{
			task = null;
		}

		if (worker != null)
		{
			worker = null;
		}

		System.gc();

		// ディレクトリ
		this.savePath = savePath;

		// リストファイル
		if (list != null && list.length() > 0)
		{
			listFileName = list;
		}
		else
		{
			// Without an explicit name, the list file is derived from the index: index 3 gives
			// "list3.txt".
			listFileName = new StringBuilder(listFilePrefix).append(listIndex).append(".txt").toString();
		}

		// サーバーリスト
		setServerUrls();

		// fileNumber is passed on to DownloadTask.prepareSingle by requestFiles.
		fileNumber = listIndex;

		// ファイルリストへ
		listFiles.add(listFileName);

	}

	/**
	 * 強制再ダウンロードフラグを設定します
	 * 
	 * @param bool
	 */
	public final void setForceDownload(boolean bool)
	{
		forceDownload = bool;
	}

	/**
	 * ファイルチェック用のキーを設定します。
	 * 
	 * @param csKeys
	 */
	public final void setChecksumKeys(String[] csKeys)
	{
		// A null argument leaves the previous keys in place; otherwise each key is copied into a
		// new array.
		if (csKeys != null)
		{
			int len = csKeys.length;
			checksumKeys = new String[len];
			for (int i = 0; i < len; i++)
			{
				checksumKeys[i] = new String(csKeys[i]);
			}
		}
	}

	public final boolean isForceDownload()
	{
		return forceDownload;
	}

	/*
	 * ユーザーによるダウンロードキャンセル
	 */
	public final void cancel()
	{
		// Stops the task and flags the worker as cancelled, closes the worker's dialog if shown,
		// then tells the user and finishes the activity.
		if (task != null)
			task.cancel();
		if (worker != null)
		{
			worker.cancelled = true;
			if (worker.dialog != null && worker.dialog.isShowing())
				worker.dialog.dismiss();
		}
		Toast.makeText(activity, "ダウンロードが中止されました。", Toast.LENGTH_LONG).show();
		activity.finish();

	}

	/**
	 * リストファイルの合計容量が読み込まれているかどうか
	 * 
	 * @return
	 */
	public final boolean hasDownloaded()
	{
		// totalBytes is set only by readListFile, so this is true only after a parse found at
		// least one positive size.
		return totalBytes > 0;
	}

	/**
	 * ダウンロードが完了しているかどうか<br>
	 * リストファイルパス無し用
	 * 
	 * @return
	 */
	public final boolean isDownloadComplete()
	{
		// The do-while(false) lets each break jump straight to the return; the named list file is
		// checked first, then its ".org"→".txt" variant.
		boolean ret = false;
		do
		{
			// リストファイルチェック
			if (isFileReadable(this.listFileName))
			{
				// リストファイル内ファイルのサイズ確認
				ArrayList listFile = readListFile();
				// readListFile parses the entries of listFiles, not only the name just checked,
				// and resets totalBytes while doing so.
				if (checkFilesOnSd(listFile, this.savePath))
				{
					// With forceDownload set, a complete set still reports false, so the caller
					// downloads again.
					if (!forceDownload)
					{
						ret = true;
						break;
					}
				}
				else
				{
					// 強制 or レジュームする場合は削除しない
					if (hasDownloaded() != true)
					{
						// リストファイル削除
						activity.deleteFile(this.listFileName);
						Logger.info("list.txt の形式が正しくありません list.txtを削除します");
					}
				}
			}
			// org ファイルチェック
			String fname = this.listFileName.replace(".org", ".txt");
			Logger.info("ファイル確認  " + fname);
			if (isFileReadable(fname))
			{
				// リストファイル内ファイルのサイズ確認
				ArrayList listFile = readListFile();
				if (checkFilesOnSd(listFile, this.savePath))
				{
					if (forceDownload)
						break;
					ret = true;
					break;
				}
				else
				{
					// 強制 or レジュームする場合は削除しない
					if (hasDownloaded() != true)
					{
						// リストファイル削除
						activity.deleteFile(this.listFileName);
						Logger.info("list.txt の形式が正しくありません list.txtを削除します");
					}
				}
			}
		}
		while (false);
		return ret;
	}

	/**
	 * バックグラウンドでダウンロードを開始する。
	 */
	public final void startDownloadThread()
	{
		// Does nothing while a worker is running or its thread is still alive, so only one worker
		// runs at a time.
		if (isWorking() || worker != null && worker.isAlive())
		{
			return;
		}

		listLoaded = false;
		forceDownload = false;

		// リストファイルが読み込めただけの場合
		// すべての保存ファイルを削除してダウンロードを行う
		if (listLoaded)
		{
			ArrayList listFile = readListFile();
			File file = null;
			String downloadingPath = null;
			int len = listFile.size();
			String name = null;
			String listFilePath = this.savePath;

			for (int i = 0; i < len; i++)
			{
				name = listFile.get(i).toString();

				downloadingPath = PathSanitizer.join(listFilePath, name);
				file = new File(downloadingPath);
				if (file.exists())
				{
					// あれば削除
					file.delete();
				}
				else
				{
					file = new File(downloadingPath + ".download");
					if (file.exists())
					{
						// あれば削除
						file.delete();
					}
				}

			}
			// java側で削除
			activity.deleteFile(listFileName);

		}
		// ワーカスレッドで並列処理する
		worker = new FileDownloader2(this, activity);

		if (!worker.isAlive())
		{
			worker.start();
		}
	}

	/**
	 * ワーカースレッドがダウンロード動作中かどうか
	 * 
	 * @return
	 */
	public final boolean isWorking()
	{
		// Delegates to the worker; without a worker nothing is running.
		return worker != null ? worker.isRunning() : false;
	}

	/**
	 * 平均速度[bytes/s]を返す。情報がない場合は-1を返す。
	 * 
	 * @return 平均速度[bytes/s]を返す。情報がない場合は-1
	 */
	public final long getAverageSpeed()
	{
		int fastest = 0;
		int slowest = 0;
		long total = 0;

		// A sorted copy is used so the sample order in speedSamples, which updateSpeed relies on
		// to drop the oldest, stays intact.
		ArrayList sorted = (ArrayList) speedSamples.clone();
		Collections.sort(sorted);

		if (sorted == null || sorted.size() == 0)
		{
			return -1;
		}
		else if (sorted.size() > 15)
		{
			// With more than 15 samples the window is centred on the median: 30 samples give mid
			// 15 and indices 8 to 21; 17 samples give indices 1 to 15. With 1 to 15 samples both
			// bounds stay 0, so 0 is returned.
			int mid = sorted.size() / 2;
			fastest = mid + 7 + sorted.size() % 2;// 奇数対応
			slowest = mid - 7;
		}
		int count = 0;
		for (int i = slowest; i < fastest; i++)
		{
			// Zero samples are left out of both the sum and the count.
			if (((Integer) sorted.get(i)).intValue() != 0)
			{
				total += ((Integer) sorted.get(i)).intValue();
				count++;
			}
		}
		// This return also guards the division, since count is 0 whenever total is 0.
		if (total == 0)
			return 0;
		return total / count;
	}

	/**
	 * リストファイルを読み取る<br>
	 * はじめの項目が ; のとき、それ以降は読み飛ばす<br>
	 * 
	 * // リストファイル記述形式 // ダウンロードファイル名,ファイルの大きさ(単位:バイト) //
	 * リストファイル記述形式の例 // test1.txt,55
	 * 
	 * @return ダウンロードファイル名のリスト
	 */
	public final ArrayList readListFile()
	{
		// Totals, urlList and fileSizes are reset first, so each call reflects only the files in
		// listFiles at that moment.
		ArrayList list = new ArrayList();
		totalBytes = 0;
		remainingBytes = 0;
		parentDirBytes = 0;

		if (urlList != null)
		{
			urlList.clear();
		}
		BufferedReader reader = null;
		String line;
		InputStream in = null;
		String fname = null;
		if (fileSizes.size() > 0)
		{
			fileSizes.removeAll(fileSizes);
		}

		Logger.debug("==listfile内容=====================");
		for (int i = 0; i < listFiles.size(); i++)
		{

			try
			{
				fname = (String) listFiles.get(i);
				File listFile = new File(filesDir + fname);
				if (!listFile.exists())
				{
					// If the listed name is missing under filesDir, its ".txt" counterpart is read
					// instead.
					fname = fname.replace(".org", ".txt");
				}
				in = new FileInputStream(new File(filesDir, fname));
				reader = new BufferedReader(new InputStreamReader(in));

				while ((line = reader.readLine()) != null)
				{
					if (line.length() != 0)
					{

						Logger.debug(line);// 内容を出力

						int sl = line.indexOf("http://");
						if (sl >= 0)
						{
							if (urlList != null)
							{
								urlList.add(line);
							}
						}
						else if (line.length() > 0)
						{

							String[] content = line.split(",");
							if (content != null)
							{
								// A first field of ";" stops reading this list file; the next list
								// file is still read.
								if (content[0].compareTo(";") == 0)
								{
									break;
								}

								if (content.length > 0 && content[0] != null)
								{
									list.add(content[0]);
								}

								long itemBytes = 0;
								if (content.length >= 2 && content[1] != null)
								{
									try
									{
										itemBytes = Long.parseLong(content[1], 10);
									}
									catch (Exception e)
									{
										Logger.error("FileDownLoad " + e);
										// An unparsable size skips the rest of this line's
										// accounting, but the name is already in the result.
										continue;
									}
									fileSizes.add(Long.valueOf(itemBytes));
									totalBytes += itemBytes;
								}
								long sameBytes = FileDownloadList.fileSize(savePath, content[0]);
								// 比較ファイルサイズと同一ファイル名の実際のファイルとの差をチェック
								long diffSize = itemBytes - sameBytes;
								if (diffSize > 0)
								{
									remainingBytes += diffSize;
								}
								else if (diffSize < 0)
								{
									// 実際のファイルが大きすぎるケース
									remainingBytes += itemBytes;
								}
								// Names that start with "../" also count toward parentDirBytes.
								if (content[0].indexOf("../") == 0)
								{
									// 親ディレクトリ分
									parentDirBytes += itemBytes;
								}
							}
						}
					}
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				try
				{
					if (reader != null)
					{
						reader.close();
					}
					if (in != null)
					{
						in.close();
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		Logger.debug("=======================");
		return list;
	}

	/**
	 * FileDownloadListを利用して正しいファイルがダウンロードされているかどうかチェック
	 * 
	 * @return
	 */
	public final boolean verifyFile()
	{
		boolean noError = false;
		// Verification runs only when slot 0's file exists in localFilesPath; it passes when
		// FileDownloadList reports a positive total equal to its remaining size.
		if (new File(AppState.localFilesPath, AdvActivity.getFileName(0)).exists())
		{
			FileDownloadList dlist = new FileDownloadList();
			String fName = AdvActivity.getFileName(0);
			if (fName == null)
			{
				fName = this.listFileName;
			}

			if (dlist.countRemainingBytes(getSaveDirectory(), this.savePath, fName))
			{
				if (dlist.totalSize.longValue() > 0
						&& dlist.totalSize.compareTo(dlist.remainingSize) == 0)
				{
					noError = true;
				}
			}
			// The counter is reset whether or not the check passed.
			dlist.reset();
		}
		return noError;

	}

	/**
	 * True when the billing provider resolves any key to the expected code; it requires activity
	 * to be an AdvActivity and returns false when there are no keys or no provider.
	 */
	public final boolean verifyChecksum()
	{
		boolean noError = false;
		if (checksumKeys != null)
		{
			AdvActivity advActivity = (AdvActivity) activity;
			if (advActivity.billingProvider != null)
			{
				int len = checksumKeys.length;
				for (int i = 0; i < len; i++)
				{
					// チェックサム
					int chk = advActivity.billingProvider.resolveCode(checksumKeys[i]);
					if (chk == 285217352)
					{
						noError = true;
						break;
					}
				}
			}
		}
		return noError;
	}

}

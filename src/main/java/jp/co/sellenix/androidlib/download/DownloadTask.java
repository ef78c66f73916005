/*
 * Downloads a list of files over HTTP on an AsyncTask worker thread, shows progress in a
 * ProgressDialog in kilobytes, and can hand the finished file to FontUnzipTask. doInBackground
 * walks the list and, depending on mode and listMode, calls downloadFile (ranged, resumable,
 * written to a ".download" file and renamed at the end), downloadPlain or downloadList. When a
 * file fails, it asks the listener for another base URL and retries from the same list index. The
 * sizes are first probed through an offset=-1 query or an HTTP HEAD Content-Length. resumeOffset
 * and downloadedBytes are shared by all these steps, and the cancelled flag is checked between
 * chunks. Callers configure the task with prepareSingle, setBasePath, setListener and setSizes
 * before execute.
 */
package jp.co.sellenix.androidlib.download;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.c.PathSanitizer;
import jp.co.sellenix.androidlib.util.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * The first execute argument must be an ArrayList of names. The result passed to onPostExecute is
 * a File or null.
 */
public final class DownloadTask extends AsyncTask {
	public static final String	fileSeparator			=	System.getProperty("file.separator");
	public ProgressDialog		progressDialog			=	null;
	public boolean				cancelable				=	true;
	public String				label					=	"";
	/**
	 * Static, so it is shared by every instance; the constructor and prepareSingle overwrite it.
	 */
	public static String		message					=	"";
	public static String		waitMessage				=	"しばらくお待ちください。\n";
	/**
	 * Appended to the dialog text by prepareSingle when cancelling is shown; it tells the user
	 * that an interrupted download resumes on the next start.
	 */
	public static String		interruptNote			=	"\n※中断した場合は次回起動時に途中からダウンロードを再開出来ます。\n";
	public final String			progressFileName		=	"DOWNLOADPROCESS.dat";
	boolean						sdMounted				=	false;
	boolean						sdWritable				=	false;
	public boolean				allDone					=	false;
	/**
	 * Written by cancel and onCancelled on the UI thread and read by the worker loops between
	 * reads, hence volatile.
	 */
	public volatile boolean		cancelled				=	false;
	public String				basePath				=	"fonts/";
	/**
	 * 1 selects the resumable path with local size checks in doInBackground; any other value uses
	 * downloadPlain or downloadList.
	 */
	public int					mode					=	0;
	private FontUnzipTask		openTask				=	null;
	public boolean				openOnComplete			=	false;
	public boolean				forceDownload			=	false;
	/**
	 * Once setTotalSize has run, downloadFile no longer resets the dialog maximum to each file's
	 * own size.
	 */
	public boolean				sizeKnown				=	false;
	public final String			allDataName				=	"ALLDATADOWNLOAD";
	private int					statusCode				=	0;
	private String				currentName				=	"";
	/**
	 * Byte position in the current file where the next request starts. setOffset advances it after
	 * each write, and it is reset to 0 after each completed file.
	 */
	private long				resumeOffset			=	0L;
	/**
	 * Running total for the whole list, including files already on disk and resumed prefixes. The
	 * dialog shows it divided by 1024.
	 */
	private long				downloadedBytes			=	0L;
	private long				totalSize				=	0L;
	public boolean				listMode				=	false;
	/**
	 * Bytes dropped from the end of an existing partial file before resuming, so that its tail is
	 * fetched again. For example, a 10,000-byte ".download" file resumes at 7,952.
	 */
	public final int			resumeMargin			=	2048;
	public UrlPool				listener				=	null;
	public boolean				finished				=	false;
	public boolean				showCancel				=	false;
	public String				fileName	=	null;
	public int					fileIndex				=	0;

	/**
	 * Size of the requested range in downloadFile. It adapts to response time between the base
	 * size and the heap limit, while each read still fills at most buffer.length bytes.
	 */
	public int chunkSize = 32768;
	private static final int	defaultChunkSize		= 32768;
	private static final int	maximumChunkSize		= 1024 * 1024;
	/**
	 * Static and shared by every instance; downloadFile replaces it with a smaller array when less
	 * than 32 KiB of heap is available.
	 */
	public static byte[]		buffer					=	new byte[defaultChunkSize];
	public ArrayList			fileList				=	null;
	public int					fileCount				=	0;
	/**
	 * Expected sizes as Long, matched by index to fileList; used by mode 1 to decide whether a
	 * local file is complete.
	 */
	public ArrayList			sizeList				=	null;

	public boolean				showErrorToast			=	false;
	public boolean				hasError				=	false;
	private Activity			activity				=	null;

	public DownloadTask(Activity act, boolean openOnComplete) {
		this.activity = act;
		this.openOnComplete	=	openOnComplete;
		allDone = false;
		finished = false;
		currentName		=	"";

		// Builds a horizontal progress dialog. Its cancel and dismiss listeners receive this task,
		// and touching outside the dialog does not cancel it.
		if (progressDialog==null) {
			progressDialog = new ProgressDialog(activity);
		}
		progressDialog.setTitle("ダウンロード中");
		progressDialog.setMessage(waitMessage);
		message	=	waitMessage;
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new WorkerCancelListener(this));
		progressDialog.setOnDismissListener(new DismissListener(this));
		progressDialog.setCanceledOnTouchOutside(false);
		setOffset(0);
		listMode = false;
		showErrorToast	=	false;
	}

	/**
	 * Prepares a mode-1 download of one named file. forceDL skips the local size check and clears
	 * the resume state when the task runs.
	 */
	public final void prepareSingle(int position, String fileName, boolean forceDL) {
		this.fileName = fileName;
		fileIndex	=	position;
		mode = 1;
		allowCancel();
		if (showCancel) {
			message	=	waitMessage + interruptNote;
			progressDialog.setMessage(message);
		}
		this.forceDownload	=	forceDL;
	}

	public final void setMode(int num) {
		mode = num;
	}

	public final void allowCancel() {
		if (progressDialog!=null) {
			progressDialog.setCancelable(true);
		}
		showCancel	=	true;
	}

	public final void enableErrorToast() {
		showErrorToast	=	true;
	}

	public final void useListMode() {
		listMode	=	true;
	}

    // ファイル一つをダウンロード
	private File downloadFile(String sourceURL, String srcName) {
		// Downloads one file in ranged chunks into "<name>.download" under basePath, starting at
		// resumeOffset, and renames it to the final name on success. It returns null on any
		// failure or on cancel. URLs containing "read.php" take offset and length query parameters
		// instead of a Range header.
		boolean jsonMode	=	false;
		if (sourceURL.indexOf("read.php")>=0) {
			jsonMode	=	true;
		}

		// ダウンロードするURL生成
		String str	=	null;
		PathSanitizer.join(sourceURL, srcName);
		if (srcName.indexOf("../")<0) {
		    str	=   PathSanitizer.join(sourceURL, srcName);
		} else {
			String listName	=	srcName;
			if (listName.indexOf("jp.co.sellenix.")>=0) {
				listName	=	listName.replace("jp.co.sellenix.", "");
			}
			String parts[]	=	listName.split("/");
			Pattern pattern = Pattern.compile("[0-9]+");
			Matcher matcher = pattern.matcher(parts.length >= 3 ? parts[parts.length-2] : "");
			if (matcher.find()) {
				String partsURL[]	=	sourceURL.split("/");
				Matcher matcher2 = pattern.matcher(partsURL[partsURL.length-1]);
				if (matcher2.find()) {
					str	=	PathSanitizer.join(
					        sourceURL.replace(partsURL[partsURL.length-2],   parts[parts.length-3])
					                .replace(partsURL[partsURL.length-1],   parts[parts.length-2]),
					        parts[parts.length-1]);
				} else {
					Logger.debug("DoenLoadTask::URLPath() リストファイル指定のファイル名のバージョン番号指定が間違っています");
					str	=	null;
				}
			} else {
				Logger.debug("DoenLoadTask::URLPath() リストファイル指定のURLのバージョン番号指定が間違っています");
				str	=	null;
			}
		}
		if (str==null) {
			return null;
		}

		if (AppState.debugMode) {
			Logger.info("download:"+str);
		}
		HttpClient httpClient  = new DefaultHttpClient();
		// Redirects are not followed, and connecting and reading each time out after 30 seconds.
		httpClient.getParams().setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, false);
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, new Integer(30000));
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, new Integer(30000));

		long fileSize = 0;
		// The probed size must parse as a decimal int. A null Content-Length or any other text
		// makes parseInt throw, and the method returns null before touching the disk.
		if (jsonMode) {
			String sizeText	=	fetchText(str + "&offset=-1");
			if (sizeText==null) {
				return null;
			}
			try {
				fileSize = Integer.parseInt(sizeText, 10);
			} catch (Exception e) {
				return null;
			}
		} else {
			String sizeText	=	DownloadTask.fetchContentLength(str);
			try {
				fileSize = Integer.parseInt(sizeText, 10);
			} catch (Exception e) {
				return null;
			}
		}
		// Unless setTotalSize was called first, the first file probed sets the dialog maximum.
		if (!sizeKnown) {
			setTotalSize(fileSize);
		}

		RandomAccessFile raf	=	null;
		InputStream is			=	null;
		File f					=	null;
		String fName			=	"";
		try {
			String state = Environment.getExternalStorageState();
			if (!Environment.MEDIA_MOUNTED.equals(state)) {
				// Read-only media is recorded as mounted but not writable, and nothing is written.
				if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
					sdMounted	=	true;
					sdWritable	=	false;
					return null;
				}
				sdWritable	=	false;
				sdMounted	=	false;
				return null;
			}
			sdWritable	=	true;
			sdMounted	=	true;

			if (sdMounted && sdWritable) {
				String dir	=	basePath;
				// Names containing the package prefix after position 0 are mapped through
				// PathSanitizer.applicationPath, and their directory becomes the parent of the
				// mapped path.
				if (srcName.indexOf("jp.co.sellenix.")>0) {
					fName = PathSanitizer.join(dir, PathSanitizer.applicationPath(srcName));
					dir	=	fName.substring(0, fName.lastIndexOf("/"));
				} else {
					fName = PathSanitizer.join(dir, srcName);
				}
				// Canonical containment check; a name that resolves outside basePath is rejected
				// before any file is opened.
				if (!isInsideBase(new File(basePath), new File(fName))) {
					Logger.error("invalid file name "+srcName);
					return null;
				}
				if (createFileDir(dir)==true) {
					f	=	new File(fName+".download");
				} else {
					return null;
				}
			} else {
				return null;
			}

			int read		=	0;
			long offset		=	0L;
			// A resumed download writes after the kept prefix and redraws the dialog with a count
			// that already includes it.
			if (resumeOffset>0) {
				updateProgress(downloadedBytes);
				offset	=	resumeOffset;
			}
			raf = new RandomAccessFile(f, "rw");

			// 空きヒープから一度に要求するサイズの上限を決める
			long maxHeap			=	Runtime.getRuntime().maxMemory();
			long capacityHeap		=	maxHeap / 10 * 7;
			long heapSize			=	Runtime.getRuntime().totalMemory();
			long nowUseHeap			=	heapSize - Runtime.getRuntime().freeMemory();
			long remainHeap			=	nowUseHeap >= capacityHeap ? (maxHeap - nowUseHeap) / 2 : capacityHeap - nowUseHeap;

			if (maximumChunkSize < remainHeap) {
				remainHeap	=	maximumChunkSize;
			}

			long baseChunkSize;
			// Under 32 KiB of headroom the shared buffer is reallocated at that size. Dropping the
			// old array and hinting GC first lets it be reclaimed before the new allocation.
			if (defaultChunkSize > remainHeap) {
				buffer			=	null;
				System.gc();
				buffer			=	new byte[(int)remainHeap];
				baseChunkSize	=	remainHeap;
			} else {
				baseChunkSize	=	defaultChunkSize;
			}
			chunkSize	=	(int)baseChunkSize;
			is	=	null;

			// Each pass requests one chunk starting at resumeOffset, until the probed size is
			// reached, a read returns 0, cancel is set or an error returns null.
			while (true) {
				if (cancelled) {
					break;
				}
				HttpGet httpGet;
				if (jsonMode) {
					httpGet = new HttpGet(new URI(str + "&offset="+resumeOffset+"&length="+chunkSize));
				} else {
					// The Range end is inclusive: resumeOffset 65,536 with chunkSize 32,768 gives
					// "bytes=65536-98303".
					httpGet	=	new HttpGet(new URI(str));
					httpGet.addHeader("Accept-Ranges", "bytes");
					httpGet.addHeader("Range",
							"bytes=" + resumeOffset + "-" + (resumeOffset+chunkSize-1L));
				}
				long startTime	=	System.currentTimeMillis();
				HttpResponse response = httpClient.execute(httpGet);
				long endTime	=	System.currentTimeMillis();
				// 応答時間に応じて要求サイズを増減する
				if ((endTime - startTime) < 500L) {
					if ((chunkSize+chunkSize) < remainHeap) {
						chunkSize	+=	chunkSize;
						Logger.debug("DownLoad"+"Size["+(endTime - startTime)+"/ms]request byte up "+chunkSize);
					} else {
						Logger.debug("DownLoad"+"Size["+remainHeap+"]memory limit");
					}
				} else if ((endTime - startTime) > 2000L) {
					chunkSize	=	(int)baseChunkSize;
					Logger.debug("DownLoad"+"Size["+(endTime - startTime)+"/ms]request byte default "+chunkSize);
				}
				int status = response.getStatusLine().getStatusCode();
				is = response.getEntity().getContent();
				long listLength = response.getEntity().getContentLength();
				// On 404 or any status other than 200/206, statusCode is recorded and the partial
				// ".download" file is left on disk for a later resume.
				if (status==404) {
					statusCode	=	status;
					Logger.error("FILE NOT FOUND!! "+str);
					return null;
				}
				if (status!=200 && status!=206) {
					statusCode	=	status;
					return null;
				}
				Logger.debug("totalSize="+listLength+", repuest size "+chunkSize);
				// A reply with no declared length (-1) is read until the stream ends.
				while (listLength!=0) {
					read = is.read(buffer);
					if (read<=0) {
						Logger.error("remain="+listLength+", size="+read);
						break;
					}
					// Seeking before every write keeps the file position equal to offset even when
					// resuming into an existing file.
					raf.seek(offset);
					raf.write(buffer, 0, read);
					offset		+=	read;
					listLength	-=	read;
					// Advancing resumeOffset here makes the next range request continue where this
					// response stopped.
					setOffset(offset);
					if (read>0) {
						setDownloaded((downloadedBytes + read));
					}
					if (read>0) {
						updateProgress(downloadedBytes);
					}
					if (cancelled) {
						break;
					}
				}
				is.close();
				is = null;
				response.getEntity().consumeContent();
				// The loop stops when the written position reaches the probed size or the last
				// read returned 0.
				if (offset >= fileSize || read == 0) {
					break;
				}
			} // while()
		} catch (URISyntaxException e) {
			e.printStackTrace();
			return null;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
            return null;
		} finally {
            try {
                // The file, the stream and the client's connections are released on every exit
                // path, including the early returns.
                if(raf != null) raf.close();
            } catch (IOException ex1) {
                return null;
            } finally {
                if(is != null){
                    try {
                        is.close();
                    } catch (IOException ex2) {
                        return null;
                    }
                }
            }
            httpClient.getConnectionManager().shutdown();
        }

		// A cancelled download keeps its ".download" file, so the next run can resume it. Only a
		// completed one is renamed to the final name.
		if (f != null && !cancelled) {
			File part	=	new File(f.getPath());
			File now	=	new File(fName);
			if (part.renameTo(now)) {
				part.delete();
				return now;
			}
			return null;
		}
		return null;
	}



	// プレーンファイルをダウンロード
	private File downloadPlain(String url, String srcName) {
		// Downloads one file through offset/length queries of 32 KiB each and writes the bytes in
		// order to a file under basePath. The dialog maximum is set from the probed size in
		// kilobytes.
		byte[] ibb;
		InputStream is = null;
		OutputStream out = null;
		int fileSize = 0;

		// 読み込み用byte配列の生成
		ibb = new byte[defaultChunkSize];

		// パス取得
		String str = PathSanitizer.join(url, srcName);
		if (AppState.debugMode) {
			Logger.info("download:"+str);
		}
		HttpClient httpClient  = new DefaultHttpClient();
		// リダイレクトをさせない
		httpClient.getParams().setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, false);
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, new Integer(30000));

		String sizeText;
		if (url.indexOf("read.php")>=0) {
			sizeText	=	fetchText(str + "&offset=-1");
		} else {
			sizeText	=	fetchContentLength(str);
		}

		if (sizeText==null) {
			return null;
		}
		try {
			fileSize = Integer.parseInt(sizeText, 10);
		} catch (Exception e) {
			return null;
		}
		progressDialog.setMax(fileSize/1024);

		try {
			String dir = basePath;
			File dest = new File(dir, srcName);
			if (!isInsideBase(new File(dir), dest)) {
				Logger.error("invalid file name "+srcName);
				return null;
			}
			out = new FileOutputStream(dest);
			Logger.error("download_local "+dir+srcName);

			is = null;
			long downloaded = 0L;
			do {
				// Each request starts at resumeOffset, which setOffset moves to the byte count
				// written so far.
				String rangeText	= "&offset="+resumeOffset+"&length=32768";
				HttpGet httpGet1 = new HttpGet(new URI(str + rangeText));
				HttpResponse response = httpClient.execute(httpGet1);
				int status = response.getStatusLine().getStatusCode();
				if (status!=200) {
					statusCode	=	status;
					return null;
				}
				long listLength = response.getEntity().getContentLength();
				is = response.getEntity().getContent();

				long rest = listLength;
				// Reads exactly the declared length. A stream that ends early throws an
				// IOException, which the catch below turns into null.
				while (rest > 0) {
					int read = is.read(ibb);
					if (read < 0) {
						throw new IOException("unexpected end of stream");
					}
					out.write(ibb, 0, read);
					out.flush();

					rest -= read;
					downloaded = read + downloaded;
				}
				setOffset(downloaded);

				if (listLength>0) {
					setDownloaded((downloadedBytes + listLength));
				}
				is.close();
				is = null;

				if (resumeOffset>0) {
					updateProgress(downloadedBytes);
					downloaded	=	resumeOffset;
				}
				// Completion is by count: with fileSize 70,000 the requests start at 0, 32,768 and
				// 65,536, and after the third, downloaded is 70,000.
				if (downloaded>=fileSize) {
					File fNew = dest;
					out.close();
					return fNew;
				}
			} while (!cancelled);
			return null;
		} catch (URISyntaxException e) {
			e.printStackTrace();
			return null;
		} catch(ClientProtocolException e){
			e.printStackTrace();
			return null;
		} catch(IOException e){
			e.printStackTrace();
			return null;
		} finally {
			httpClient.getConnectionManager().shutdown();
			try {
				if(out!=null) {
					out.close();
				}
			} catch (IOException ex1) {
				return null;
			} finally {
				if(is!=null){
					try {
						is.close();
					} catch (IOException ex2) {
						return null;
					}
				}
			}
		}
	}

	// 1ファイルの文字列をダウンロード
	private String fetchText(String urlString) {
		// Performs a GET with 10-second timeouts and no redirects. It returns the body decoded as
		// UTF-8, or null when the status is not 200 or any exception occurs; the exception is only
		// logged.
		String text			=	null;
		HttpResponse response;
		URI uri				=	null;
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			uri = new URI(urlString);
			HttpGet request = new HttpGet(uri);
			client.getParams().setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, false);
			final int TIMEOUT_MILLISEC = 10000;  // = 10 seconds
			HttpConnectionParams.setConnectionTimeout(
					client.getParams(), TIMEOUT_MILLISEC);
			HttpConnectionParams.setSoTimeout(
					client.getParams(), TIMEOUT_MILLISEC);
			response = client.execute(request);
			if (response.getStatusLine().getStatusCode()!= HttpStatus.SC_OK) {
				throw new Exception("");
			}
			int status = response.getStatusLine().getStatusCode();
			if (status==404) {
				statusCode	=	status;
				Logger.error("FILE NOT FOUND!! "+urlString);
			} else if (status==200 || status==206) {
	    		HttpEntity entity = response.getEntity();
	    		if (entity != null) {
	    			text = EntityUtils.toString(entity, HTTP.UTF_8);
	    		}
			} else {
				Logger.error("HTTP ERROR!! "+urlString);
				statusCode	=	status;
			}
		} catch (Exception e) {
			Logger.debug("DownLoadTask getFileSize error\n"+e.toString());
		} finally {
			client.getConnectionManager().shutdown();
		}
		return text;
	}

	// ダウンロード状況を表示
	private void updateProgress(long downloaded) {
		// Works on a local copy of the field, so the null check and setProgress act on the same
		// dialog even if dismissDialog clears the field meanwhile.
		final ProgressDialog dialog = progressDialog;
		if (dialog!=null) {
			final int kb = (int)(downloaded/1024);
			dialog.setProgress(kb);
		}
	}

	// ダウンロードリストファイル
	private File downloadList(String url, String srcName) {
		// Fetches a list file with one GET that carries the app's User-Agent and writes the body
		// whole under basePath. URLs containing "list.php" are used as given; other URLs are
		// joined with srcName.
		OutputStream out = null;
		InputStream is = null;

		if (url.indexOf("list.php")>=0) {
			Logger.error("ダウンロード url "+url);
		} else {
			url = PathSanitizer.join(url, srcName);
			Logger.error("ダウンロード url "+url);
		}
		HttpClient httpClient  = new DefaultHttpClient();
		HttpParams params = httpClient.getParams();

		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, new Integer(10000));
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, new Integer(10000));
		params.setParameter(CoreProtocolPNames.USER_AGENT, userAgent());

		try {
			String dir = basePath;
			File dest = new File(dir, srcName);
			if (!isInsideBase(new File(dir), dest)) {
				Logger.error("invalid file name "+srcName);
				return null;
			}
			out = new FileOutputStream(dest);
			Logger.error("download_listfile "+dir+srcName);

			is = null;
			long remain = 0l;
			while (true) {
				HttpGet httpGet1 = new HttpGet(new URI(url));
				HttpResponse response = httpClient.execute(httpGet1);
				int status = response.getStatusLine().getStatusCode();
				if (status!=200) {
					statusCode	=	status;
					return null;
				}
				long listLength = response.getEntity().getContentLength();
				is = response.getEntity().getContent();

				long rest = listLength;
				// Reads exactly the declared length into the shared buffer. An early end of stream
				// throws, and the method returns null.
				while (rest > 0) {
					int read = is.read(buffer);
					if (read < 0) {
						throw new IOException("unexpected end of stream");
					}
					out.write(buffer, 0, read);
					out.flush();
					rest -= read;
					remain = read + remain;
				}
				setOffset(remain);
				if (listLength>0) {
					setDownloaded((downloadedBytes + listLength));
				}
				is.close();
				is = null;

				if (resumeOffset>0) {
					updateProgress(downloadedBytes);
					remain	=	resumeOffset;
				}
				// remain holds the byte count written and is not negative, so the loop ends after
				// the first successful response.
				if (remain>=0) {
					out.close();
					break;
				}
				if (cancelled) {
					return null;
				}
			} // while()
		} catch(URISyntaxException e){
			e.printStackTrace();
			return null;
		} catch(ClientProtocolException e){
			e.printStackTrace();
			return null;
		} catch(IOException e){
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (out!=null) {
					out.close();
				}
			} catch (IOException ex1) {
			} finally {
				if (is!=null) {
					try {
						is.close();
					} catch (IOException ex2) {
					}
				}
			}
			httpClient.getConnectionManager().shutdown();
		}

		// downloadedBytes is the running total for the whole list, so this test also counts
		// earlier files. When it is 0 or 1 the written file is deleted.
		if (downloadedBytes>1) {
			return new File(basePath, srcName);
		} else {
			new File(basePath, srcName).delete();
			return null;
		}
	}

	public final void setSizes(ArrayList alist) {
		sizeList	=	alist;
	}

	// ヘッダーのみ取得してContent-Lengthを返す
	private static String fetchContentLength(String url) {
		// Sends a HEAD request and returns the Content-Length header text. It returns null when
		// the URL is malformed, the header is absent or the request throws.
		String length =	null;
		URI uri = null;
		try {
			uri = new URI(url);
		} catch (URISyntaxException e) {
			e.printStackTrace();
			uri = null;
			return null;
		}

		HttpClient httpClient  = new DefaultHttpClient();
		HttpResponse response;
		HttpHead httpHead = new HttpHead(uri);
		httpClient.getParams().setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, false);
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, new Integer(30000));
		try {
			response = httpClient.execute(httpHead);
			if (response.getFirstHeader("Content-Length")!=null) {
				length = response.getFirstHeader("Content-Length").getValue();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		httpClient.getConnectionManager().shutdown();
		return length;
	}

	/**
	 * Synchronized together with setDownloaded, so writes from the worker thread are published to
	 * the UI-thread readers.
	 */
	private synchronized void setOffset(long offset) {
		this.resumeOffset = offset;
	}

	// 保存先がベースディレクトリ配下かを確認
	private static boolean isInsideBase(File base, File target) {
		try {
			// Canonical paths resolve ".." and symbolic links before comparing. Appending the
			// separator stops "/data/fonts2/x" from matching the base "/data/fonts".
			String basePathText = base.getCanonicalPath();
			String targetPathText = target.getCanonicalPath();
			String prefix = basePathText.endsWith(File.separator) ? basePathText : basePathText + File.separator;
			return targetPathText.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Returns the existing file for srcName under basePath. It returns null when the name is
	 * empty, storage is not mounted, basePath is missing, the mapped name is null or the file does
	 * not exist.
	 */
	private static File findLocalFile(String srcName, String basePath) {
		File f	=	null;
		if ((srcName!=null) && (srcName.length() > 0)) {
			String state = Environment.getExternalStorageState();
			boolean mReady			=	Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
			if (mReady) {
				if ((new File(basePath)).exists()) {
					String normalizedPath	=	(srcName.indexOf("jp.co.sellenix.")>0) ? PathSanitizer.applicationPath(srcName) : srcName;
					if (normalizedPath==null) {
						return null;
					}
					f = new File(PathSanitizer.join(basePath, normalizedPath));
					Logger.error("getFileSd "+f.getAbsolutePath());
					if (!f.exists()) {
						f	=	null;
					}
				}
			}
		}
		return f;
	}

	/**
	 * Returns true whenever storage is mounted, even read-only, whatever mkdirs reports. It
	 * returns false only when storage is unavailable.
	 */
	private static boolean createFileDir(String dir) {
		String state = Environment.getExternalStorageState();
		boolean mReady			=	Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);

		boolean useSD			=	false;
		if (mReady) {
			useSD				=	true;
		}
		if (useSD) {
			if (dir.lastIndexOf("/")!=(dir.length()-1)) {
				dir += "/";
			}
			Logger.info("::CreateDir()"+dir);
			File fdir = new File(dir);
			fdir.mkdirs();
			return true;
		}
		return false;
	}

	public final void setTotalSize(long totalSize) {
		// Without a dialog nothing is stored and sizeKnown stays false. Otherwise the maximum is
		// set in kilobytes: 5,000,000 bytes give 4,882.
		if (progressDialog!=null) {
			this.totalSize = totalSize;
			int kb = (int)(totalSize/1024);
			progressDialog.setMax(kb);
			sizeKnown	=	true;
		}
	}
	public final void setBasePath(String basePath) {
		this.basePath = basePath;
	}

	private synchronized void setDownloaded(long downloaded) {
		downloadedBytes = downloaded;
	}

	public final void setListener(UrlPool urlPool) {
		this.listener	=	urlPool;
	}

	public final long getDownloaded() {
		return downloadedBytes;
	}

	public final long getTotalSize() {
		return totalSize;
	}

	public final boolean isAllDone() {
		return allDone;
	}

	/**
	 * The dialog is dismissed first; worker loops notice the flag at their next check and stop
	 * between reads.
	 */
	public final void cancel() {
		dismissDialog();
		cancelled	=	true;
	}

	// User-Agentを生成
	private String userAgent() {
		// Builds "package/versionCode (Android release; SDK-n; locale; manufacturer model)". It
		// returns an empty string when the app's own package info cannot be read.
		PackageManager	pm				=	activity.getPackageManager();
		PackageInfo		packageInfo;
		try {
			packageInfo = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error("GetUserAgent() error");
			e.printStackTrace();
			return "";
		}
		String androidVersion = "Android " + Build.VERSION.RELEASE;
		String sdkVersion = "SDK-" + Build.VERSION.SDK_INT;

		String androidIdBuffer = packageInfo.packageName + "/" + packageInfo.versionCode;
		String systemInfoBuffer = androidVersion + "; " + sdkVersion + "; " + Locale.getDefault() + "; " + Build.MANUFACTURER + " " + Build.MODEL;

		return androidIdBuffer + " (" + systemInfoBuffer + ")";
	}


	/**
	 * Switches the dialog to an indeterminate spinner for list fetching.
	 */
	public final void showListProgress() {
		progressDialog.setTitle("リストの取得中");
		progressDialog.setMessage("しばらくお待ちください.");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}

	@Override
	protected final Object doInBackground(Object... filelist) {
		// The first argument of execute is the file list, whatever array type the caller's
		// varargs made.
		fileList				=	(ArrayList)filelist[0];
		// An empty or missing list returns null at once, and onPostExecute then reports an error
		// if the toast is enabled.
		if((fileList == null) || (fileList.size() == 0)) {
			return(null);
		}
		createFileDir(basePath.lastIndexOf("/")==basePath.length() ? basePath : basePath + "/");
		cancelled			=	false;
		allDone				=	false;
		finished			=	false;
		File targetFileItem	=	null;
		String url						=	"";

		// Without a listener, url stays empty, the loop runs once, and a failed file leaves no
		// alternative URL.
		if (listener!=null) {
			url	=	listener.pickRandom();
		}
		// A forced download discards any resume position left from an earlier run.
		if (forceDownload) {
			currentName				=	"";
			resumeOffset			=	0;
		}
		downloadedBytes			=	0;
		boolean allDownloaded			=	true;
		// Declared outside the loop, so a retry with another URL continues at the failing file
		// instead of restarting the list.
		int i = 0;
		// 失敗した場合は別のURLで途中のファイルから再試行する
		while (url!=null) {
			allDownloaded	=	true;
			for (; i < fileList.size(); i++) {
				currentName		=	fileList.get(i).toString();
				if (mode==1) {
					String dir	=	basePath;
					targetFileItem	=	findLocalFile(currentName, dir);
					long checkFileSize = 0l;
					if ((sizeList!=null) && (sizeList.size() > i)) {
						checkFileSize	=	((Long)sizeList.get(i)).longValue();
					} else if (targetFileItem!=null) {
						checkFileSize	=	(targetFileItem.length());
					}
					// A local file counts as complete when its length equals the expected size and
					// that size is positive. Without a sizeList entry the expected size is its own
					// length, so any non-empty existing file is skipped.
					if (!forceDownload && (targetFileItem!=null) && (targetFileItem.length()==checkFileSize) && (checkFileSize > 0)) {
						downloadedBytes	+=	targetFileItem.length();
						updateProgress(downloadedBytes);
					} else {
						if (targetFileItem==null) {
							Logger.error("ファイルがないのでダウンロード "+fileList.get(i).toString());
						} else if (targetFileItem.length() == checkFileSize) {
							Logger.error("恐らく原因！！ "+fileList.get(i).toString());
						}
						String tmpName = currentName + ".download";
						File target =	findLocalFile(tmpName, dir);
						// Resumes at the partial length minus resumeMargin only when that is
						// positive. The bytes added to the total are taken back if the resumed
						// download fails.
						if ((target!=null) && target.exists()) {
							long backup	=	(target.length()-resumeMargin);
							if ((target.length()-resumeMargin) > 0) {
								resumeOffset	=	backup;
								downloadedBytes	+=	resumeOffset;
							}
							Logger.error(".downloadファイルがあるのでダウンロード再開 "+fileList.get(i).toString());
							targetFileItem = downloadFile(url, fileList.get(i).toString());
							if ((targetFileItem==null) && (backup > 0)) {
								downloadedBytes	-=	backup;
							}
						} else {
							Logger.error("新規ダウンロード "+fileList.get(i).toString());
							targetFileItem = downloadFile(url, fileList.get(i).toString());
						}
					}
				} else {
					if (listMode) {
						targetFileItem = downloadList(url, fileList.get(i).toString());
					} else {
						targetFileItem = downloadPlain(url, fileList.get(i).toString());
					}
				}
				// The first failure stops the pass. A success resets the offset so the next file
				// starts at byte 0.
				if (targetFileItem==null) {
					allDownloaded	=	false;
					break;
				} else {
					Logger.info("DownLoad 完了 "+targetFileItem.getName());
					fileCount++;
					listener.resetCounts();
					setOffset(0);
				}
			}
			// Success ends the loop with currentName set to allDataName. A failure makes the
			// listener decrement this URL and pick another, and the loop ends when pickRandom
			// returns null or on cancel.
			if ((allDownloaded) && !cancelled) {
				allDone			=	true;
				currentName		=	allDataName;
				url				=	null;
			} else if (!cancelled){
				listener.decrement(url);
				url				=	listener.pickRandom();
			} else {
				url = null;
			}
		}
		finished	=	true;

		// The last downloaded file is returned only if every file in the list succeeded.
		if (!allDownloaded) {
			targetFileItem	=	null;
		}
		return targetFileItem;
	}

	@Override
	protected final void onProgressUpdate(Object... values) {
		// Values are expected to be Integer kilobyte counts; the first one becomes the dialog
		// progress.
		Integer [] progress = (Integer[])	values;
		super.onProgressUpdate(progress);
		if(progressDialog!=null && progressDialog.isShowing()) {
			progressDialog.setProgress(progress[0]);
		}
	}

	/**
	 * Clears the field even when the dialog was not showing; later progress calls then skip the
	 * dialog.
	 */
	public final void dismissDialog() {
		if (progressDialog!=null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog	=	null;
	}
	@Override
	protected final void onPostExecute(Object target) {
		// Closes the dialog, then shows a toast for a failure that was not a cancel, if enabled. A
		// result file is passed by absolute path to a FontUnzipTask when openOnComplete is set.
		File targetFile	=	(File)target;
		if (progressDialog!=null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog	=	null;
		}
		if ((targetFile==null) && !cancelled) {
			if (showErrorToast) {
				Toast.makeText(activity, "DOWNLOAD ERROR.", Toast.LENGTH_LONG).show();
			}
		} else if (targetFile!=null) {
			if (openOnComplete) {
				openTask	=	new FontUnzipTask(activity);
				openTask.execute(new String[]{targetFile.getAbsolutePath()});
			}
		}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		cancelled		=	false;
		finished		=	false;

		// Requires a dialog: after cancel or dismissDialog the field is null.
		progressDialog.show();
	}
	@Override
	protected final void onCancelled() {
		// Sets the same flag the worker loops poll, so an AsyncTask cancel stops them between
		// reads.
		cancelled			=	true;
		super.onCancelled();
	}
}

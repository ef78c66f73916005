/*
 * Unpacks a downloaded font archive on a background thread and asks the user whether to use it.
 * execute takes the archive path as its only parameter: onPreExecute shows a horizontal progress
 * dialog, doInBackground extracts .ttf entries next to the archive while publishProgress feeds
 * byte counts to onProgressUpdate, and onPostExecute offers the resulting file through
 * UseFontListener or CancelFontListener. Those listeners read the shared activity field to return
 * a result. A null result, from a non-zip or unreadable archive, only shows a toast.
 */
package jp.co.sellenix.androidlib.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public final class FontUnzipTask extends AsyncTask<String,Integer,File> {
	 /**
	  * Package-visible so the dialog listeners can set the result on this activity and finish it.
	  */
	 Activity activity = null;

	private ProgressDialog progressDialog = null;
	public static final String SEPARATOR = System.getProperty("file.separator");

	
	 public FontUnzipTask(Activity activity) {
	    	this.activity = activity;
	        progressDialog = new ProgressDialog(this.activity);
	        progressDialog.setTitle("解凍中");
	        progressDialog.setMessage("しばらくお待ちください.");
	        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	        // Not cancelable, so the user cannot close it while extraction runs.
	        progressDialog.setCancelable(false);

	    }

	@Override
	protected File doInBackground(String... params) {
		File file = new File(params[0]);
		// zipの場合は解凍する
		File ret_file = unzipIfZip(file);
		progressDialog.dismiss();
		return ret_file;
	}

	@Override
	protected void onPreExecute() {
		progressDialog.show();
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		progressDialog.setProgress(progress[0]);
	}

	@Override
	protected void onPostExecute(File file) {
		if (null != file) {
			final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.activity);
			alertDialogBuilder.setTitle("フォント設定");
			alertDialogBuilder.setMessage("フォントファイルを使用しますか？");
			alertDialogBuilder.setPositiveButton("はい", new UseFontListener(this, file));
			alertDialogBuilder.setNegativeButton("いいえ", new CancelFontListener(this));
			alertDialogBuilder.show();
		} else {
			// 解凍できませんでした
			Toast.makeText(this.activity, "解凍できませんでした。", Toast.LENGTH_LONG).show();
		}
	}
	
	private File unzipIfZip(File compressZipFile) {
		// 拡張子が.zipの場合、解凍する
		if (-1 != compressZipFile.getName().toLowerCase().lastIndexOf(".zip")) {
			try {
				return this.unzipFont(compressZipFile);
			} catch (IOException e) {
				return null;
			}
		}
		return null;
	}
	
	private File unzipFont(File compressZipFile)
			throws IOException {
		// Directory holding the archive: the absolute path cut at its last separator, e.g.
		// /data/files/font.zip gives /data/files.
		final String extractedDirectory = compressZipFile.getAbsolutePath()
				.substring(
						0,
						compressZipFile.getAbsolutePath().lastIndexOf(
								SEPARATOR));
		// zipファイルとして開けるか確認する
		new ZipFile(compressZipFile).close();
		File extractedFile = null;
		String extractedFilePath = null;
		ZipInputStream zipInputStream = null;
		try {
			zipInputStream = new ZipInputStream(new FileInputStream(
					compressZipFile));
			ZipEntry zipEntry = null;
			final byte[] readByteArray = new byte[102400];
			int readByte = 0;
			while ((zipEntry = zipInputStream.getNextEntry()) != null) {
				// Only entries whose name contains ".ttf", matched case-sensitively, are written;
				// all others are skipped.
				if (0 > zipEntry.getName().lastIndexOf(".ttf")) {
					continue;
				}
				progressDialog.setMax((int) zipEntry.getSize());
				String fileName = zipEntry.getName();
				// Directory parts inside the archive are dropped, so fonts/a.ttf is written as
				// a.ttf in extractedDirectory.
				if (0 < zipEntry.getName().lastIndexOf("/")) {
					fileName = zipEntry.getName().substring(
							zipEntry.getName().lastIndexOf("/") + 1,
							zipEntry.getName().length());
				}
				// With several .ttf entries each is written and the last path is returned; with
				// none, null is returned.
				extractedFilePath = extractedDirectory + SEPARATOR + fileName;
				FileOutputStream fileOutputStream = null;
				try {
					fileOutputStream = new FileOutputStream(extractedFilePath);
					// Progress counts bytes of the current entry only and restarts at 0 for each
					// font.
					int sumRead = 0;
					while ((readByte = zipInputStream.read(readByteArray)) >= 0) {
						fileOutputStream.write(readByteArray, 0, readByte);
						sumRead  = sumRead + readByte;
						publishProgress(sumRead);
					}
					zipInputStream.closeEntry();
				} catch (IOException e) {
					throw e;
				} finally {
					if (null != fileOutputStream) {
						try {
							fileOutputStream.flush();
							fileOutputStream.close();
						} catch (IOException e) {
						}
					}
				}
			}
		} finally {
			if (null != zipInputStream) {
				try {
					zipInputStream.close();
						
				} catch (IOException e) {
				}
			}
			// The archive is deleted whether extraction succeeded or failed.
			compressZipFile.delete();
		}

		if (null == extractedFilePath) {
			return null;
		}
		extractedFile = new File(extractedFilePath);
		return extractedFile;
	}
}

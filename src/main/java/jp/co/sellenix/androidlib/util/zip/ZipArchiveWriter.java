/*
 * Builds a zip archive from a list of file and directory paths queued with addEntry. create opens
 * the target file, and writeArchive writes a version entry named after the package first, then
 * handles each queued path in order. Files are deflated through writeEntry, directories get an
 * empty entry whose name ends in a separator, and paths that resolve to neither are logged and
 * skipped. The queue persists across create calls until clearEntries empties it, and the 8 KB
 * buffer is shared by every entry.
 */
package jp.co.sellenix.androidlib.util.zip;

import android.content.Context;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.DeviceInfo;

public class ZipArchiveWriter {
	private byte[] buffer = null;

	/**
	 * Raw list holding only String paths, which writeArchive casts back.
	 */
	private ArrayList entries = null;
	public static final String externalMarker = DeviceInfo.getExternalStoragePath();
	
	public Context context = null;
	public String baseDir = null;

	public ZipArchiveWriter(Context context) {
		buffer = new byte[8192];	//8KB
		entries = new ArrayList();
		entries.ensureCapacity(256);
		this.context = context;

		baseDir = new String(context.getFilesDir().getPath() + File.separator);
	}
	
	//バージョンチェック用の情報を保持した独自エントリを書き込む
	protected void writeVersionEntry(ZipOutputStream zipErrorJob) {
		// Named after the package and holding versionCode as a 4-byte int. Failures are rethrown
		// so that the archive is not reported as created.
		ZipEntry zipEntry = new ZipEntry(context.getPackageName());
		DataOutputStream dos = new DataOutputStream(zipErrorJob);

		try {
			zipErrorJob.putNextEntry(zipEntry);
			dos.writeInt(AppState.versionCode);
			zipErrorJob.closeEntry();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
	protected boolean writeEntry(ZipOutputStream zipstream, InputStream is, File sourceFile, ZipEntry outEntry) {
		boolean result = false;
		if ((zipstream != null) && (sourceFile != null)) {
			try {
				int gots = 0;
				// Relies on available() giving the remaining bytes of a FileInputStream; the loop
				// copies that count in chunks of at most 8192, so 20000 bytes go as 8192, 8192 and
				// 3616.
				int red = is.available();
				
				outEntry.setTime(sourceFile.lastModified());
				outEntry.setMethod(ZipOutputStream.DEFLATED);
				zipstream.putNextEntry(outEntry);
				while (red > 0) {
					gots = is.read(buffer, 0, (red > buffer.length) ? buffer.length : red);
					red -= gots;
					zipstream.write(buffer, 0, gots);
				}
				
				zipstream.closeEntry();
				
				result = true;
			} catch (Exception e) {
				//エラーの場合はｽﾄﾘｰﾑが途中でｴﾗｰを含むので、基本復帰不能。
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Only queues the path; nothing is opened or checked until create.
	 */
	public final boolean addEntry(String fullPathForArchive) {
		boolean result = false;
		if(fullPathForArchive != null){
			entries.add(fullPathForArchive);
			result = true;
		}
		return result;
	}

	public final void clearEntries() {
		entries.clear();
	}

	private boolean writeArchive(OutputStream os) {
		ZipOutputStream zipstream = new ZipOutputStream(new BufferedOutputStream(os));
		InputStream is = null;
		boolean result = false;
		File sourceFile = null;

		int size = entries.size();
		// Same value as baseDir, rebuilt from the context.
		String internalStoragePath = context.getFilesDir().getPath() + File.separator;
		try {
			zipstream.setMethod(ZipOutputStream.DEFLATED);
			//ﾊﾞｰｼﾞｮﾝﾁｪｯｸ用独自情報を書き込む
			writeVersionEntry(zipstream);
			
			result = true;
			for (int i = 0;i < size;i++) {
				boolean hasFile = false;
				boolean isDirectory = false;
				String entryFilePath = (String)entries.get(i);
				is = null;
				if (entryFilePath.indexOf(externalMarker) == -1) {
					if (AppState.debugMode) {
						Log.i("ZipArchiveWrite", "Local File[" + entryFilePath + "]");
					}
					//内部ｽﾄﾚｰｼﾞからの読み込み
					if (entryFilePath.indexOf(internalStoragePath) == -1) {
						// A relative name is resolved under internal storage; if that file is
						// missing, the FileInputStream constructor throws, which ends the whole
						// archive with false.
						sourceFile = new File(internalStoragePath + entryFilePath);
						is = new FileInputStream(sourceFile);
					} else {
						sourceFile = new File(entryFilePath);
						// An absolute internal path that does not exist leaves is null, so it is
						// only logged as not found.
						if(sourceFile.exists()){
							is = new FileInputStream(sourceFile);
						}
					}
					if (is != null) {
						hasFile = true;
					} else {
						hasFile = false;
					}
				} else {
					if (AppState.debugMode) {
						Log.i("ZipArchiveWrite", "External File[" + entryFilePath + "]");
					}
					//外部ｽﾄﾚｰｼﾞからの読み込み
					sourceFile = new File(entryFilePath);
					if (sourceFile.isFile() && sourceFile.exists()) {
						is = new FileInputStream(sourceFile);
						hasFile = true;
					} else {
						//ディレクトリだった場合はアーカイブに追加
						if(sourceFile.isDirectory()){
							isDirectory = true;
						} else if(!sourceFile.exists()){
							//存在しない場合でも「.」がﾌｧｲﾙ名に含まれていないものはﾃﾞｨﾚｸﾄﾘとみなす。
							if(entryFilePath.lastIndexOf(".") == -1){
								isDirectory = true;
							}
						}
					}
				}
				//ﾌｧｲﾙの追加
				if (hasFile) {
					int red = is.available();
					if (AppState.debugMode) {
						Log.i("ZipArchiveWrite", "[" + i + "]SrcFile[" + entryFilePath + "]size[" + red + "]");
					}
					//外部ﾒﾓﾘのﾌｧｲﾙはﾏｰｶｰ以降の相対ﾊﾟｽ、内部ﾒﾓﾘのﾌｧｲﾙはﾌｧｲﾙ名をｴﾝﾄﾘ名にする。
					int ls = entryFilePath.indexOf(externalMarker);
					if(ls != -1){
						// Keeps the part after the external path and one separator: with external
						// path "/ext", the path "/ext/data/a.png" gives "data/a.png".
						entryFilePath = entryFilePath.substring(ls + externalMarker.length() + 1, entryFilePath.length());
					} else {
						int nc = entryFilePath.lastIndexOf(File.separator);
						// Internal files keep only the name after the last separator, so two files
						// with the same name in different folders get the same entry name, and
						// ZipOutputStream rejects the second with a ZipException, ending the
						// archive as false.
						entryFilePath = entryFilePath.substring(nc + 1, entryFilePath.length());
					}
					boolean written = writeEntry(zipstream, is, sourceFile, new ZipEntry(entryFilePath));
					// Closed right away; the finally block only closes the stream still held in is
					// when the loop exits.
					is.close();
					if(written){
						if (AppState.debugMode) {
							Log.i("ZipArchiveWrite", "AddZipEntry[" + entryFilePath + "]");
						}
					} else {
						result = false;
						break;
					}
				}
				//ﾃﾞｨﾚｸﾄﾘの作成。最後のﾃﾞｨﾚｸﾄﾘ名に「/」を付けた名前でｴﾝﾄﾘを追加する。
				else if(isDirectory){
					int pathsize = entryFilePath.length();
					//ﾙｰﾄﾃﾞｨﾚｸﾄﾘのｴﾝﾄﾘは登録しない。
					if (pathsize > 1) {
						int sepIndex = entryFilePath.lastIndexOf(File.separator);
						String reFilePath = null;
						// "/ext/data/img/" ends with the separator, so the search backs up to the
						// previous one and yields "img/"; "/ext/data/img" also yields "img/"
						// through the else branch.
						if(sepIndex == (pathsize - 1)){
							sepIndex = entryFilePath.lastIndexOf(File.separator, (sepIndex - 1)) + 1;
							reFilePath = entryFilePath.substring(sepIndex, pathsize);
						} else {
							reFilePath = entryFilePath.substring(sepIndex + 1, pathsize) + File.separator;
						}
						zipstream.putNextEntry(new ZipEntry(reFilePath));
						zipstream.closeEntry();
						if (AppState.debugMode) {
							Log.i("ZipArchiveWrite", "[" + i + "] Make Directory[" + reFilePath + "] " + sepIndex + " " + pathsize);
						}
					}
				} else {
					if (AppState.debugMode) {
						Log.e("ZipArchiveWrite", "[" + i + "] FileNotFound[" + entryFilePath + "]");
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			result = false;	//ストリーム操作に失敗
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			try {
				// finish writes the central directory; close also closes the FileOutputStream
				// passed in from create.
				zipstream.finish();
				zipstream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Truncates or creates the file; returns false for a null name, an open failure or any failed
	 * entry, and a failed write can leave a partial file behind.
	 */
	public final boolean create(String zipName) {
		boolean result = false;
		if (zipName != null) {
			File createFile = new File(zipName);
			boolean fd = createFile.exists();

			if (AppState.debugMode) {
				Log.d("ZipArchiveWrite", "Create ZipFile[" + zipName + "] FileFound[" + fd + "] Write[" + createFile.canWrite() + "]");
			}
			
			OutputStream os = null;
			try {
				os = new FileOutputStream(createFile, false);
				// ZIPﾌｧｲﾙｱｰｶｲﾌﾞ作成。
				result = writeArchive(os);
			} catch (Exception e) {
				e.printStackTrace();
				result = false;	//ﾌｧｲﾙの作成に失敗
			} finally {
				if (os != null) {
					try {
						os.flush();
						os.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		return result;
	}
}

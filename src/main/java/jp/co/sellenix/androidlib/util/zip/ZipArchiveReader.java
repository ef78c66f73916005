/*
 * Unpacks a zip archive from a file path, either into app-private storage via
 * Context.openFileOutput or into a directory on external storage. The choice is made once in the
 * constructor by whether outputDir contains the external storage path. readFile opens the file;
 * readEntries requires the first entry to be the version entry named after the package, then walks
 * the remaining entries and hands each file to the internal or external writer. In test mode
 * entries are read and their sizes counted, but no file data is written. hasError and bytesRead
 * are instance state shared by every call on the reader.
 */
package jp.co.sellenix.androidlib.util.zip;

import android.content.Context;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.DeviceInfo;

public class ZipArchiveReader {
	/**
	 * Shared 8 KB copy buffer, reused for every entry.
	 */
	private byte[] buffer = null;
	
	public static final String externalMarker = DeviceInfo.getExternalStoragePath();
	private String baseDir = null;
	private String outputDir = "";
	private boolean internalMode = false;
	
	public boolean hasError = false;
	public Context context = null;
	private int openMode = Context.MODE_PRIVATE;
	/**
	 * Total uncompressed bytes read from file entries in the latest read; reset at the start of
	 * each readEntries call.
	 */
	private long bytesRead = 0;

	//内部ﾒﾓﾘを使う場合はoutputDirに値を入れない。外部ﾒﾓﾘを使う場合はセパレータを含むフルパスを渡すこと。
	public ZipArchiveReader(Context context, String outputDir, boolean worldAccessible) {
		buffer = new byte[8192];	//8KB
		this.context = context;

		baseDir = new String(context.getFilesDir().getPath() + File.separator);

		this.outputDir = outputDir;
		// An occurrence of the external path anywhere in outputDir selects external mode.
		if (outputDir.indexOf(externalMarker) == -1) {
			internalMode = true;
		} else {
			internalMode = false;
		}
		
		if (worldAccessible) {
			openMode = Context.MODE_PRIVATE;
		} else {
			openMode = Context.MODE_PRIVATE;
		}
	}
	
	/**
	 * Passes isTest true, so entries are read and counted but no file data is written;
	 * extractExternal does the writing pass.
	 */
	public final boolean extract(String zipName) {
		return readFile(zipName, true);
	}
	
	//バージョンチェック用の情報を保持した独自エントリを読み取る
	protected boolean readVersionEntry(ZipInputStream zin, ZipEntry ze) {
		boolean result = false;
		if ((zin != null) && (ze != null)) {
			// Only an entry whose name equals the package name counts; the int read from it is
			// logged but not compared with anything.
			if (ze.getName().compareTo(context.getPackageName()) == 0) {
				DataInputStream dis = new DataInputStream(zin);
				int versionCode = 0;
				boolean retError = false;
				try {
					versionCode = dis.readInt();
				} catch (Exception e) {
					retError = true;
					e.getStackTrace();
				}
				if(retError){
					hasError = true;
					return false;
				}
				if (AppState.debugMode) {
					Log.i("ZipArchiveReader", "Ext Info VersionCode: " + versionCode);
				}
				hasError = false;
				result = true;
			}
		}
		return result;
	}
	
	protected boolean writeInternalEntry(ZipInputStream zipstream, ZipEntry zipEntry, boolean isTest) {
		boolean result = false;
		if ((zipstream != null) && (zipEntry != null)) {
			long size = zipEntry.getSize();
			long mod = 0;
			long wsize = 0;
			long time = zipEntry.getTime();
			String entryName = zipEntry.getName();
			File fp = new File(baseDir + entryName);
			FileOutputStream fileOutputStream = null;
			try {
				if (!isTest) {
					// outputDir is prepended to the entry name here, while the timestamp below is
					// set on baseDir plus the entry name, so the two paths match only when
					// outputDir is empty, as the constructor's comment asks for internal storage.
					fileOutputStream = context.openFileOutput(outputDir + entryName, openMode);
				}
				while (true) {
					wsize = zipstream.read(buffer);
					if (wsize == -1) {
						// mod holds this entry's byte count, which is added to the running total
						// only once the entry ends.
						bytesRead += mod;
						break;
					}
					mod = mod + wsize;
					if (fileOutputStream != null) {
						fileOutputStream.write(buffer, 0, (int)wsize);
					}
				}
				result = true;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} finally {
				if (fileOutputStream != null) {
					try {
						fileOutputStream.flush();
						fileOutputStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			fp.setLastModified(time);
			if (AppState.debugMode) {
				Log.i("ZipArchiveReader", "Save Local Name[" + entryName + "] size[" + size + "/ " + mod + "] date[" + new Date(zipEntry.getTime()) + "]");
			}
		}
		return result;
	}

	private final boolean readEntries(InputStream is, boolean isTest) {
		boolean result = false;
		ZipEntry zipEntry = null;
		if (is != null) {
			ZipInputStream zipInputStream = new ZipInputStream(is);
			try {
				if (!internalMode) {
					File fp = new File(outputDir);
					if(!fp.exists()){ fp.mkdirs(); }
				}
				
				bytesRead = 0;
				// A null or misnamed first entry makes readVersionEntry return false, so the whole
				// read fails without touching the other entries.
				if(readVersionEntry(zipInputStream, zipInputStream.getNextEntry())){
					result = true;
					while((zipEntry = zipInputStream.getNextEntry()) != null){
						// Checked after fetching the next entry, so a failed file or a rejected
						// directory stops the loop before anything else is written.
						if(!result){ break; }
						
						if (zipEntry.isDirectory()) {
							// In internal mode directory entries are skipped and leave result
							// unchanged.
							if (!internalMode) {
								if(!isTest){
									File fp = new File(outputDir + zipEntry.getName());
									// Rejects directory names that resolve outside outputDir, such
									// as "../x".
									if (!isWithinOutputDir(fp)) {
										result = false;
									} else {
										fp.mkdirs();
										if (AppState.debugMode) {
											Log.i("ZipArchiveReader", "Directory Name[" + zipEntry.getName() + "]");
										}
									}
								}
							}
						} else {
							if (internalMode) {
								result = writeInternalEntry(zipInputStream, zipEntry, isTest);
							} else {
								result = writeExternalEntry(zipInputStream, zipEntry, isTest);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// hasError is set here only for stream exceptions; false results returned by the
				// entry writers do not set it.
				result = false;	//エラー発生
				hasError = true;
			} finally {
				try {
					zipInputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	private final boolean readFile(String zipName, boolean isTest) {
		boolean result = false;
		if (zipName != null) {
			File zipFile = new File(zipName);
			boolean fd = zipFile.exists();
			
			if (AppState.debugMode) {
				Log.d("ZipArchiveReader", "Load ZipFile[" + zipName + "] FileFound[" + fd + "] OutPutDir[" + outputDir + "]");
			}
			if (fd) {
				// Cleared before each read; a missing zip file leaves the previous value and
				// returns false.
				hasError = false;
				InputStream fis = null;
				try {
					fis = new FileInputStream(zipFile);
					// ストリームから ZIP ファイルデータを読み込み
					result = readEntries(fis, isTest);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (fis != null) {
						try {
							fis.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		return result;
	}
	
	protected boolean writeExternalEntry(ZipInputStream zipstream, ZipEntry zipEntry, boolean isTest) {
		boolean result = false;
		if((zipstream != null) && (zipEntry != null)){
			long size = zipEntry.getSize();
			long mod = 0;
			long wsize = 0;
			
			String outputFilePath = zipEntry.getName();
			File fos = new File(outputDir + outputFilePath);
			// The entry path is checked before any stream opens, so an entry that escapes
			// outputDir fails the whole extraction even in test mode.
			if (!isWithinOutputDir(fos)) {
				if (AppState.debugMode) {
					Log.e("ZipArchiveReader", "Invalid Entry Name[" + outputFilePath + "]");
				}
				return false;
			}
			FileOutputStream fileOutputStream = null;
				
			try {
				if(!isTest){
					fileOutputStream = new FileOutputStream(fos, false);
				}

				while ((wsize = zipstream.read(buffer)) != -1) {
					mod = mod + wsize;
					if (fileOutputStream != null) {
						fileOutputStream.write(buffer, 0, (int)wsize);
					}
				}
				// Counted in test mode too, so a test pass reports the total uncompressed size.
				bytesRead += mod;
				
				result = true;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} finally {
				if (fileOutputStream != null) {
					try {
						fileOutputStream.flush();
						fileOutputStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			// Runs in test mode too, on whatever file already sits at that path.
			fos.setLastModified(zipEntry.getTime());
			if (AppState.debugMode) {
				Log.i("ZipArchiveReader", "External Name[" + outputFilePath + "] size[" + size + "/ " + mod + "] date[" + new Date(zipEntry.getTime()) + "]");
			}
		}
		return result;
	}
	
	public final boolean extractExternal(String zipName) {
		return readFile(zipName, false);
	}
	
	public final long getBytesRead() {
		return bytesRead;
	}
	
	/**
	 * Compares canonical paths, which resolve ".." and symlinks. With outputDir "/a/out", the
	 * entry "sub/f" gives "/a/out/sub/f" and passes, while "../f" gives "/a/f" and fails.
	 * Appending the separator keeps "/a/outer" from matching "/a/out".
	 */
	private boolean isWithinOutputDir(File target) {
		try {
			String base = new File(outputDir).getCanonicalPath();
			String path = target.getCanonicalPath();
			return path.equals(base) || path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}

/*
 * Reports device, OS and storage facts through static methods. Storage space is computed from
 * StatFs as available blocks times block size. The CPU frequency is read once from the sysfs
 * cpufreq file and cached in cpuFreqMhz. getInternalFreeBytes depends on AppState.init having set
 * appContext, and isPackageInstalled depends on AppState.activity being set.
 */
package jp.co.sellenix.androidlib;

import android.app.ActivityManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import jp.co.sellenix.androidlib.util.Logger;

/**
 * ハードウェア、OS情報を得る
 *
 */
public final class DeviceInfo {
	/**
	 * 0 means the frequency has not been read yet; getCpuDescription fills it in on first use.
	 */
	public static int					cpuFreqMhz = 0;
	public static ActivityManager.MemoryInfo	memoryInfo = new ActivityManager.MemoryInfo();
	public static long					memoryCache = 0L;

	/**
	 * ファイルをサポートする内部ストレージの空き容量情報を返す
	 * @return
	 */
	public static long getInternalFreeBytes () {
		final File	dir = AppState.appContext.getFilesDir();
		long		available = 0;

		if (dir.exists()) {
			final StatFs		stat = new StatFs (dir.getPath());
			final long			blockSize = stat.getBlockSize ();
			final long			availableBlocks = stat.getAvailableBlocks ();

			// Both factors are long, so the product is computed in long: 1000 blocks of 4096 bytes
			// gives 4,096,000. A missing directory gives 0.
			available = availableBlocks * blockSize;
		}
		return available;
	}

	/**
	 * 指定されたパスにあるファイルストレージの空き容量情報を返す
	 * @return
	 */
	public static long getPathFreeBytes (final String path) {
		long	available = 0;

		// A null path or a path that does not exist returns 0.
		if (path != null) {
			final File	dir = new File (path);

			if (dir.exists()) {
				final StatFs		stat = new StatFs (dir.getPath());
				final long			blockSize = stat.getBlockSize ();
				final long			availableBlocks = stat.getAvailableBlocks ();

				available = availableBlocks * blockSize;
			}
		}
		return available;
	}

	/**
	 * ファイルを読み込み文字列を返します
	 * @param filename ファイルのパス
	 * @param charCode 文字コード
	 * @return
	 */
	private static String readFile (final String filename, final String charCode)
	{
		// Returns every line with "\n" appended, so a file holding "X" yields "X\n". On an error
		// it returns whatever was read before the error, possibly "", and prints the message to
		// standard output.
		BufferedReader	br = null;
		String			result = "";

		try
		{
			final InputStream		stream = new FileInputStream(filename);
			final InputStreamReader	fileReader = new InputStreamReader(stream, charCode);

			String str;

			br = new BufferedReader (fileReader);
			while ((str = br.readLine ()) != null)
			{
				result += str + "\n";
			}
		}
		catch (final Exception e)
		{
			System.out.println ("CommonFile.readFile" +e.getMessage ());
		}
		finally
		{
			if (br != null)
			{
				try
				{
					// Closing the BufferedReader also closes the reader and file stream it wraps.
					br.close ();
				}
				catch (final IOException e)
				{
					System.out.println ("CommonFile.readFile" + e.getMessage ());
				}
			}
		}
		return result;
	}

	/**
	 * 外部ストレージのパスを返す
	 * @return
	 */
	public static String getExternalStoragePath() {
		final File	dir = Environment.getExternalStorageDirectory();
		String		path = null;

		try
		{
			// The canonical path is preferred; on any exception the absolute path is returned
			// instead.
			path = dir.getCanonicalPath ();
		} catch (final Exception e)
		{
			e.printStackTrace();
			Logger.error (e.getMessage ());
			path = dir.getAbsolutePath();
		}
		Logger.info ("External Path [" + path + "]");
		return path;
	}

	/**
	 * 指定した名前のパッケージがインストールされているか調べる
	 * @param packageName
	 * @return
	 */
	public static boolean isPackageInstalled (final String packageName) {
		final PackageManager	manager = AppState.activity.getPackageManager ();
		boolean					result = false;
		@SuppressWarnings("unused")
		final List<ApplicationInfo> installedApk = manager.getInstalledApplications (0);

		try {
			// getApplicationInfo throws NameNotFoundException for a package that is not installed,
			// which leaves result false.
			manager.getApplicationInfo(packageName, 0);

			result = true;
		} catch (final PackageManager.NameNotFoundException e) {
			;;
		}

		return result;
	}

	/**
	 * 外部ストレージの利用可能状態を返す
	 * @return 1: マウント済み 2: 未マウント 0x80000005: 利用不可 0: その他
	 */
	public static int getExternalStorageStatus () {
		// Maps the storage state to 1 for mounted, 2 for shared or unmounted, and 0x80000005 for
		// nofs, unmountable or bad removal; removed, checking and any other state give 0.
		final String	status = Environment.getExternalStorageState ();
		int				result = 0;

		// For strings, compareTo returning 0 means the contents are equal.
		if (status.compareTo (Environment.MEDIA_MOUNTED) == 0) {
			return 1;	// マウント済み
		} else if (status.compareTo (Environment.MEDIA_REMOVED) == 0) {
			return 0;
		} else if (status.compareTo (Environment.MEDIA_CHECKING) == 0) {
			return 0;
		} else if (status.compareTo (Environment.MEDIA_SHARED) == 0) {
			return 2;	// 取り出されている(USB接続中)
		} else if (status.compareTo (Environment.MEDIA_UNMOUNTED) == 0) {
			return 2;	// マウントされていない
		} else if (status.compareTo (Environment.MEDIA_NOFS) == 0) {
			// 0x80000005 has its top bit set, so as an int it is negative.
			return 0x80000005; // 利用不可
		} else if (status.compareTo (Environment.MEDIA_UNMOUNTABLE) == 0) {
			return 0x80000005;
		} else if (status.compareTo (Environment.MEDIA_BAD_REMOVAL) == 0) {
			return 0x80000005;
		}
		return result;
	}

	/**
	 * CPU情報を返す。（アーキテクチャ名、クロック数[MHz]）
	 * @return
	 */
	public static String getCpuDescription () {
		String description = Build.CPU_ABI + " ";

		String filename = File.separator + "sys" + File.separator +
		"devices" + File.separator +
		"system" + File.separator +
		"cpu" + File.separator + "cpu0" +
		File.separator + "cpufreq" + File.separator +
		"scaling_max_freq";

		// The file is read only while the cached value is 0.
		if (cpuFreqMhz == 0) {
			String	content = readFile (filename, "UTF8");
			int		delimPos = content.indexOf ("\n");
			// If the read gives no newline, e.g. an unreadable file returning "", the default
			// 1,000,000 is kept and becomes 1000 after the division below.
			long	freqHz = 1000000;

			if (delimPos != -1) {
				String	freqStr = content.substring (0, delimPos);

				// The first line holds kHz: "1512000" becomes 1512 MHz after dividing by 1000. A
				// non-numeric line makes parseLong throw NumberFormatException, which is not
				// caught here.
				freqHz = Long.parseLong (freqStr);
			}
			// kHz を MHz に変換
			freqHz /= 1000;
			cpuFreqMhz = (int) freqHz;
		}
		description += cpuFreqMhz + "MHz";

		return description;
	}

	/**
	 * OS の SDKバージョンを返す
	 * @return
	 */
	public static int getSdkVersion () {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * OS バージョンの名称を返す
	 */
	public static String getAndroidVersionName () {
		String description = "Android OS ";

		// SDK levels from 1 through 16 get a version string; any other level reports "Unknown
		// Version".
		switch (getSdkVersion ()) {
			case Build.VERSION_CODES.BASE:				// 1
				description += "1.0";
				break;
			case Build.VERSION_CODES.BASE_1_1:			// 2
				description += "1.1";
				break;
			case Build.VERSION_CODES.CUPCAKE:			// 3
				description += "1.5";
				break;
			case Build.VERSION_CODES.DONUT:				// 4
				description += "1.6";
				break;
			case Build.VERSION_CODES.ECLAIR:			// 5
				description += "2.0";
				break;
			case Build.VERSION_CODES.ECLAIR_0_1:			// 6
				description += "2.0.1";
				break;
			case Build.VERSION_CODES.ECLAIR_MR1:		// 7
				description += "2.1";
				break;
			case Build.VERSION_CODES.FROYO:				// 8
				description += "2.2";
				break;
			case Build.VERSION_CODES.GINGERBREAD:		// 9
				description += "2.3";
				break;
			case Build.VERSION_CODES.GINGERBREAD_MR1:	// 10
				description += "2.3.3";
				break;
			case Build.VERSION_CODES.HONEYCOMB:			// 11
				description += "3.0";
				break;
			case Build.VERSION_CODES.HONEYCOMB_MR1:		// 12
				description += "3.1";
				break;
			case Build.VERSION_CODES.HONEYCOMB_MR2:		// 13
				description += "3.2";
				break;
			case Build.VERSION_CODES.ICE_CREAM_SANDWICH:	// 14
				description += "4.0";
				break;
			case Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1:	// 15
				description += "4.03";
				break;
			case Build.VERSION_CODES.JELLY_BEAN:			// 16
				description += "4.1";
				break;
			default:
				description += "Unknown Version";
				break;
		}
		return description;
	}

	/**
	 * デバイスのモデル名を返す
	 * @return
	 */
	public static String getDeviceModel () {
		return Build.MODEL + " [" + Build.PRODUCT + "]";
	}

	/**
	 * Javaヒープの使用率(%)を返す
	 * @return
	 */
	public static int getHeapUsagePercent () {
		// Both values are in bytes despite the names. Example: max 67,108,864 and used 16,777,216
		// give 100/67,108,864×16,777,216 = 25.
		final int maxMB		= (int) (Runtime.getRuntime().maxMemory());
		final int usedMB	= (int) (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());

		return (int) (100.0f / maxMB * usedMB);
	}

}

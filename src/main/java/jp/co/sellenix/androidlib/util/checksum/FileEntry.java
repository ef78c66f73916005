/*
 * Holds one file to verify: its full path, its expected MD5, and whether the last check of it
 * passed.
 */
package jp.co.sellenix.androidlib.util.checksum;

/**
 * チェックされるファイルの情報
 *
 */
public final class FileEntry {
	final Md5Checker owner;
	public String path;
	public String expectedMd5;
	/**
	 * Written by the checker thread in doWork; reset to false at the start of each run.
	 */
	public boolean ok;

	public FileEntry(final Md5Checker checker,
						final String filePath,
						final String expectedMd5) {
		super();
		this.owner = checker;
		this.path = filePath;
		this.expectedMd5 = expectedMd5;
		this.ok = false;
	} // constructor
} // class

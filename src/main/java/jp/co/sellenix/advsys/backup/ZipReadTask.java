/*
 * Extends ZipArchiveReader so the thread yields after each internal or external entry is written,
 * giving other threads a chance to run during long extractions. onStart, isSkipped and getMessage
 * are hooks that default to doing nothing, returning false and returning null.
 */
package jp.co.sellenix.advsys.backup;

import android.content.Context;

import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.co.sellenix.androidlib.util.zip.ZipArchiveReader;

public class ZipReadTask extends ZipArchiveReader {
	public ZipReadTask(Context context, String dataPathName, boolean keepOldArchive) {
		super(context, dataPathName, keepOldArchive);
	}

	public void onStart() {
	}

	@Override
	protected final boolean writeInternalEntry(ZipInputStream input, ZipEntry entry, boolean keepOldArchive) {
		// The superclass result is returned unchanged; the yield only adds a pause point.
		boolean result = super.writeInternalEntry(input, entry, keepOldArchive);
		Thread.yield();
		return result;
	}

	public boolean isSkipped() {
		return false;
	}

	@Override
	protected final boolean writeExternalEntry(ZipInputStream input, ZipEntry entry, boolean keepOldArchive) {
		boolean result = super.writeExternalEntry(input, entry, keepOldArchive);
		Thread.yield();
		return result;
	}

	public String getMessage() {
		return null;
	}
}

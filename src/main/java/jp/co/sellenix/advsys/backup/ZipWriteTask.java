/*
 * Extends ZipArchiveWriter so the thread yields after each entry is written, returning the
 * superclass result unchanged; checkFlags is an empty hook.
 */
package jp.co.sellenix.advsys.backup;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.co.sellenix.androidlib.util.zip.ZipArchiveWriter;

public class ZipWriteTask extends ZipArchiveWriter {
	public ZipWriteTask(Context context) {
		super(context);
	}

	public void checkFlags() {
	}

	@Override
	protected final boolean writeEntry(ZipOutputStream output, InputStream input, File src, ZipEntry entry) {
		boolean result = super.writeEntry(output, input, src, entry);
		Thread.yield();
		return result;
	}
}

/*
 * Adds a version entry to a zip backup. checkFlags first records whether any listed product
 * reports one of two accepted purchase status codes. writeVersionEntry then stores the app's
 * versionCode and that flag in an entry named after the package, which SaveImporter reads back in
 * the same order.
 */
package jp.co.sellenix.clannad.curve;

import android.content.Context;

import java.io.DataOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.co.sellenix.advsys.backup.ZipWriteTask;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.util.Logger;
import jp.co.sellenix.clannad.ClannadActivity;

public final class SaveExporter extends ZipWriteTask {

    protected boolean flagSet = false;

    public SaveExporter(Context context) {
        super(context);
    }

    // Sets flagSet if any product reports one of the two accepted purchase states
    @Override
    public final void checkFlags() {
        // Cleared first so a value from an earlier export cannot carry over.
        flagSet = false;
        for (int i = 0, length = ClannadActivity.productIds.length; i < length; i++) {
            String productId = ClannadActivity.productIds[i];
            int status = AppState.activity.billingProvider.resolveCode(productId);
            // Stops at the first match; with no products, or no match, the flag stays false.
            if (status == 285217352 || status == 285217896) {
                flagSet = true;
                break;
            }
        }
    }

    @Override
    protected final void writeVersionEntry(ZipOutputStream stream) {
        ZipEntry versionEntry = new ZipEntry(context.getPackageName());
        // The wrapper is never closed, because closing a DataOutputStream also closes the zip
        // stream beneath it.
        DataOutputStream outputStream = new DataOutputStream(stream);

        try {
            stream.putNextEntry(versionEntry);
            // The int is written before the boolean, the order the importer reads them back.
            outputStream.writeInt(AppState.versionCode);
            outputStream.writeBoolean(flagSet);
            Logger.error("Export:" + AppState.versionCode + " " + flagSet);
            stream.closeEntry();
        } catch (Exception e) {
            e.printStackTrace();
            // The failure is rethrown unchecked because this override declares no checked
            // exception.
            throw new RuntimeException(e);
        }
    }
}

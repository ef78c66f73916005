/*
 * Reads the version entry that SaveExporter writes into a zip backup, and refuses the import when
 * the backup carries the purchase flag but this device does not. onStart recomputes the local flag
 * from the product status codes and clears pendingImport. readVersionEntry then compares the local
 * flag with the stored one, and isSkipped and getMessage report a refusal to the base task.
 */
package jp.co.sellenix.clannad.curve;

import android.content.Context;
import android.util.Log;

import java.io.DataInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.co.sellenix.advsys.backup.ZipReadTask;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.util.Logger;
import jp.co.sellenix.clannad.ClannadActivity;

public final class SaveImporter extends ZipReadTask {

    public boolean flagSet = false;
    public boolean pendingImport = false;

    public SaveImporter(Context context) {
        super(context, "", false);
    }

    // PrepareProcess
    @Override
    public final void onStart() {
        // Both flags are reset so a previous import run leaves nothing behind.
        flagSet = false;
        pendingImport = false;

        for (int i = 0, length = ClannadActivity.productIds.length; i < length; i++) {
            String productId = ClannadActivity.productIds[i];
            int status = AppState.activity.billingProvider.resolveCode(productId);
            // Uses the same two status codes as the exporter and stops at the first match.
            if (status == 285217352 || status == 285217896) {
                flagSet = true;
                break;
            }
        }

        Log.i("ZipArchiveReader", "Importer PrepareProcess: " + flagSet);
    }

    @Override
    protected final boolean readVersionEntry(ZipInputStream stream, ZipEntry entry) {
        boolean result = false;
        if (stream != null && entry != null) {
            // Only the entry named after the package is read; any other entry returns false and
            // leaves hasError untouched.
            if ( entry.getName().compareTo(context.getPackageName()) == 0) {
                int versionCode;
                boolean exportedFlag;
                DataInputStream inputStream = new DataInputStream(stream);
                try {
                    // Reads the int and then the boolean, mirroring the exporter's write order.
                    versionCode = inputStream.readInt();
                    exportedFlag = inputStream.readBoolean();
                    Logger.error("Export:" + AppState.versionCode + " " + exportedFlag);
                }
                catch (Exception e) {
                    e.getStackTrace();
                    // An unreadable or truncated entry marks the task failed and returns false.
                    hasError = true;
                    return result;
                }
                if (AppState.debugMode) {
                    Log.i("ZipArchiveReader", "Ext Info VersionCode: " + versionCode);
                }

                // The save was exported with the flag set, but it is not set here
                if (exportedFlag && !flagSet) {
                    // result stays false and hasError is unchanged, and isSkipped now returns
                    // true.
                    pendingImport = true;
                }
                else {
                    // Every other combination is accepted, including a backup without the flag on
                    // a device that has it.
                    hasError = false;
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    public final boolean isSkipped() {
        // Stays false after onStart until a flagged backup meets a device without the flag.
        return pendingImport;
    }

    @Override
    public final String getMessage() {
        // Constant text, returned whether or not an import was refused.
        return "\u8ab2\u91d1\u60c5\u5831\u304c\u78ba\u8a8d\u3067\u304d\u306a\u304b\u3063\u305f\u305f\u3081\u3053\u306e\u30bb\u30fc\u30d6\u30c7\u30fc\u30bf\u306f\u30a4\u30f3\u30dd\u30fc\u30c8\u3067\u304d\u307e\u305b\u3093\u3002";
    }
}

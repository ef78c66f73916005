/*
 * Keeps one process-wide copy of the system save (a title and subtitle, a table of 4096 ints, two
 * bit arrays and a SystemSettings block) and moves it between memory and one file under
 * AppState.localFilesPath. writeFile serialises everything into the preallocated fileBuffer
 * through writeToBuffer and writes that buffer whole. readFile loads the file into the same buffer
 * and parses it with readFromBuffer. Both serialisers call computeLayout first, which puts the
 * settings at a 1024-aligned offset after the other data and rounds the total up to 1024. A
 * missing or oversized file is replaced by a freshly reset default save.
 */
package jp.co.sellenix.advsys.save;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.io.BufferOutputStream;
import jp.co.sellenix.androidlib.util.BitArray;
import jp.co.sellenix.androidlib.util.Logger;

public final class SaveData {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares the same state.
     */
    private static SaveData instance = new SaveData();
    private String title = null;
    private String subtitle = null;
    public int[] fileUsed = null;
    public BitArray primaryBuffer = null;
    public BitArray secondaryBuffer = null;
    public SystemSettings settings = null;
    /**
     * Sized once in the constructor to the total layout size and reused by writeFile and readFile,
     * so a file longer than this is treated as unexpected.
     */
    private byte[] fileBuffer = null;
    SaveLayout layout = new SaveLayout(this, (byte) 0);

    protected SaveData() {
        this.subtitle = null;
        this.title = null;
        this.fileUsed = new int[4096];
        this.primaryBuffer = new BitArray(320000);
        this.secondaryBuffer = new BitArray(16384);
        this.settings = new SystemSettings();
        // Must follow creation of the arrays and settings, because writeToBuffer(null) measures
        // them through computeLayout and only returns the total size.
        this.fileBuffer = new byte[writeToBuffer(null)];
        resetData();
    }

    public static SaveData getInstance() {
        return instance;
    }

    // buffer が null のときは必要なサイズだけを返す
    private int writeToBuffer(byte[] buffer) {
        computeLayout(this.layout);
        SaveLayout layout = this.layout;
        int totalSize = layout.totalSize;
        int headerSize = layout.baseOffset;
        int settingsOffset = layout.dataOffset;
        // Returns totalSize on success, or -1 if a stream write throws; a non-null buffer shorter
        // than totalSize is left untouched but totalSize is still returned, so callers must check
        // the length themselves, as writeFile does.
        if (buffer != null && buffer.length >= totalSize) {
            BufferOutputStream byteStream = new BufferOutputStream(buffer);
            // Stream writes start at baseOffset (0) in the order size word, two UTF strings, the
            // int table, then both bit arrays, which readFromBuffer must mirror exactly.
            byteStream.setBuffer(buffer, headerSize);
            DataOutputStream out = new DataOutputStream(byteStream);
            try {
                out.writeInt(totalSize);
                out.writeUTF(getTitle());
                out.writeUTF(getSubtitle());
                for (int i : this.fileUsed) {
                    out.writeInt(i);
                }
                out.write(this.primaryBuffer.getBytes());
                out.write(this.secondaryBuffer.getBytes());
                // Settings go straight into the buffer at dataOffset rather than through the
                // stream, so the bytes between the end of the stream data and dataOffset are
                // padding.
                this.settings.write(buffer, settingsOffset);
            } catch (IOException e) {
                e.printStackTrace();
                totalSize = -1;
            } finally {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
                try {
                    byteStream.close();
                } catch (IOException e22) {
                    e22.printStackTrace();
                }
            }
        }
        return totalSize;
    }

    // 各領域は1024バイト単位に切り上げる
    private void computeLayout(SaveLayout layout) {
        // Adding 1023 then masking with -1024 rounds up to the next multiple of 1024: a raw 2500
        // bytes gives 3523 & -1024 = 3072, while an exact 2048 stays 2048; a fixed 68 bytes is
        // added to the table and bit array sizes.
        layout.headerSize = ((((this.fileUsed.length * 4) + 68) + this.primaryBuffer.getBytes().length) + this.secondaryBuffer.getBytes().length) + 1023 & -1024;
        layout.settingsSize = this.settings.getDataSize();
        // With the 1024-byte settings block and an aligned headerSize the sum is already aligned,
        // e.g. 3072 + 1024 = 4096.
        layout.totalSize = (layout.headerSize + layout.settingsSize) + 1023 & -1024;
        layout.baseOffset = 0;
        layout.dataOffset = layout.baseOffset + layout.headerSize;
    }

    private boolean readFromBuffer(byte[] buffer) {
        computeLayout(this.layout);
        int headerSize = this.layout.baseOffset;
        int settingsOffset = this.layout.dataOffset;
        boolean success = true;
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(buffer, headerSize, buffer.length - headerSize);
        DataInputStream in = new DataInputStream(byteArrayInputStream);
        try {
            // The stored size is read and discarded; the layout comes from the current array
            // sizes, not from the file.
            in.readInt();
            // Arguments evaluate left to right, so the first UTF string becomes the title and the
            // second the subtitle, matching the write order.
            setNames(in.readUTF(), in.readUTF());
            for (int i = 0; i < this.fileUsed.length; i++) {
                this.fileUsed[i] = in.readInt();
            }
            in.read(this.primaryBuffer.getBytes());
            in.read(this.secondaryBuffer.getBytes());
            this.settings.read(buffer, settingsOffset);
        } catch (IOException e) {
            // Only an IOException from the stream makes this false; fields read before it keep
            // their new values.
            success = false;
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            try {
                byteArrayInputStream.close();
            } catch (IOException e22) {
                e22.printStackTrace();
            }
        }
        return success;
    }

    public static String getSaveFilePath() {
        return AppState.localFilesPath + "advsys.dat";
    }

    public final boolean writeFile() {
        boolean success = false;
        if (this.fileBuffer != null) {
            String saveFilePathString = getSaveFilePath();
            FileOutputStream out = null;
            success = true;
            try {
                if (this.fileBuffer.length < writeToBuffer(null)) {
                    Logger.error("システムセーブを行うためのテンポラリが足りません");
                    return false;
                }
                // A -1 from a failed serialisation differs from the required size and aborts
                // before the file is opened, so the existing file is left as it was.
                if (writeToBuffer(this.fileBuffer) != writeToBuffer(null)) {
                    Logger.error("システムセーブデータの作成に失敗しました");
                    return false;
                }
                // append=false truncates the file, so it holds exactly one buffer image.
                out = new FileOutputStream(saveFilePathString, false);
                out.write(this.fileBuffer);
                out.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                success = false;
            } catch (IOException e3) {
                e3.printStackTrace();
                success = false;
            } finally {
                if (out != null) {
                    try {
                        out.flush();
                        out.close();
                    } catch (IOException e4) {
                        e4.printStackTrace();
                        success = false;
                    }
                }
            }
        }
        return success;
    }

    public final boolean readFile() {
        boolean success = false;
        if (this.fileBuffer != null) {
            String name = getSaveFilePath();
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(name);
                int totalRead = inputStream.available();
                // A file longer than the buffer cannot be parsed in place, so defaults are
                // restored and written over it, and success reflects that rewrite.
                if (totalRead > this.fileBuffer.length) {
                    Logger.error("システムセーブデータのファイルサイズが想定外です");
                    resetData();
                    success = writeFile();
                } else {
                    int i = 0;
                    // Loops because one read may return fewer bytes than asked; i advances by each
                    // chunk while totalRead counts down to zero.
                    while (totalRead > 0) {
                        int nread = inputStream.read(this.fileBuffer, i, totalRead);
                        totalRead -= nread;
                        i += nread;
                    }
                    success = readFromBuffer(this.fileBuffer) & true;
                }
            } catch (FileNotFoundException e2) {
                // ファイルが無ければ初期値で作成する
                resetData();
                success = writeFile();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e3) {
                        e3.printStackTrace();
                    }
                }
            }
        }
        return success;
    }

    private void resetData() {
        this.subtitle = null;
        this.title = null;
        int length = this.fileUsed.length;
        for (int i = 0; i < length; i++) {
            this.fileUsed[i] = 0;
        }
        this.primaryBuffer.clear();
        this.secondaryBuffer.clear();
        this.settings.reset();
    }

    public final void markFileUsed(int id) {
        // Ids outside the secondary bit array are ignored silently, and fileUsed is not touched.
        if (id >= 0 && id < this.secondaryBuffer.getSize()) {
            if (AppState.debugMode && !this.secondaryBuffer.isSet(id)) {
                Logger.debug("[" + id + "]番目のファイルを使用済にしました！");
            }
            this.secondaryBuffer.setBit(id, true);
        }
    }

    public final void setNames(String title, String subtitle) {
        // Null and empty strings are both stored as null, which getTitle and getSubtitle turn back
        // into "", so an empty name round-trips unchanged.
        this.title = title == null ? null : title.length() <= 0 ? null : new String(title);
        this.subtitle = subtitle != null && subtitle.length() > 0 ? new String(subtitle) : null;
    }

    public final boolean isFileUsed(int id) {
        if (id >= 0 && id < this.secondaryBuffer.getSize()) {
            return this.secondaryBuffer.isSet(id);
        }
        Logger.debug("SysSaveData::getUseFileFlag(" + id + ")インデックス範囲外です");
        return false;
    }

    public final String getTitle() {
        return this.title == null ? "" : this.title;
    }

    public final String getSubtitle() {
        return this.subtitle == null ? "" : this.subtitle;
    }
}

/*
 * Static front over ArchiveManager. open returns the first mounted archive's stream, and loadBytes
 * hands that stream to ArchiveSource.readFully, which reads and closes it.
 */
package jp.co.sellenix.androidlib.io;

import java.io.IOException;
import java.io.InputStream;

import jp.co.sellenix.androidlib.c.ArchiveSource;
import jp.co.sellenix.androidlib.file.ArchiveManager;

/**
 * ArchiveManager にマウントされたアーカイブからファイルを読む。
 */
public final class FileLoader
{
    /**
     * ファイルを開く。呼び出し側で閉じること。
     * @return ファイルがなければnull
     */
    public static InputStream open(String fileName)
    {
        return ArchiveManager.open(fileName);
    }

    /**
     * ファイルがあるか
     */
    public static boolean exists(String fileName)
    {
        // Existence is tested by opening the file and closing it at once, so each call opens a
        // stream.
        InputStream in = open(fileName);
        if (in == null)
            return false;
        try { in.close(); } catch (IOException x) {}
        return true;
    }

    /**
     * ファイルの中身をすべて読み込む。
     * @return ファイルがないか読み込みに失敗した場合はnull
     */
    public static byte[] loadBytes(String fileName)
    {
        return ArchiveSource.readFully(open(fileName));
    }
}

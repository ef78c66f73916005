/*
 * Keeps the mounted archives in one static list. open asks each archive in mount order and returns
 * the first non-null stream, so an earlier archive hides a file of the same name in a later one.
 */
package jp.co.sellenix.androidlib.file;

import java.io.InputStream;
import java.util.ArrayList;

import jp.co.sellenix.androidlib.c.ArchiveSource;

/**
 * マウントされたアーカイブの一覧。ファイルはマウントした順に探す。
 */
public final class ArchiveManager
{
    private static final ArrayList<ArchiveSource> archives = new ArrayList<ArchiveSource>();

    /**
     * アーカイブを一覧の最後に加える。同じアーカイブは一度だけ。
     */
    public static void mount(ArchiveSource archive)
    {
        synchronized (archives)
        {
            // contains compares with equals, so a null or already listed archive is ignored and
            // keeps its place.
            if (archive != null && !archives.contains(archive))
                archives.add(archive);
        }
    }

    /**
     * 最初に見つかったアーカイブからファイルを開く。
     * @return どこにもなければnull
     */
    public static InputStream open(String fileName)
    {
        synchronized (archives)
        {
            for (ArchiveSource archive : archives)
            {
                InputStream in = archive.open(fileName);
                if (in != null)
                    return in;
            }
        }
        return null;
    }
}

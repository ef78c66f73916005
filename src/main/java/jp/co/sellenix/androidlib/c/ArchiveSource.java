/*
 * Base for archives that read files by name. Subclasses supply open; readBytes passes that stream
 * to readFully, which reads it whole and closes it in every case. The key is the prefix identifier
 * joins to a file name, and it is what toString returns.
 */
package jp.co.sellenix.androidlib.c;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * ファイルを名前で読み出せるアーカイブの基底クラス。
 */
public abstract class ArchiveSource
{
    /** アーカイブを表すキー (基準パスなど) */
    protected String key = "";

    public ArchiveSource()
    {
    }

    /**
     * @param basePath ファイル名の前に付ける基準パス
     */
    public ArchiveSource(String basePath)
    {
        key = basePath;
    }

    /**
     * ファイルを読み出すストリームを返す。呼び出し側で閉じること。
     * @return ファイルがなければnull
     */
    public abstract InputStream open(String fileName);

    /**
     * キーにファイル名を繋げたもの。
     */
    public String identifier(String fileName)
    {
        return PathSanitizer.join(key, fileName);
    }

    /**
     * ファイルの中身をすべて読み込む。
     * @return ファイルがないか読み込みに失敗した場合はnull
     */
    public byte[] readBytes(String fileName)
    {
        return readFully(open(fileName));
    }

    /**
     * ストリームを終端まで読み込んで閉じる。
     * @return inがnullか読み込みに失敗した場合はnull
     */
    public static byte[] readFully(InputStream in)
    {
        if (in == null)
            return null;

        byte[] result = null;
        try
        {
            // Read to the end: ArchiveStream.available() is not the count left after a read.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            // The loop ends at -1 and also at 0, so a read that returns no bytes is taken as the
            // end of the data.
            while ((n = in.read(chunk, 0, chunk.length)) > 0)
                out.write(chunk, 0, n);
            result = out.toByteArray();
        }
        catch (IOException x)
        {
            // A failed read gives null, never a partial array.
            result = null;
        }
        finally
        {
            // Closing happens on success and failure alike; an error while closing is ignored and
            // leaves the result as it was.
            try { in.close(); } catch (IOException x) {}
        }
        return result;
    }

    @Override public String toString()
    {
        return key;
    }
}

/*
 * Reads resources stored in numbered .pak data files through a .tbl index. The constructor loads
 * the whole table through the given source and parses its 16-byte header. open hashes the name
 * with the header's seed and rotation, then binary-searches the bit-packed entries by hash. It
 * returns the matching .pak stream wrapped in an ArchiveStream limited to the entry's byte range.
 */
package jp.co.sellenix.androidlib.c;

import java.io.IOException;
import java.io.InputStream;

import jp.co.sellenix.androidlib.util.Crc32;

/**
 * Pakアーカイブ(テーブルファイル .tbl とデータファイル xx.pak)からファイル読み込みを提供する。
 * キー名はPack名ではなくそれに属するリソースファイル名。
 */
public final class PackArchive extends ArchiveSource
{
    // データテーブル エントリのビット配置
    private final int hashBits   = 28;
    private final int pakIndexBits   = 4;
    private final int offsetBits  = 20;
    private final int lengthBits = 25;
    private final int hashOffset  = 0;
    private final int pakIndexOffset  = 28;
    private final int offsetOffset  = 32;
    private final int lengthOffset = 52;
    /**
     * Entries are 77 bits each and are packed with no byte alignment, so entry i starts at bit
     * dataOffset*8 + i*77.
     */
    private final int entrySize = hashBits+pakIndexBits+offsetBits+lengthBits;

    // ハッシュのビット数
    private final int hashSize = hashBits;

    // Global
    private final int lengthMask = (1<<(lengthBits)) - 1;
    private final int maxValue = (1<<31)-1;

    // Header
    private final int headerSize = 16;


    // Entrys
    private byte[] table = null;

    // ヘッダ 16bit マジック [0-2]
    private int magic = 0;

    // ヘッダ 16bit エントリ開始位置 [2-4]
    private int dataOffset = 0;

    // ヘッダ 32bit エントリ数 [4-8]
    private int entryCount = 0;

    // ヘッダ 16bit [8-10]
    private int extra = 0;

    // ヘッダ 16bit ハッシュの回転量 [10-12]
    private int rotation = 0;
    
    // ヘッダ 32bit ハッシュのシード [12-16]
    private long seed = 0;

    private ArchiveSource source;
    private String baseName;

    /**
     * FileBaseとPackFileの指定が必要なため、常にIOExceptionを投げる。
     */
    public PackArchive() throws IOException
    {
        throw new IOException("require FileBase and PackFile");    
    }


    /**
     * @param source Pakファイルへアクセスするための手段
     * @param tablePath Pakのテーブルファイルのパス
     */
    public PackArchive(ArchiveSource source, String tablePath)
    {
        key = source + "#" + tablePath;
        
        this.source = source;
        // Drops the last four characters, so "data/res.tbl" gives baseName "data/res"; a path
        // shorter than four characters throws.
        baseName = tablePath.substring(0, tablePath.length() - 4);
        
        // テーブルファイルの処理
        loadTable();
    }


    // データテーブルからデータ読み込み(hash)
    private int hashAt(int index)
    {
        return readBits(table, dataOffset*8 + (index * entrySize) + hashOffset, hashSize);
    }

    // データテーブルからデータ読み込み(pakIndex)
    private int pakIndexAt(int index)
    {
        return readBits(table, dataOffset*8 + (index * entrySize) + pakIndexOffset, pakIndexBits);
    }

    // データテーブルからデータ読み込み(offset)
    private int offsetAt(int index)
    {
        // Offsets are stored in 2048-byte units, so a stored 3 means byte 6144.
        return readBits(table, dataOffset*8 + (index * entrySize) + offsetOffset, offsetBits) * 2048;
    }

    // データテーブルからデータ読み込み(length)
    private int lengthAt(int index)
    {
        return readBits(table, dataOffset*8 + (index * entrySize) + lengthOffset, lengthBits);
    }


    // 可変bit読み込み(上位ビットから)
    private static int readBits(byte[] buffer, int offset, int length)
    {
        // Reads length bits starting at bit offset, most significant bit of each byte first, and
        // returns them as an unsigned value; offset 4 with length 8 gives the low nibble of byte 0
        // followed by the high nibble of byte 1.
        int w = 0;
        int bi = offset>>3;
        int bfs = offset&7;

        while (length > 0)
        {
            int br = 8 - bfs;

            if (br > length) br = length;

            int rmask = (1 << (8-bfs)) - 1;
            w |= ((((buffer[bi] & 0xff) & rmask)>>(8-bfs-br))<<(length-br));
            length -= br; ++bi; bfs = 0;
        }

        return w;
    }


    /**
     * テーブルファイルを読み込みヘッダを解析する。
     * @return マジックが一致すればtrue
     */
    private boolean loadTable()
    {
        // テーブルファイルの読み込み
        table = source.readBytes(baseName + ".tbl");

        // 一括でバイト単位で読み込み
        try
        {
            // Header fields are little-endian; if the table is null or shorter than 16 bytes, the
            // exception is swallowed and the fields not yet parsed keep their previous values.
            magic = ((table[0]&0xff)<<0)|((table[1]&0xff)<<8);
            dataOffset = ((table[2]&0xff)<<0)|((table[3]&0xff)<<8);
            entryCount = ((table[4]&0xff)<<0)|((table[5]&0xff)<<8)|((table[6]&0xff)<<16)|((table[7]&0xff)<<24);
            extra = ((table[8]&0xff)<<0)|((table[9]&0xff)<<8);
            rotation = ((table[10]&0xff)<<0)|((table[11]&0xff)<<8);
            seed = ((table[12]&0xffL)<<0)|((table[13]&0xffL)<<8)|((table[14]&0xffL)<<16)|((table[15]&0xffL)<<24);
        }
        catch (Exception x)
        {}
        return magic == ('P' << 8 | 'P');
    }

    /**
     * fileNameに一致するエントリを読み出すストリームを返す。
     * @param fileName 抽出するエントリを指定するキーファイル名
     * @return エントリのストリーム。一致するエントリがない場合はnull
     */
	@Override public final InputStream open(String fileName)
	{
		PackEntry packEntry;
		find:
		{
			if (table == null)
			{
				packEntry = null;
			}
			else
			{
				// ファイル名のハッシュを回転させて28bitにする
				long crc = Crc32.checksum(fileName, seed);
				// Bits 1 to 5 of rotation give a shift of 0 to 31; rotation 8 gives shift 4, and
				// the hash is then bits 4 to 31 of the checksum.
				int shift = rotation >> 1 & 0x1f;
				int hash = (int) (((crc << (32 - shift)) | (crc >> shift)) & 0xfffffffL);
				if (table != null)
				{
					// ハッシュ順に並んだエントリを二分探索
					int hi = entryCount - 1;
					int lo = 0;
					// Assumes entries ascend by hash; with hashes 10, 20, 30, 40 and target 30, lo
					// moves 0, 1, 2 and stops on the match, while an adjacent lo and hi end the
					// search.
					while (lo != hi && hashAt(lo) != hash)
					{
						int mid = (lo + hi) / 2;
						if (lo == mid)
						{
							break;
						}
						if (hashAt(mid) > hash)
						{
							hi = mid;
							continue;
						}
						lo = mid;
					}
					// Either end may hold the match; the entry is always read from hi, which is
					// set to lo when lo matched.
					if (hashAt(lo) != hash)
					{
						if (hashAt(hi) != hash)
						{
							System.out.println("hash:" + Integer.toHexString(hash) + " not found");
							packEntry = null;
							break find;
						}
					}
					else
					{
						hi = lo;
					}
					packEntry = new PackEntry(this);
					packEntry.hash = hashAt(hi);
					packEntry.pakIndex = (byte) pakIndexAt(hi);
					packEntry.offset = offsetAt(hi);
					packEntry.length = lengthAt(hi);
				}
				else
				{
					packEntry = null;
				}
			}
		}
		if (packEntry == null)
		{
			return null;
		}
		// Pak index 3 opens "data/res03.pak" when baseName is "data/res".
		InputStream pak = source.open(baseName + String.format("%02d", packEntry.pakIndex) + ".pak");
		return pak == null ? null :
			new ArchiveStream(
				pak, packEntry.offset, packEntry.length);
	}
    
    @Override public final boolean equals(Object o)
    {
        return o instanceof PackArchive && ((PackArchive)o).identifier("").equals(this.identifier(""));
    }
}

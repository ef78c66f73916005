/*
 * Wraps a byte array as a little-endian table of 16-byte records, each read as eight shorts. The
 * constructor copies the bytes and adds every record's fifth short to a running total. findRecord
 * starts at a given record offset and adds up that same fifth short until the sum passes a target
 * taken from the index, then returns the record where it stopped. A null array leaves the buffer
 * null, and both methods then treat the table as empty.
 */
package jp.co.sellenix.advsys.records;

import android.util.Log;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 16byte単位のレコードを保持するデータオブジェクト
 *
 */
public final class RecordTable {

	/**
	 * Stays null only when the constructor got null data; its capacity alone fixes the record
	 * count.
	 */
	private ByteBuffer buffer = null;
	private int total = 0;
	
	public RecordTable(byte[] data){
		if(data == null){
			// データとしてnullが渡されたので何もしない
			Log.i("GameLog", "GanData：初期化に渡されたデータがnullです");
			return;
		}
		// put leaves the position at the end, so the position is reset to zero before reading.
		buffer = ByteBuffer.allocate(data.length);
		buffer.put(data);
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		total = 0;
		((Buffer) buffer).position(0);
		
		// Integer division drops a partial tail record, so 40 bytes give two records and the last
		// 8 bytes are never read.
		int count = buffer.capacity() / 16;
		for(int i = count; i > 0; i--){
			buffer.getShort(); // 8byteはシーク
			buffer.getShort();
			buffer.getShort();
			buffer.getShort();
			total += buffer.getShort(); // 5つ目のshortがサイズデータ
			buffer.getShort(); 
			buffer.getShort(); 
			buffer.getShort(); 
		}  
	}

	public final int getRecordCount(){
		if(buffer == null){
			return 0;
		}
		return buffer.capacity() / 16; // 1レコードは16byte 2*8つのshort
	}
	
	public final Record findRecord(int index, int offset /* レコード単位のoffset */,int max /* このID以上のレコードに達したらnullを返す (0以下で無効) */){
		Record res = new Record(this);
		int targetSize = index * 33; // 現状マジックナンバー
		
		if(buffer == null){
			res.id = -1;
			res.valueB = 0;
			res.valueC = 0;
			res.valueD = 0;
			res.size = 0;
			res.valueF = 0;
			res.valueG = 0;
		}else{
			int size = buffer.capacity() / 16; // 1レコードは16byte 2*8つのshort

			try{
				((Buffer) buffer).position(offset * 8 * 2); // 8 = 16 / 2  2 = 16bit / 8bit
				int accumbleSize = 0;
				// The loop runs once per record in the whole table, whatever the offset, so a walk
				// that starts late and never passes the target reads past the end and returns null
				// through the underflow path.
				for(int i = size - 1; i >= 0; i--){
		
					res.id = buffer.getShort();
					res.valueB = buffer.getShort();
					res.valueC = buffer.getShort();
					res.valueD = buffer.getShort();
					res.size = buffer.getShort(); // ここ重要
					res.valueF = buffer.getShort();
					res.valueG = buffer.getShort();
					buffer.getShort(); // ここだけ読み進めるだけ
					
					accumbleSize += res.size;
					// Example: index 1 gives target 33, and sizes 20 then 20 sum to 20 and then
					// 40, so the second record is returned. The size test runs before the max
					// test, so a record that passes the target is returned even when its id is at
					// or above max.
					if(accumbleSize > targetSize){
						break;
					}
					else if(max > 0 && res.id >= max)
					{
						return null;
					}
				}
			}catch(IndexOutOfBoundsException | BufferUnderflowException ex)
			{
				Log.e("GameLog", "バッファの範囲を超えました");
				res = null;
			}
		}
		return res;
	}
	
}

/*
 * Keeps billing records in one static byte buffer mirrored to contents.dat in the app's files
 * directory. The constructor fixes the directory, allocates the buffer and loads the file into it.
 * load decodes the buffer into a caller's record array, and save encodes the array into the buffer
 * and then writes the file. The layout is an int type id, an int record count, then each record's
 * own write output, big-endian through DataOutputStream. needsReset is true when the constructor
 * could not read the file.
 */
package jp.co.sellenix.androidlib.billing;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 外部ストレージ（ファイル）に課金状態をロード／セーブするクラス
 */
public final class BillingStorage {
	/**
	 * Shared by every instance and static method; writeFile writes its whole length, so a saved
	 * file is 524288 bytes unless loadFile grew the buffer to a larger file.
	 */
	private static byte[] buffer = null;
	private static String fileName = "contents.dat";
	public static boolean needsReset = true;
	public static String directory = null;
	/**
	 * Per-instance lock, so load and save on one instance do not overlap; the static loadFile and
	 * debugClear do not take it.
	 */
	private Object lock = new Object();

	public BillingStorage( Context context ) {
		// ファイルディレクトリを取得
		String pathName = new String();
		try {
			pathName = context.getFilesDir().getCanonicalPath();
		} catch( IOException e ) {
			e.printStackTrace();
		}

		// ディレクトリがセパレータで終わっていない場合は付け加える
		if( pathName.charAt( pathName.length() - 1 ) != File.separatorChar ) {
			pathName += File.separatorChar;
		}
		BillingStorage.directory = new String( pathName );

		buffer = new byte[1024 * 512];
		// When the file is missing, needsReset becomes true and the fresh buffer stays all zeros.
		BillingStorage.needsReset = !loadFile();
	}

	/**
	 * @return 格納する要素数
	 */
	public static int getCount() {
		return BillingStorage.readCount( BillingStorage.buffer );
	}

	/**
	 * Skips the type id and returns the second int, the record count; if fewer than 8 bytes can be
	 * read, the exception is logged and 0 is returned.
	 */
	private static int readCount( byte[] data ) {
		int result = 0;

		ByteArrayInputStream bais = new ByteArrayInputStream( data );
		DataInputStream dis = new DataInputStream( bais );

		try {
			dis.readInt();
			result = dis.readInt();
		} catch( IOException ex ) {
			ex.printStackTrace();
		}

		return result;
	}

	private static boolean writeFile( String fileName ) {
		Log.i( "BillItemListCtr", "saveData:" + fileName );
		boolean result = true;

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream( fileName, false );

			try {
				fos.write( buffer );
				fos.flush();
			} catch( IOException ex ) {
				ex.printStackTrace();
				result = false;
			}
		} catch( IOException e ) {
			e.printStackTrace();
			result = false;
		} finally {
			if( fos != null ) {
				try {
					fos.close();
				} catch( IOException e ) {
					e.printStackTrace();
					result = false;
				}
			}
		}

		return result;
	}

	/**
	 * BillingRecord の配列をバイナリに書き出す
	 * @param data 書き込み先バイナリデータ
	 * @param records 書き出すレコード
	 * @return 実行結果
	 */
	private static boolean serialize( byte[] data, BillingRecord[] records ) {
		if( records != null && data != null ) {
			// Records go to a growable stream and are copied into data only after every write
			// succeeded, so a failed write leaves the previous buffer contents in place.
			ByteArrayOutputStream baos = new ByteArrayOutputStream( data.length );
			DataOutputStream dos = new DataOutputStream( baos );
			BillingRecord object = null, reference = records[0];
			boolean result = true;

			// 有効なアイテムの数を数える
			int size = records.length;
			int count = 0;
			// Only non-null records that are not invalid are counted for the header.
			for( int i = 0; i < size; ++i ) {
				if( records[i] != null ) {
					if( ! records[i].isInvalid() ) {
						++count;
					}
				}
			}

			if( count != 0 ) {
				try {
					dos.writeInt( reference.getTypeId() );
					dos.writeInt( count );
				} catch( IOException ioex ) {
					ioex.printStackTrace();
				}
			}

			for( int i = 0; i < count ; ++i ) {
				object = records[i];
				String suffix = "-Save" + i;
				object.refresh();

				if( ! object.write( dos ) ) {
					result = false;
					break;
				}
			}
			try {
				dos.flush();
				dos.close();
			} catch( IOException ex ) {
				ex.printStackTrace();
			}

			if( result ) {
				byte[] a = baos.toByteArray();
				System.arraycopy( a, 0, data, 0, a.length );
			}
			return result;
		}

		return false;
	}

	/**
	 * アプリ内課金用の商品一覧をデバッグ用に削除します
	 */
	public static void debugClear() {
		int size = buffer.length;
		// After zeroing, the stored type id reads as 0, which matches neither PurchaseRecord's nor
		// ResultRecord's id, so a later load rejects the data and leaves the records cleared.
		for( int i = 0; i < size; i++ ) {
			buffer[i] = (byte)0;
		}
		BillingStorage.writeFile( BillingStorage.getFilePath() );
		Log.i( "BillItemListCtr", "debugClearListDelete" );
	}

	/**
	 * BillingRecord を指定された配列に読み込んで設定する
	 * @param data 読み込み元バイナリデータ
	 * @param records 書き込み先
	 * @return 実行結果
	 */
	private static boolean deserialize( byte[] data, BillingRecord[] records ) {
		boolean result = false;

		if( data != null && records != null ) {
			// 一旦、対象の配列をクリアする
			for( int i = 0; i < records.length; ++i ) {
				if( records[i] != null ) {
					records[i].clear();
				}
			}

			ByteArrayInputStream bais = new ByteArrayInputStream( data );
			DataInputStream dis = new DataInputStream( bais );
			int count = 0;

			try {
				int id = dis.readInt();
				count = dis.readInt();

				// The header must equal records[0].getTypeId(), so the first slot must be non-null
				// and of the stored record type.
				if( id != records[0].getTypeId() ) {
					result = false;
					return result;
				}
			} catch( IOException ex ) {
				ex.printStackTrace();
				return result;
			}

			BillingRecord object = null;
			for( int i = 0; i < count; ++i ) {
				object = records[i];
				if( object != null ) {
					object.clear();

					// 順番に読み込んで最後までいったら成功とみなす
					if( object.read( dis ) ) {
						object.refresh();
					} else {
						return result;
					}
				}
			}
			result = true;
		}

		return result;
	}

	/**
	 * @return 読み込みが成功すれば true
	 */
	public static boolean loadFile() {
		String fileName = BillingStorage.getFilePath();
		boolean result = true;

		FileInputStream fis = null;
		try {
			fis = new FileInputStream( fileName );
			try {
				int readed = 0;
				int currentRead = 0;
				// available() is taken as the file size; the buffer is replaced when the file is
				// larger and is never shrunk.
				int readSize = fis.available();
				int bufferSize = BillingStorage.buffer.length;
				if( readSize > bufferSize ) {
					BillingStorage.buffer = new byte[readSize];
				}

				// One read may return fewer bytes than asked, so reading continues until readSize
				// bytes have arrived.
				while( readSize > 0 ) {
					readed = fis.read( BillingStorage.buffer, currentRead, readSize );
					readSize -= readed;
					currentRead += readed;
				}
			} catch( FileNotFoundException ex ) {
				result = false;
			} catch( IOException ex ) {
				ex.printStackTrace();
				result = false;
			}
		} catch( FileNotFoundException e ) {
			// ファイルが存在しない
			result = false;
		} catch( IOException e ) {
			e.printStackTrace();
			result = false;
		} finally {
			if( fis != null ) {
				try {
					fis.close();
				} catch( IOException e ) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	private static String getFilePath() {
		// directory is set only by the constructor, so a BillingStorage must exist before the
		// static loadFile or debugClear build this path.
		return new StringBuilder( String.valueOf( BillingStorage.directory ) ).append( BillingStorage.fileName ).toString();
	}

	/**
	 * ロードする
	 * @param records 読み込み先配列
	 */
	public final void load( BillingRecord[] records ) {
		synchronized( this.lock ) {
			BillingStorage.deserialize( buffer, records );
		}
	}

	/**
	 * セーブする
	 * @param records 処理対象
	 */
	public final void save( BillingRecord[] records ) {
		synchronized( this.lock ) {
			// The file is written only when serialization succeeded, so a failed record write
			// keeps both the buffer and the file unchanged.
			boolean rc = BillingStorage.serialize( buffer, records );
			if( rc ) {
				BillingStorage.writeFile( BillingStorage.getFilePath() );
			}
		}
	}
}

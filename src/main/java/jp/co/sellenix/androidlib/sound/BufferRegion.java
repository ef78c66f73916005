/*
 * Describes one slice of AudioManager's shared direct buffer: the buffer, the byte offset where
 * the slice starts and its length; configure builds one per region.
 */
package jp.co.sellenix.androidlib.sound;

import java.nio.ByteBuffer;

/**
 * 内部的なバッファ変数をまとめて扱いやすくするためのクラス
 */
final /* package */ class BufferRegion 
{
	final AudioManager 	owner; // 所有するAudioManager
	// バッファ詳細
	public 		ByteBuffer 	buffer; 	// バッファ本体
	public 		int 		offset;   	// バッファのオフセット
	public 		int 		length;		// バッファのサイズ
	public BufferRegion(AudioManager _owner,ByteBuffer _buffer,
							int _offset,int _length)
	{
		owner  = _owner;
		buffer = _buffer;
		offset = _offset;
		length = _length;
	}
}

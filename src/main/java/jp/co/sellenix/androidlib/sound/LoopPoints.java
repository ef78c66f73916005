/*
 * Start and end of a BGM loop, copied by loadBgm into loopStart and loopEnd.
 */
package jp.co.sellenix.androidlib.sound;

/**
 * BGMのループポイント
 */
public final class LoopPoints 
{
	public int start;
	public int end;
}

/*
 * Declares two JNI functions that create and apply a binary difference between byte buffers. Their
 * native library must be loaded before either one is called.
 */
package jp.co.sellenix.androidlib.util;

public class Diff
{
	public static native int DiffCreate(byte[] pNrtBuffer, byte[] pOrigBuffer, int iOrigBufferSize, 
			byte[] pDiffBuffer, int iDiffBufferSize, int iOptMode);
	
	public static native void DiffPatch(byte[] pPtchBuffer, int iPtchBufferSize, byte[] pDiffBuffer, int iDiffBufferSize);

}

/*
 * Reads the app's own package signatures through PackageManager and returns either the first
 * signature as a string or a hash of its bit-inverted characters. Both methods return null for a
 * null context, an empty signature array, or any exception during lookup, which is swallowed.
 */
package jp.co.sellenix.androidlib.util.signature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import jp.co.sellenix.androidlib.util.Logger;
import jp.co.sellenix.androidlib.util.checksum.Md5Hasher;

public final class SignatureUtil {
	/*
	 * ﾊﾟｯｹｰｼﾞに対して設定されている電子署名を取得し、それを返却します。
	 * 戻り値
	 *   電子署名情報の文字列
	 *   取得できなかった場合はnull
	 */
	public static String getSignature2(Context context) {
		String result = null;
		if (context != null) {
			try {
				final PackageInfo packageInfo =
					context.getPackageManager().getPackageInfo(context.getPackageName(),
															   PackageManager.GET_SIGNATURES);
				final int signatureLen = packageInfo.signatures.length;
				if (signatureLen > 0) {
					String sign = null;
					// The loop stops on its second pass once sign is set, so the result is
					// signatures[0].
					for (int i = 0;i < signatureLen;i++) {
						if (sign != null) {
							result = sign;
							break;
						}
						sign = packageInfo.signatures[i].toCharsString();
					}
					result = sign;
				} else {
					Logger.error("SignatureUtil::getSignature() 署名情報を取得できませんでした。");
				}
			} catch (Exception e) {
				//パッケージ取得失敗
			}
		}
		return result;
	}
	
	/*
	 * ﾊﾟｯｹｰｼﾞに対して設定されている電子署名を反転した上でハッシュ化し、文字列で返す。
	 * 戻り値
	 *   電子署名のハッシュ文字列
	 *   取得できなかった場合はnull
	 */
	public static String getSignatureHash(Context context) {
		String result = null;
		if (context != null) {
			try {
				final PackageInfo packageInfo =
					context.getPackageManager().getPackageInfo(context.getPackageName(),
															   PackageManager.GET_SIGNATURES);
				final int signatureLen = packageInfo.signatures.length;
				if (signatureLen > 0) {
					char[] sign = null;
					for (int i = 0;i < signatureLen;i++) {
						if (sign != null) {
							break;
						}
						sign = packageInfo.signatures[i].toChars();
					}
					if (sign != null) {
						//全て反転
						for (int i = 0;i < sign.length;i++) {
							// XOR with 0xFFFF flips all 16 bits of each char, so 'a' (0x0061)
							// becomes 0xFF9E, and the hash differs from one taken over the plain
							// signature text.
							sign[i] ^= 0xFFFF;
						}
						//ﾊｯｼｭ化
						final byte[] bytes = new String(sign).getBytes();
						result = (bytes == null) ? null : (new Md5Hasher()).hashBytes(bytes, bytes.length);
						System.gc();
					} else {
						Logger.error("SignatureUtil::getSignature() 署名情報を取得できませんでした。");
					}
				} else {
					Logger.error("SignatureUtil::getSignature() 署名情報を取得できませんでした。");
				}
			} catch (Exception e) {
				//パッケージ取得失敗
			}
		}
		return result;
	}
}

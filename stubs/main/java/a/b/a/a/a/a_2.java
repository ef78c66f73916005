package a.b.a.a.a;

/**
 * Stand-in for the licensing library's obfuscator of the cached response. The refusing stand-in
 * caches nothing, so it only keeps what it is given.
 */
public class a_2 {
	final byte[] salt;
	final String packageName;
	final String deviceId;

	public a_2(byte[] salt, String packageName, String deviceId) {
		this.salt = salt;
		this.packageName = packageName;
		this.deviceId = deviceId;
	}
}

package a.b.a.a.a;

import android.content.Context;

/**
 * Stand-in for the licensing library's server-managed policy. No licence server can be reached
 * here, so the policy never allows.
 */
public class t {
	final Context context;
	final a_2 obfuscator;

	public t(Context context, a_2 obfuscator) {
		this.context = context;
		this.obfuscator = obfuscator;
	}

	boolean allowAccess() {
		return false;
	}
}

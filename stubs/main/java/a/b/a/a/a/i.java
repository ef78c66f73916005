package a.b.a.a.a;

import android.content.Context;

/**
 * Stand-in for the licensing library's checker. It stands for a licence server that always
 * refuses: every check ends in the callback's b() (do not allow). No key passes it.
 */
public class i {
	final Context context;
	final t policy;
	final String key;

	public i(Context context, t policy, String key) {
		this.context = context;
		this.policy = policy;
		this.key = key;
	}

	/** Checks the licence and reports the result to the callback. */
	public synchronized void a(m callback) {
		if (policy.allowAccess()) {
			callback.a();
		} else {
			callback.b();
		}
	}

	/** Releases the checker. */
	public synchronized void a() {
	}
}

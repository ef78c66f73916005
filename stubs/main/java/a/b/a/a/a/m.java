package a.b.a.a.a;

/**
 * Stand-in for the licensing library's result callback: a() allows, b() does not allow, c()
 * reports an application error.
 */
public interface m {
	void a();

	void b();

	void c();
}

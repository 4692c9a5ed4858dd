/*
 * Calls m() on the owner and, on its result, a(), then passes "androidx:appcompat" to owner.e.b.a,
 * then d().
 */
package app.runtime;

import e.b_2;
import app.runtime.l_2;
import app.runtime.p_2;

public final class AppCompatStartup implements b_2 {
	public final l_2 owner;

	public AppCompatStartup(l_2 activity) {
		owner = activity;
	}

	@Override
	public final void a() {
		l_2 activity = owner;
		p_2 session = activity.m();
		session.a();
		activity.e.b.a("androidx:appcompat");
		session.d();
	}
}

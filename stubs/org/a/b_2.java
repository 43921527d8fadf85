package org.a;

/*
 * Stand-in for the obfuscated outside class org.a.b_2 (its library is unknown and no registry
 * serves it), written from the app's only caller base/TimeBarClickListener, which casts a
 * clicked bar view to it and calls a(String). A bar view that takes such clicks implements it.
 */
public interface b_2 {
	void a(String name);
}

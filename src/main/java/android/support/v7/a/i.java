/*
 * Holds two int constants set in a static block, so they are not compile-time constants.
 */
package android.support.v7.a;

public final class i {
    public static final int a;
    public static final int b;

    static {
        a = 2131427328;
        b = 2131427329;
    }
}

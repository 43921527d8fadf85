/*
 * Holds four int constants set in a static block, so they are not compile-time constants and
 * cannot serve as switch case labels.
 */
package android.support.v7.a;

public final class e {
    public static final int a;
    public static final int b;
    public static final int c;
    public static final int d;

    static {
        a = 2131296259;
        b = 2131296260;
        c = 2131296266;
        d = 2131296271;
    }
}

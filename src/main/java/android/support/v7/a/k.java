/*
 * Holds sixteen fixed int arrays built when the class initializes, with no methods around them.
 * The fields are final but the array elements are not, so every reader shares the same arrays and
 * none may write into them without changing them for all.
 */
package android.support.v7.a;

public final class k {
    public static final int[] a = {2130772001, 2130772033, 2130772035, 2130772036, 2130772037, 2130772038, 2130772039,
            2130772040, 2130772041, 2130772042, 2130772043, 2130772044, 2130772045, 2130772046, 2130772047, 2130772048,
            2130772049, 2130772050, 2130772051};
    public static final int[] b = {16842931};
    public static final int[] c = {2130772052, 2130772053, 2130772054, 2130772055, 2130772056, 2130772057, 2130772058};
    public static final int[] d = {16843071};
    /**
     * An empty array of length zero, so any loop over it runs no times.
     */
    public static final int[] e = new int[0];
    /**
     * Every value here also appears in a, and in the same order.
     */
    public static final int[] f = {2130772001, 2130772038, 2130772039, 2130772043, 2130772045};
    public static final int[] g = {2130772059, 2130772060};
    public static final int[] h = {2130772066};
    /**
     * Its first value also appears in a.
     */
    public static final int[] i = {2130772042, 2130772069, 2130772070};
    public static final int[] j = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    /**
     * Shares five values with j, in the same relative order.
     */
    public static final int[] k = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233,
            16843234, 16843235, 16843236, 16843237, 16843375, 2130772071, 2130772072, 2130772073, 2130772074};
    public static final int[] l = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 16843829};
    public static final int[] m = {16843039, 16843296, 16843364, 2130772075, 2130772076};
    public static final int[] n = {16842927, 16843125, 16843126, 16843362, 16843436, 16843437, 2130772077, 2130772078,
            2130772079, 2130772080};
    public static final int[] o = {2130772081, 2130772082, 2130772083, 2130772084, 2130772085, 2130772086};
    public static final int[] p = {16842970, 2130772101, 2130772102};
}

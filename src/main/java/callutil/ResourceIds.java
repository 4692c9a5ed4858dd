/*
 * Holds one static integer table, layoutIds, with a single entry.
 */
package callutil;

public abstract class ResourceIds {

    public static final int[] layoutIds = new int[]{
            2130969206
    };
}

// Stand-in for a library internal (never run by this program).
package common;

public final class CharTable {
    public static final char[] chars = {};
}

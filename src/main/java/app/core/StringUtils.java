/*
 * Treats both null and zero-length character sequences as empty.
 */
package app.core;

public class StringUtils {
    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }
}

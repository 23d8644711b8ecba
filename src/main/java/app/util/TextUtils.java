package app.util;

/**
 * Text comparisons.
 */
public class TextUtils {

    /**
     * True when both hold the same characters (or both are null).
     */
    public static boolean contentEquals(CharSequence a, CharSequence b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.toString().contentEquals(b);
    }
}

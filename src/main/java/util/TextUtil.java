package util;

/**
 * Checks on text.
 */
public final class TextUtil {
    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }

    /** A package name has a dot; a short name has none. */
    public static boolean isPackageName(String name) {
        return name != null && name.contains(".");
    }
}

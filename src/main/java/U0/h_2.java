/*
 * String helpers used by the task classes: trimming, replacing, blank checks and searching, where
 * whitespace means a Java whitespace or space character, no-break spaces included.
 */
package U0;

import com.renroren.onelockbusiness.MainActivity;

public final class h_2 {

    private h_2() {}

    private static boolean isSpace(char c) {
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }

    /** True when the text is empty or holds only whitespace. */
    public static boolean A0(CharSequence text) {
        return MainActivity.isBlank(text.toString());
    }

    /** Replaces every occurrence of oldValue with newValue. */
    public static String B0(String text, String oldValue, String newValue) {
        return text.replace(oldValue, newValue);
    }

    /** The text without leading and trailing whitespace. */
    public static CharSequence C0(String text) {
        int start = 0;
        int end = text.length();
        while (start < end && isSpace(text.charAt(start))) start++;
        while (end > start && isSpace(text.charAt(end - 1))) end--;
        return text.subSequence(start, end);
    }

    /** Index of the first occurrence of needle at or after from, or -1. */
    public static int z0(CharSequence text, String needle, int from, boolean ignoreCase) {
        String haystack = text.toString();
        for (int i = Math.max(from, 0); i + needle.length() <= haystack.length(); i++) {
            if (haystack.regionMatches(ignoreCase, i, needle, 0, needle.length())) return i;
        }
        return -1;
    }
}

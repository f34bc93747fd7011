/*
 * Decides whether text reads right-to-left by scanning its leading characters for the first
 * strongly directional one, falling back to a fixed default. The owner is stored from either
 * constructor. A null owner makes it skip the scan and return the default.
 */
package text.layout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class TextDirectionDetector {
    public final Object owner;
    public final boolean defaultRtl;

    public TextDirectionDetector(TextDirectionOwner owner, boolean defaultRtl) {
        this.owner = owner;
        this.defaultRtl = defaultRtl;
    }

    public TextDirectionDetector(BottomSheetBehavior owner, boolean defaultRtl) {
        this.owner = owner;
        this.defaultRtl = defaultRtl;
    }

    public boolean getDefaultRtl() {
        return defaultRtl;
    }

    /**
     * Returns true if the first strong directional character within the first {@code count}
     * characters is right-to-left, false if it is left-to-right, and the default otherwise.
     */
    public boolean resolveRtl(CharSequence charSequence, int count) {
        // count must lie between 0 and the text length inclusive. For "abc", a count of 4 or -1
        // throws, while 0 is allowed and returns the default because the loop never runs.
        if (charSequence == null || count < 0 || (charSequence.length() - count) < 0) {
            throw new IllegalArgumentException();
        }

        if (owner == null) {
            return getDefaultRtl();
        }

        // 2 means no strong character seen yet, 1 means left-to-right and 0 means right-to-left.
        // The loop stops at the first 0 or 1.
        int result = 2;

        for (int i = 0; i < count && result == 2; ++i) {
            int dir = Character.getDirectionality(charSequence.charAt(i));
            result = switch (dir) {
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT,
                        Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING,
                        Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE -> 1;
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT,
                        Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC,
                        Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING,
                        Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE -> 0;
                // Weak and neutral characters such as digits, spaces and punctuation keep the scan
                // going. So "12 abc" resolves on 'a' to left-to-right and returns false.
                default -> 2;
            };
        }

        return switch (result) {
            case 1 -> false;
            case 0 -> true;
            default -> getDefaultRtl();
        };
    }
}

/*
 * Checks how TextDirectionDetector.resolveRtl picks a direction. The first strong letter among the
 * first count characters decides, and digits, spaces and punctuation are skipped. With no strong
 * letter in range, the constructor's default wins, as it does with a null owner, while a count
 * outside 0..length or null text throws.
 */
package text.layout;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Test;

public class TextDirectionDetectorTest {

    @Test
    public void firstStrongCharacterWithinCountDecides() {
        TextDirectionDetector ltrDefault = new TextDirectionDetector(new TextDirectionOwner(), false);
        TextDirectionDetector rtlDefault = new TextDirectionDetector(new TextDirectionOwner(), true);
        assertTrue(ltrDefault.resolveRtl("12 שלום abc", 11));
        assertFalse(rtlDefault.resolveRtl("(12) abc שלום", 13));
        assertTrue(ltrDefault.resolveRtl(" مرحبا", 6));
        // Only "12 " is examined, so abc never counts and the true default holds.
        assertTrue(rtlDefault.resolveRtl("12 abc", 3));
        assertFalse(ltrDefault.resolveRtl("?! 42", 5));
        assertTrue(rtlDefault.resolveRtl("abc", 0));
        assertTrue(new TextDirectionDetector(new BottomSheetBehavior<>(), false).resolveRtl("שלום", 4));
    }

    @Test
    public void nullOwnerGivesTheDefaultAndABadCountThrows() {
        // The cast selects the TextDirectionOwner constructor; with no owner even Latin text gives
        // the default.
        assertTrue(new TextDirectionDetector((TextDirectionOwner) null, true).resolveRtl("abc", 3));
        TextDirectionDetector detector = new TextDirectionDetector(new TextDirectionOwner(), false);
        assertThrows(IllegalArgumentException.class, () -> detector.resolveRtl("abc", 4));
        assertThrows(IllegalArgumentException.class, () -> detector.resolveRtl("abc", -1));
        assertThrows(IllegalArgumentException.class, () -> detector.resolveRtl(null, 0));
    }
}

/*
 * Verifies that TextLayoutParams compares and prints like the platform's PrecomputedText.Params.
 * One built from a paint plus direction, break strategy and hyphenation frequency equals, hashes
 * and prints the same as one wrapped from a Params holding those settings. Changing any one
 * setting or paint attribute makes them unequal.
 */
package text.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Typeface;
import android.text.Layout;
import android.text.PrecomputedText;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextLayoutParamsTest {

    private static TextPaint paint(float size) {
        TextPaint paint = new TextPaint();
        paint.setTextSize(size);
        return paint;
    }

    /**
     * Fixes LTR, simple breaking and no hyphenation, so callers vary only the paint.
     */
    private static TextLayoutParams params(TextPaint paint) {
        return new TextLayoutParams(paint, TextDirectionHeuristics.LTR, Layout.BREAK_STRATEGY_SIMPLE, Layout.HYPHENATION_FREQUENCY_NONE);
    }

    @Test
    public void equalWhenTheSettingsAndPaintAttributesMatch() {
        TextLayoutParams built = params(paint(14f));
        // A second paint of the same size, so equality must come from paint attributes, not from
        // sharing one TextPaint.
        TextLayoutParams fromPlatform = new TextLayoutParams(new PrecomputedText.Params.Builder(paint(14f))
                .setTextDirection(TextDirectionHeuristics.LTR).setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE)
                .setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NONE).build());
        assertEquals(built, fromPlatform);
        assertEquals(built.hashCode(), fromPlatform.hashCode());
        assertEquals(built.toString(), fromPlatform.toString());
        // elegantTextHeight and the locale are read back from the paint, so the expected string
        // follows the runtime's defaults; the two zeros are BREAK_STRATEGY_SIMPLE and
        // HYPHENATION_FREQUENCY_NONE.
        assertEquals("{textSize=14.0, textScaleX=1.0, textSkewX=0.0, letterSpacing=0.0, elegantTextHeight="
                + built.textPaint.isElegantTextHeight() + ", textLocale=" + built.textPaint.getTextLocales()
                + ", typeface=null, variationSettings=null, textDir=" + TextDirectionHeuristics.LTR
                + ", breakStrategy=0, hyphenationFrequency=0}", built.toString());
    }

    @Test
    public void differsWhenAnySettingOrTextAttributeDiffers() {
        TextLayoutParams base = params(paint(14f));
        assertNotEquals(base, params(paint(15f)));
        assertNotEquals(base, new TextLayoutParams(paint(14f), TextDirectionHeuristics.RTL, Layout.BREAK_STRATEGY_SIMPLE, Layout.HYPHENATION_FREQUENCY_NONE));
        assertNotEquals(base, new TextLayoutParams(paint(14f), TextDirectionHeuristics.LTR, Layout.BREAK_STRATEGY_BALANCED, Layout.HYPHENATION_FREQUENCY_NONE));
        assertNotEquals(base, new TextLayoutParams(paint(14f), TextDirectionHeuristics.LTR, Layout.BREAK_STRATEGY_SIMPLE, Layout.HYPHENATION_FREQUENCY_NORMAL));
        TextPaint typeface = paint(14f);
        typeface.setTypeface(Typeface.MONOSPACE);
        assertNotEquals(base, params(typeface));
        // Underline is a paint flag and font features are a separate setting, so both take part in
        // equality besides size and typeface.
        TextPaint flags = paint(14f);
        flags.setUnderlineText(true);
        assertNotEquals(base, params(flags));
        TextPaint features = paint(14f);
        features.setFontFeatureSettings("smcp");
        assertNotEquals(base, params(features));
    }
}

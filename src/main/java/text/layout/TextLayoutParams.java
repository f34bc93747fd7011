/*
 * Holds the inputs for laying out text: a paint, a direction heuristic, a break strategy and a
 * hyphenation frequency. They are built either from separate values or read out of a platform
 * PrecomputedText.Params. Equality and hashing look inside the paint at its text attributes
 * instead of comparing paint identity. So two objects wrapping different TextPaint instances with
 * the same size, scale, skew, spacing, feature settings, flags, elegant text height, locales and
 * typeface compare equal. The paint is held by reference, so later changes to it change how the
 * object compares and hashes.
 */
package text.layout;

import android.os.Build;
import android.text.PrecomputedText;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.text.TextUtils;

import java.util.Objects;

/**
 * Text layout parameters (paint, text direction, break strategy and hyphenation frequency),
 * compared and hashed by the paint's text attributes.
 */
public final class TextLayoutParams {
    public final TextPaint textPaint;
    public final TextDirectionHeuristic textDirection;
    public final int breakStrategy;
    public final int hyphenationFrequency;

    public TextLayoutParams(
            TextPaint paint,
            TextDirectionHeuristic textDir,
            int strategy,
            int frequency
    ) {

        // On API 29 and later the values are also passed through a platform
        // PrecomputedText.Params builder whose result is not kept. On older versions only the
        // fields are set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            new PrecomputedText.Params.Builder(paint)
                    .setBreakStrategy(strategy)
                    .setHyphenationFrequency(frequency)
                    .setTextDirection(textDir).build();
        }

        textPaint = paint;
        textDirection = textDir;
        breakStrategy = strategy;
        hyphenationFrequency = frequency;
    }

    /**
     * Reads the four values from the platform object through its getters.
     */
    public TextLayoutParams(PrecomputedText.Params params) {
        this.textPaint = params.getTextPaint();
        this.textDirection = params.getTextDirection();
        this.breakStrategy = params.getBreakStrategy();
        this.hyphenationFrequency = params.getHyphenationFrequency();
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof TextLayoutParams other)) return false;

        // The cheap int checks come first, so a mismatch returns before any paint getter is
        // called.
        if (breakStrategy != other.breakStrategy
                || hyphenationFrequency != other.hyphenationFrequency) {
            return false;
        }

        final TextPaint left = textPaint;
        final TextPaint right = other.textPaint;
        // Font feature settings may be null; TextUtils.equals treats two nulls as equal. Locales
        // are compared as LocaleList values with equals.
        if (left.getTextSize() != right.getTextSize()
                || left.getTextScaleX() != right.getTextScaleX()
                || left.getTextSkewX() != right.getTextSkewX()
                || left.getLetterSpacing() != right.getLetterSpacing()
                || !TextUtils.equals(left.getFontFeatureSettings(), right.getFontFeatureSettings())
                || left.getFlags() != right.getFlags()
                || left.isElegantTextHeight() != right.isElegantTextHeight()
                || !left.getTextLocales().equals(right.getTextLocales())) {
            return false;
        }

        // A null typeface on one side matches only a null typeface on the other.
        if (left.getTypeface() == null) {
            if (right.getTypeface() != null) return false;
        } else if (!left.getTypeface().equals(right.getTypeface())) {
            return false;
        }

        // Direction heuristics are compared by reference, not with equals.
        return textDirection == other.textDirection;
    }

    @Override
    public int hashCode() {
        final TextPaint paint = textPaint;
        // Objects.hash boxes each value and combines them in this order, so the same paint state
        // and settings always give the same hash.
        return Objects.hash(
                paint.getTextSize(),
                paint.getTextScaleX(),
                paint.getTextSkewX(),
                paint.getLetterSpacing(),
                paint.getFlags(),
                paint.getTextLocales(),
                paint.getTypeface(),
                paint.isElegantTextHeight(),
                textDirection,
                breakStrategy, hyphenationFrequency
        );
    }

    @Override
    public String toString() {
        final TextPaint paint = textPaint;
        return "{textSize=" + paint.getTextSize()
                + ", textScaleX=" + paint.getTextScaleX()
                + ", textSkewX=" + paint.getTextSkewX()
                + ", letterSpacing=" + paint.getLetterSpacing()
                + ", elegantTextHeight=" + paint.isElegantTextHeight()
                + ", textLocale=" + paint.getTextLocales()
                + ", typeface=" + paint.getTypeface()
                + ", variationSettings=" + paint.getFontVariationSettings()
                + ", textDir=" + textDirection
                + ", breakStrategy=" + breakStrategy
                + ", hyphenationFrequency=" + hyphenationFrequency
                + "}";
    }
}

/*
 * A text view that, whenever a text appearance style is applied, also reads a line height from
 * that style and sets it on the view. setTextAppearance first lets the parent apply the style,
 * then checks a theme flag, reads the style's attributes and asks resolveDimensionAttr for the
 * first usable dimension among two candidate indices. A negative result leaves the current line
 * height unchanged.
 */
package ui.appearance;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.resources.MaterialAttributes;
import com.renroren.onelockbusiness.R;

public final class LineHeightTextView extends AppCompatTextView {

    public LineHeightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns the first non-negative dimension found at the given indices of {@code styled},
     * resolving theme attribute values against the context's theme. Returns -1 if none is found.
     */
    public static int resolveDimensionAttr(Context context, TypedArray styled, int... styleables) {
        // -1 means "not found yet", and the loop ends as soon as any index yields zero or more, so
        // earlier indices win. With no indices the method returns -1 at once.
        int resolved = -1;
        for (int i = 0; i < styleables.length && resolved < 0; i++) {
            int attr = styleables[i];
            TypedValue value = new TypedValue();
            // getValue is false when the index is absent, which falls through to
            // getDimensionPixelSize and its -1 default. For a theme attribute reference,
            // value.data holds the referenced attribute id, which is read as index 0 of a
            // one-element theme array.
            if (styled.getValue(attr, value) && value.type == TypedValue.TYPE_ATTRIBUTE) {
                // Theme attribute: look the dimension up in the current theme.
                TypedArray fromRef = context.getTheme().obtainStyledAttributes(new int[]{ value.data });
                resolved = fromRef.getDimensionPixelSize(0, -1);
                fromRef.recycle();
            } else {
                resolved = styled.getDimensionPixelSize(attr, -1);
            }
        }

        return resolved;
    }

    @Override
    public final void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);

        // The line height of the text appearance is applied only while this theme flag is on (default true).
        if (!MaterialAttributes.resolveBoolean(context, R.attr.textAppearanceLineHeightEnabled, true)) return;

        TypedArray array = context.getTheme().obtainStyledAttributes(resId, R.styleable.LineHeightTextView);
        // Index 1 is tried before index 2. Theme references are resolved against the view's own
        // context rather than the context passed in.
        int lineHeight = resolveDimensionAttr(getContext(), array, 1, 2);
        array.recycle();
        if (lineHeight >= 0) {
            setLineHeight(lineHeight);
        }
    }
}

/*
 * Checks that LineHeightTextView takes the line height from a text appearance, given as a size or
 * through a theme attribute, only when the theme permits it; otherwise the height set beforehand
 * stays.
 */
package ui.appearance;

import static org.junit.Assert.assertEquals;

import android.view.ContextThemeWrapper;

import com.renroren.onelockbusiness.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LineHeightTextViewTest {

    private static int lineHeightAfter(int theme, int appearance) {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), theme);
        LineHeightTextView view = new LineHeightTextView(context, null, 0);
        // 50 is the baseline: a result of 200 shows the appearance replaced it, 50 that it was
        // ignored.
        view.setLineHeight(50);
        view.setTextAppearance(context, appearance);
        return view.getLineHeight();
    }

    @Test
    public void appliesTheAppearancesLineHeightWhileTheThemeAllowsIt() {
        assertEquals(200, lineHeightAfter(R.style.TestThemeWithLineHeight, R.style.TestStyleWithLineHeight));
        assertEquals(200, lineHeightAfter(R.style.TestThemeWithLineHeight, R.style.TestStyleWithThemeLineHeightAttribute));
        assertEquals(50, lineHeightAfter(R.style.TestThemeWithLineHeight, R.style.TestStyleWithoutLineHeight));
        // The same appearance that gives 200 above is ignored under the theme that disables it.
        assertEquals(50, lineHeightAfter(R.style.TestThemeWithLineHeightDisabled, R.style.TestStyleWithLineHeight));
    }
}

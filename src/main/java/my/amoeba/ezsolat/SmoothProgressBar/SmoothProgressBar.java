/*
 * Turns every SmoothProgressBar into an indeterminate bar whose animation drawable is built from
 * four fixed colours, replacing whatever the layout attributes gave.
 */
package my.amoeba.ezsolat.SmoothProgressBar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The loading bar of the lists and popups: an indeterminate bar drawn as a line of colours.
 */
public class SmoothProgressBar extends ProgressBar {

    private static final int[] COLORS = {0xFF00695C, 0xFF43A047, 0xFFFDD835, 0xFFE53935};

    public SmoothProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
        // 4 dp converted to pixels: at density 2.0 the stroke is 8 px.
        setIndeterminateDrawable(SmoothProgressBarUtils.generateDrawableWithColors(COLORS,
                4 * getResources().getDisplayMetrics().density));
    }
}

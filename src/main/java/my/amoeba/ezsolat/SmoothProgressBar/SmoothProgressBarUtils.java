/*
 * Builds a ShapeDrawable that draws a ColorsShape with the given stroke width and colors, and
 * returns null when the color array is null or empty.
 */
package my.amoeba.ezsolat.SmoothProgressBar;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;

public final class SmoothProgressBarUtils {

    private SmoothProgressBarUtils() {
    }

    public static Drawable generateDrawableWithColors(int[] colors, float strokeWidth) {
        if (colors == null || colors.length == 0) {
            return null;
        }
        return new ShapeDrawable(new ColorsShape(strokeWidth, colors));
    }
}

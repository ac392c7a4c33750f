/*
 * Static helpers shared by the Robolectric tests; each one runs the main looper so that queued
 * fragment transactions and posted results are applied before the test looks at the screen.
 */
package my.amoeba.ezsolat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

/** Test helpers: the page on screen, a view by its text, and waiting for the app's requests. */
public final class Screen {

    private Screen() {
    }

    public static Fragment page(HomeActivity activity) {
        // Idling first applies any pending fragment transaction, so the fragment returned is the
        // one just requested.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** The first view under root that shows exactly this text, or null. */
    public static TextView withText(View root, String text) {
        // Exact whole-text match; the search is depth first, so the first match in child order
        // wins.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the main looper until done holds; the app's requests answer on their own threads. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Ten seconds before the assertion below fails the test.
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            // Sleeping lets the request threads progress between looper runs.
            Thread.sleep(20);
        }
    }
}

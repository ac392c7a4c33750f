/*
 * Exercises the list pages that load from BackendStandIn: mosques near the stored location and
 * news, plus wishes in the retry case. Each test starts the backend and a fresh HomeActivity,
 * opens a page by menu position and waits with Screen.waitFor, because the answers arrive on other
 * threads. The last test checks the progress bar's colour drawable by drawing its shape into a
 * recording canvas.
 */
package my.amoeba.ezsolat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendStandIn;

import islam.adhanalarm.Preferences;

import java.util.ArrayList;
import java.util.List;

import my.amoeba.ezsolat.SmoothProgressBar.SmoothProgressBarUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MasjidNewsTest {

    private HomeActivity activity;

    @Before
    public void setUp() throws Exception {
        // Started before any page asks for data.
        BackendStandIn.start();
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Opens the page and waits for its list; lists hold a footer on the mosque page. */
    private ListView list(int position, int footers) throws Exception {
        activity.showFragment(position);
        ListView lv = Screen.page(activity).getView().findViewById(R.id.lv);
        // A count above the footer count means at least one data row has arrived; on the mosque
        // page the footer alone makes the count 1.
        Screen.waitFor(() -> lv.getCount() > footers);
        return lv;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void mosquesNearestFirstAndRowOpensMap() throws Exception {
        // Kuala Lumpur coordinates; the list is sorted by distance from this point.
        Preferences.getInstance(activity).setLocation(3.139f, 101.687f);
        ListView lv = list(2, 1);
        String[] names = new String[3];
        for (int i = 0; i < 3; i++) {
            names[i] = text(lv.getAdapter().getView(i, null, lv), R.id.lv_name);
        }
        assertArrayEquals(new String[]{"Masjid Negara", "Masjid Jamek", "Masjid India"}, names);
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("Jalan Perdana, Kuala Lumpur", text(row, R.id.lv_address));
        assertEquals("612 m", text(row, R.id.lv_distance));
        // A mosque without an address shows an empty line.
        assertEquals("", text(lv.getAdapter().getView(2, null, lv), R.id.lv_address));
        ImageView footer = shadowOf(lv).getFooterViews().get(0).findViewById(R.id.iv_footer);
        assertEquals(R.drawable.logo_foursquare, shadowOf(footer.getDrawable()).getCreatedFromResId());
        // The footer is the last item and is not clickable.
        assertFalse(lv.getAdapter().isEnabled(lv.getCount() - 1));

        // Clicking a row starts a map view of that mosque: the geo URI carries the mosque's
        // coordinates, not the stored location.
        lv.performItemClick(row, 0, 0);
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("geo:0,0?q=3.1417,101.6918", map.getDataString());

        // Moving the stored point to Makkah and reopening the page reorders the list, so the sort
        // uses the location at load time.
        Preferences.getInstance(activity).setLocation(21.42f, 39.83f);
        lv = list(2, 1);
        assertEquals("Masjid al-Haram", text(lv.getAdapter().getView(0, null, lv), R.id.lv_name));
    }

    @Test
    public void newsRowsLoadImageAndOpenLink() throws Exception {
        // The news page has no footer, so any row at all means data has arrived.
        ListView lv = list(4, 0);
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("Masjid Negara reopens", text(row, R.id.lv_title));
        assertEquals("The national mosque reopens after its renovation.", text(row, R.id.lv_desc));
        assertEquals("2026-12-02", text(row, R.id.lv_createdate));
        ImageView image = row.findViewById(R.id.lv_image);
        // The image arrives after the row is built, so the test waits for the drawable.
        Screen.waitFor(() -> image.getDrawable() != null);

        lv.performItemClick(row, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        String link = "http://news.example/news/masjid-negara-reopens";
        assertEquals(link, intent.getStringExtra("URL"));
        // Building WebViewActivity from the same intent checks that the receiving side loads the
        // link.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // The activity sets a WebView as its content view, so it is the only child of
        // android.R.id.content.
        WebView webView = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(link, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void failedLoadIsRetriedThreeTimesThenStops() throws Exception {
        // With failing set, every request from the pages fails, and failedRequests counts them.
        BackendStandIn.failing = true;
        try {
            for (int position : new int[]{2, 3, 4}) {
                // Reset per page so each count covers one page only.
                BackendStandIn.failedRequests = 0;
                activity.showFragment(position);
                View loading = Screen.page(activity).getView().findViewById(R.id.lv_loading);
                // The loading view goes away once the page stops trying.
                Screen.waitFor(() -> loading.getVisibility() == View.GONE);
                // Four requests: the first try plus three retries.
                assertEquals(4, BackendStandIn.failedRequests);
            }
        } finally {
            // The flag is static, so it is cleared even when an assertion fails, leaving later
            // tests in the same run unaffected.
            BackendStandIn.failing = false;
        }
    }

    @Test
    public void colorsDrawablePaintsEachColourInItsSegment() {
        // Null and empty colour arrays give no drawable.
        assertNull(SmoothProgressBarUtils.generateDrawableWithColors(null, 4));
        assertNull(SmoothProgressBarUtils.generateDrawableWithColors(new int[0], 4));
        Drawable drawable = SmoothProgressBarUtils.generateDrawableWithColors(new int[]{0xFFFF0000, 0xFF00FF00, 0xFF0000FF}, 4);
        // Robolectric's Paint starts transparent, so ShapeDrawable would skip drawing: draw its shape.
        Shape shape = ((ShapeDrawable) drawable).getShape();
        // Width 90 over three colours gives 30-unit segments, with stroke width 4.
        shape.resize(90, 4);
        List<String> lines = new ArrayList<String>();
        // A canvas subclass that records each line's colour, endpoints and stroke width instead of
        // drawing.
        shape.draw(new Canvas() {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                lines.add(Integer.toHexString(paint.getColor()) + " " + startX + "-" + stopX + " " + paint.getStrokeWidth());
            }
        }, new Paint());
        assertEquals("[ffff0000 0.0-30.0 4.0, ff00ff00 30.0-60.0 4.0, ff0000ff 60.0-90.0 4.0]", lines.toString());
    }
}

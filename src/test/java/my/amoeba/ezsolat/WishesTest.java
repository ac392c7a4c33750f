/*
 * Tests the wishes page, position 3, for listing, paging, posting and reporting against
 * BackendStandIn. setUp opens the page and waits for the first ten rows. The helpers read a row's
 * text by view id and drive the latest PopupWindow, which holds both the new-post form and the
 * report form.
 */
package my.amoeba.ezsolat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.BackendStandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WishesTest {

    private HomeActivity activity;
    private View page;
    private ListView lv;

    @Before
    public void setUp() throws Exception {
        BackendStandIn.start();
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        activity.showFragment(3);
        page = Screen.page(activity).getView();
        lv = page.findViewById(R.id.lv);
        Screen.waitFor(() -> lv.getCount() == 10);
    }

    private String row(int position, int id) {
        // getView with a null convertView builds a fresh row, so the text reflects the adapter's
        // current data.
        return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Clicks the popup's OK button and returns the error line. */
    private static String submit(String name, String message) {
        View view = popup().getContentView();
        ((TextView) view.findViewById(R.id.popup_et_username)).setText(name);
        ((TextView) view.findViewById(R.id.popup_et_message)).setText(message);
        view.findViewById(R.id.popup_btn_ok).performClick();
        // The error line is read right after the click, so the expected validation messages are
        // set synchronously.
        return ((TextView) view.findViewById(R.id.popup_tv_message)).getText().toString();
    }

    @Test
    public void listShowsTenNewestThenFiveMoreAtTheEnd() throws Exception {
        assertFalse(row(0, R.id.lv_name).isEmpty());
        assertFalse(row(0, R.id.lv_message).isEmpty());
        // Dates show a four-digit year, two-digit month and day, then hours, minutes and seconds.
        assertTrue(row(0, R.id.lv_createdate).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_newpost).getVisibility());

        // Selecting the last of the ten rows and reporting the scroll as idle counts as reaching
        // the end, and the page then fetches five more.
        lv.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric does not scroll on its own, so the listener is called directly.
        shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Screen.waitFor(() -> lv.getCount() == 15);
    }

    @Test
    public void writeChecksFieldsThenPostsAndLocksName() throws Exception {
        page.findViewById(R.id.btn_newpost).performClick();
        assertTrue(popup().isShowing());
        assertEquals("", ((TextView) popup().getContentView().findViewById(R.id.popup_et_username)).getText().toString());
        assertEquals("Username cannot be empty.", submit("", "A wish"));
        assertEquals("Doa cannot be empty.", submit("Tester", ""));
        // The loading indicator never showed during the failed checks.
        assertEquals(View.INVISIBLE, popup().getContentView().findViewById(R.id.popup_loading).getVisibility());

        submit("Tester", "May the test pass.");
        // After a successful post the popup closes and the new wish becomes the first row.
        Screen.waitFor(() -> !popup().isShowing() && row(0, R.id.lv_name).equals("Tester"));
        assertEquals("May the test pass.", row(0, R.id.lv_message));

        page.findViewById(R.id.btn_newpost).performClick();
        TextView name = popup().getContentView().findViewById(R.id.popup_et_username);
        assertEquals("Tester", name.getText().toString());
        // On the next post the name is filled in from the first post and cannot be edited.
        assertFalse(name.isFocusable());
    }

    @Test
    public void reportChecksReasonThenReachesServer() throws Exception {
        // The id is read before reporting so it can be matched against what the server received.
        String id = row(2, R.id.lv_wishesid);
        lv.getAdapter().getView(2, null, lv).findViewById(R.id.iv_report).performClick();
        assertEquals("Report User", ((TextView) popup().getContentView().findViewById(R.id.popup_tv_title)).getText().toString());
        assertEquals("Reason cannot be empty.", submit("Reporter", ""));

        submit("Reporter", "Spam");
        Screen.waitFor(() -> !popup().isShowing());
        // BackendStandIn keeps every report it received, with the newest last.
        JSONObject report = BackendStandIn.reports.get(BackendStandIn.reports.size() - 1);
        assertEquals(id, report.getString("id"));
        assertEquals("Spam", report.getString("reason"));
    }
}

/*
 * Drives HomeActivity through Robolectric and checks its navigation: the eight-row side menu,
 * which page each position opens, the share chooser, back handling and the tips panel. Pages are
 * identified by the fragment class in R.id.content, read through Screen.page after the main looper
 * has run. Positions follow the TITLES order, from 0 for prayer times to 7 for share.
 */
package my.amoeba.ezsolat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import my.amoeba.ezsolat.fragment.AboutUsFragment;
import my.amoeba.ezsolat.fragment.MasjidFragment;
import my.amoeba.ezsolat.fragment.NullFragment;
import my.amoeba.ezsolat.fragment.PrayerTimesFragment;
import my.amoeba.ezsolat.fragment.QiblaFragment;
import my.amoeba.ezsolat.fragment.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import shared.ui.actionscontentview.ActionsContentView;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Row texts and icons in menu order; index i must hold the text and icon of row i.
     */
    private static final String[] TITLES = {"Prayer Times - Today", "Qibla", "Mosque", "Wishes", "News",
            "LIKE us!", "About EZSolat", "Share"};
    private static final int[] ICONS = {R.drawable.menu_prayertime, R.drawable.menu_qibla, R.drawable.menu_masjid,
            R.drawable.menu_wish, R.drawable.menu_news, R.drawable.menu_facebook, R.drawable.menu_about,
            R.drawable.menu_share};

    @Test
    public void startShowsMenuPrayerTimesAndTipsUntilDismissed() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView menu = activity.findViewById(R.id.actions_menu);
        ListAdapter adapter = menu.getAdapter();
        assertEquals(8, adapter.getCount());
        for (int i = 0; i < 8; i++) {
            View row = adapter.getView(i, null, menu);
            assertEquals(TITLES[i], ((TextView) row.findViewById(R.id.menu_title)).getText().toString());
            ImageView icon = row.findViewById(R.id.menu_icon);
            // Robolectric's shadow remembers which resource a drawable was loaded from, so the
            // icon is checked by resource id.
            assertEquals(ICONS[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        // The page shown at start is prayer times, position 0.
        assertTrue(Screen.page(activity) instanceof PrayerTimesFragment);
        assertFalse(activity.isFinishing());

        View tips = activity.findViewById(R.id.ly_tips);
        assertEquals(View.VISIBLE, tips.getVisibility());
        activity.findViewById(R.id.btn_tips).performClick();
        assertEquals(View.GONE, tips.getVisibility());
        // A fresh activity still hides the tips, so the dismissal is kept beyond the activity that
        // received it.
        HomeActivity next = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(View.GONE, next.findViewById(R.id.ly_tips).getVisibility());
    }

    @Test
    public void menuButtonTogglesMenuAndRowOpensPage() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ActionsContentView actions = activity.findViewById(R.id.actionsContentView);
        // The Menu button belongs to the page's view, so it is looked up there by its text.
        View menuButton = Screen.withText(Screen.page(activity).getView(), "Menu");
        menuButton.performClick();
        assertTrue(actions.isActionsShown());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.actions_menu).getVisibility());
        // A second click on the same button closes the menu again.
        menuButton.performClick();
        assertFalse(actions.isActionsShown());

        menuButton.performClick();
        ListView menu = activity.findViewById(R.id.actions_menu);
        // Position 1 is Qibla; choosing a row also closes the menu.
        menu.performItemClick(null, 1, 1);
        assertTrue(Screen.page(activity) instanceof QiblaFragment);
        assertFalse(actions.isActionsShown());
    }

    @Test
    public void shareOpensChooserAndKeepsPage() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Mosque is opened first so the test can show that share leaves it in place.
        activity.showFragment(2);
        // Share, position 7, only starts a chooser around a plain-text ACTION_SEND and does not
        // replace the page.
        activity.showFragment(7);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share with:", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("EZSolat is an app"));
        assertTrue(Screen.page(activity) instanceof MasjidFragment);
    }

    @Test
    public void backReturnsToPrayerTimesThenFinishes() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        activity.showFragment(1);
        // Back from any other page returns to prayer times instead of leaving.
        activity.onBackPressed();
        assertTrue(Screen.page(activity) instanceof PrayerTimesFragment);
        assertFalse(activity.isFinishing());
        // Back on prayer times finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void positionOutsideMenuShowsNullFragment() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Positions run 0 to 7, so 9 falls through to the empty NullFragment.
        activity.showFragment(9);
        assertTrue(Screen.page(activity) instanceof NullFragment);
    }

    @Test
    public void likeUsRowLoadsFacebookPage() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Position 5 opens a WebFragment with its own title and address rather than another
        // activity.
        activity.showFragment(5);
        View page = Screen.page(activity).getView();
        assertTrue(Screen.page(activity) instanceof WebFragment);
        assertEquals("Facebook", ((TextView) page.findViewById(R.id.header_title)).getText().toString());
        WebView webView = page.findViewById(R.id.webview);
        assertEquals("https://m.facebook.com/example", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aboutRowShowsAboutText() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        activity.showFragment(6);
        View page = Screen.page(activity).getView();
        assertTrue(Screen.page(activity) instanceof AboutUsFragment);
        assertEquals("About EZSolat", ((TextView) page.findViewById(R.id.header_title)).getText().toString());
        assertEquals(activity.getString(R.string.about_text),
                ((TextView) page.findViewById(R.id.tv_about)).getText().toString());
    }
}

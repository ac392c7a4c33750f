/*
 * Hosts the app's main screen: a slide-out menu beside a content area, where showFragment turns
 * each menu position into a fragment and swaps it into the content container. PagePostion records
 * the current position. onBackPressed reads it to return to page 0 first, and only on page 0 does
 * it show a loaded interstitial, whose close listener finishes the activity. The static
 * Preferences and LocaleManager are obtained in onCreate and handed to fragments through their
 * newInstance methods. The GPS buttons store the current location and then rebuild the page that
 * depends on it, while lifecycle callbacks drive the banner ad and the analytics tracker.
 */
package my.amoeba.ezsolat;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import islam.adhanalarm.Preferences;
import islam.adhanalarm.Schedule;
import islam.adhanalarm.util.LocaleManager;

import java.util.ArrayList;
import java.util.HashMap;

import my.amoeba.ezsolat.fragment.AboutUsFragment;
import my.amoeba.ezsolat.fragment.MasjidFragment;
import my.amoeba.ezsolat.fragment.NewsFragment;
import my.amoeba.ezsolat.fragment.NullFragment;
import my.amoeba.ezsolat.fragment.PrayerTimesFragment;
import my.amoeba.ezsolat.fragment.QiblaFragment;
import my.amoeba.ezsolat.fragment.WebFragment;
import my.amoeba.ezsolat.fragment.WishesFragment;
import my.amoeba.ezsolat.winqi.Obj_Save;

import shared.ui.actionscontentview.ActionsContentView;

public class HomeActivity extends FragmentActivity {

    /**
     * Container holding the menu list on one side and the content area on the other; showFragment
     * closes the menu after each page change and btn_menuOnClick toggles it.
     */
    private ActionsContentView viewActionsContentView;

    /**
     * Assigned in onStart, so shareApp depends on onStart having run before a menu click reaches
     * it.
     */
    private Tracker tracker;
    /**
     * Static and passed to the fragment factories, so every page built by showFragment receives
     * the instances obtained in the latest onCreate.
     */
    private static LocaleManager sLocaleManager;
    private static Preferences sPreferences;
    Button btn_tips;
    RelativeLayout ly_tips;

    /**
     * Menu position of the current page: 0 is prayer times, and onBackPressed treats any other
     * value as a page to back out of.
     */
    int PagePostion = 0;
    /**
     * Keeps the tips flag between launches through loadBoolean and saveBoolean.
     */
    Obj_Save memory;

    AdView adView;
    private InterstitialAd interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        sPreferences = Preferences.getInstance(this);
        super.onCreate(savedInstanceState);
        sLocaleManager = LocaleManager.getInstance(this, true);

        setContentView(R.layout.activity_home);
        memory = new Obj_Save(HomeActivity.this);
        viewActionsContentView = (ActionsContentView) findViewById(R.id.actionsContentView);
        viewActionsContentView.setSwipingType(0);
        ListView viewActionsList = (ListView) findViewById(R.id.actions_menu);
        ly_tips = (RelativeLayout) findViewById(R.id.ly_tips);
        btn_tips = (Button) findViewById(R.id.btn_tips);
        // The tips overlay is made visible only while the stored "isShowTips" flag reads false, so
        // it keeps appearing until the button is pressed once.
        if (!memory.loadBoolean("isShowTips")) {
            ly_tips.setVisibility(View.VISIBLE);
        }
        btn_tips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving the flag before hiding keeps the tips dismissed on every later launch.
                memory.saveBoolean("isShowTips", true);
                ly_tips.setVisibility(View.GONE);
            }
        });
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
        // Entry i of this list must match case i in showFragment, because a click passes the row
        // position straight through; reordering one without the other opens the wrong page.
        for (int i = 0; i < 8; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            switch (i) {
                case 0:
                    map.put("menu_icon", R.drawable.menu_prayertime);
                    map.put("menu_title", "Prayer Times - Today");
                    break;
                case 1:
                    map.put("menu_icon", R.drawable.menu_qibla);
                    map.put("menu_title", "Qibla");
                    break;
                case 2:
                    map.put("menu_icon", R.drawable.menu_masjid);
                    map.put("menu_title", "Mosque");
                    break;
                case 3:
                    map.put("menu_icon", R.drawable.menu_wish);
                    map.put("menu_title", "Wishes");
                    break;
                case 4:
                    map.put("menu_icon", R.drawable.menu_news);
                    map.put("menu_title", "News");
                    break;
                case 5:
                    map.put("menu_icon", R.drawable.menu_facebook);
                    map.put("menu_title", "LIKE us!");
                    break;
                case 6:
                    map.put("menu_icon", R.drawable.menu_about);
                    map.put("menu_title", "About EZSolat");
                    break;
                case 7:
                    map.put("menu_icon", R.drawable.menu_share);
                    map.put("menu_title", "Share");
                    break;
            }
            listItem.add(map);
        }
        // The two key arrays pair with the view ids by index, so "menu_icon" fills R.id.menu_icon
        // and "menu_title" fills R.id.menu_title in each lv_menu row.
        SimpleAdapter adapter = new SimpleAdapter(this, listItem, R.layout.lv_menu, new String[]{"menu_icon", "menu_title"}, new int[]{R.id.menu_icon, R.id.menu_title});
        viewActionsList.setAdapter(adapter);
        viewActionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                showFragment(pos);
            }
        });
        // PagePostion is 0 on every creation, so the prayer times page is shown first.
        showFragment(PagePostion);
        // Create the ad
        adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(getString(R.string.amoebaAdmobID));

        // Find the Google ad view from the layout
        LinearLayout adLayout = (LinearLayout) this.findViewById(R.id.googlead);

        // Add the adView to it
        adLayout.addView(adView);

        // Initiate a generic request to load it with an ad
        AdRequest adRequest = new AdRequest.Builder().build();
        // The same request object is reused below to load the interstitial.
        adView.loadAd(adRequest);

        // Create the interstitial
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.amoebaAdmobIDInterstitials));

        interstitial.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }
            // The interstitial is shown only from onBackPressed on page 0, so closing it completes
            // that back press by ending the activity.
            public void onAdClosed() {
                finish();
            }
            // A failed load keeps the activity open, and back then leaves normally.
            public void onAdFailedToLoad(int errorCode) {
            }
        });

        // Begin loading your interstitial
        interstitial.loadAd(adRequest);
    }

    @Override
    public void onBackPressed() {
        // Example: on the News page (4), back opens prayer times; a second back on page 0 shows
        // the interstitial if it has loaded, and otherwise leaves normally.
        if (PagePostion != 0) {
            showFragment(0);
        } else {
            if (interstitial.isLoaded()) {
                interstitial.show();
            } else {
                super.onBackPressed();
            }
        }
    }

    public void showFragment(int pos) {
        // Stored before the switch, so even the share position 7 updates the current page index.
        PagePostion = pos;
        Fragment f = null;
        switch (PagePostion) {
            case 0:
                f = PrayerTimesFragment.newInstance(sLocaleManager, sPreferences);
                break;
            case 1:
                f = QiblaFragment.newInstance(sPreferences);
                break;
            case 2:
                f = MasjidFragment.newInstance(sPreferences);
                break;
            case 3:
                f = WishesFragment.newInstance();
                break;
            case 4:
                f = NewsFragment.newInstance();
                break;
            case 5:
                f = WebFragment.newInstance("https://m.facebook.com/example", "Facebook");
                break;
            case 6:
                f = AboutUsFragment.newInstance();
                break;
            case 7:
                // Share opens a chooser instead of a page, so it returns before the transaction
                // and before showContent, leaving the current fragment and the open menu as they
                // are.
                shareApp();
                return;
            default:
                // Any position outside 0 to 7 falls back to an empty fragment.
                f = new NullFragment();
                break;
        }
        // replace removes whatever fragment was in R.id.content, so only one page exists at a
        // time, and each visit builds a fresh instance.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, f).commit();
        viewActionsContentView.showContent();
    }

    private void shareApp() {
        // Records a screen view named for sharing before the chooser opens.
        tracker.set("&cd", "Android Share");
        tracker.send(MapBuilder.createAppView().build());
        // ACTION_SEND with a plain-text body lets the user pick, from the chooser, any app that
        // accepts shared text.
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = "EZSolat is an app designed for your convenience to retrieve prayer time, Qibla direction and the nearest mosque locations. For further information, please visit https://www.facebook.com/example";
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share with:"));
    }

    public void btn_menuOnClick(View v) {
        if (viewActionsContentView.isActionsShown()) {
            viewActionsContentView.showContent();
        } else {
            viewActionsContentView.showActions();
        }
    }

    public void btn_gpsOnClick(View v) {
        // The prayer times page is rebuilt only when a location was found, so it reads the newly
        // stored coordinates.
        if (getGPSLocation()) {
            showFragment(0);
        }

    }

    public void btn_gpsMasjidOnClick(View v) {
        // Rebuilding the mosque page makes its onCreateView send a new search with the updated
        // coordinates.
        if (getGPSLocation()) {
            showFragment(2);
        }
    }

    public boolean getGPSLocation() {
        // A null result means no current location was available; nothing is stored then and the
        // method returns false.
        Location mLocation = sPreferences.getCurrentLocation(this);
        boolean value;

        if (mLocation != null) {
            // Coordinates are narrowed from double to float, the type setLocation takes here.
            sPreferences.setLocation((float) mLocation.getLatitude(),
                    (float) mLocation.getLongitude());
            Schedule.setSettingsDirty();
            Toast.makeText(this, "Updated current location", Toast.LENGTH_SHORT).show();
            value = true;
        } else {
            Toast.makeText(this, "Failed to update current location", Toast.LENGTH_SHORT).show();
            value = false;
        }
        return value;
    }

    @Override
    public void onStart() {
        super.onStart();
        // shareApp and the fragments' screen views depend on trackers fetched like this; onStop
        // pairs this activityStart with activityStop.
        tracker = EasyTracker.getInstance(this);
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards resume and pause to the banner so it restarts and stops with the activity.
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            // Releases the banner once the activity is destroyed.
            adView.destroy();
        }
    }
}

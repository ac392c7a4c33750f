/*
 * Lists mosques near the stored location. onCreateView builds the query from Preferences and
 * starts an AQuery request, and getMasjidCallback turns the returned JSON array into rows of a
 * SimpleAdapter. Each row keeps its latitude and longitude in text views, which the click handler
 * reads to open a geo URI in a map app. A non-200 status sends the request again. The analytics
 * tracker is started in onStart, reports the screen in onResume and is stopped in onStop.
 */
package my.amoeba.ezsolat.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import islam.adhanalarm.Preferences;

import java.util.ArrayList;
import java.util.HashMap;

import my.amoeba.ezsolat.R;
import my.amoeba.ezsolat.SmoothProgressBar.SmoothProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

public class MasjidFragment extends Fragment {
    /**
     * Static, so it holds the Preferences passed to the latest newInstance call and is shared by
     * every instance.
     */
    private static Preferences sPreferences;

    private Tracker tracker;
    View rootView;
    ListView lv;
    SmoothProgressBar lv_loading;
    String urlMasjidString = "http://api.example/android/fsq/index.php?ll=";
    /**
     * Set in onCreateView to "latitude,longitude"; for example, 3.1 and 101.7 give "3.1,101.7",
     * which getMasjid appends to the base URL.
     */
    String ll = "";
    AQuery aq;
    /**
     * Counts resent requests for this instance; it starts at 0 and nothing resets it.
     */
    int retryCount;

    public static MasjidFragment newInstance(Preferences preferences) {
        MasjidFragment fragment = new MasjidFragment();
        sPreferences = preferences;
        return fragment;
    }

    public MasjidFragment() {
        // Required empty public constructor
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_masjid, container, false);
        aq = new AQuery(rootView.getContext());
        LayoutInflater inflaters = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View lv_footer = inflaters.inflate(R.layout.lv_image_footer, null, false);
        TextView tv_header = (TextView) rootView.findViewById(R.id.header_title);
        tv_header.setText("Mosque");
        lv = (ListView) rootView.findViewById(R.id.lv);
        lv_loading = (SmoothProgressBar) rootView.findViewById(R.id.lv_loading);
        ImageView lv_image = (ImageView) lv_footer.findViewById(R.id.iv_footer);
        lv_image.setImageResource(R.drawable.logo_foursquare);
        // The Foursquare logo footer is added before setAdapter. Older Android versions only
        // accept footers added before the adapter is set. It is not selectable: it has no
        // coordinates for the click handler to read.
        lv.addFooterView(lv_footer, null, false);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // These ids are looked up in the clicked row's view, so the lv_masjid layout must
                // keep them.
                TextView lv_latitude = (TextView) view.findViewById(R.id.lv_latitude);
                TextView lv_longitude = (TextView) view.findViewById(R.id.lv_longitude);
                String uriBegin = "geo:0,0?q=";
                String query = lv_latitude.getText().toString() + "," + lv_longitude.getText().toString();
                // Example: latitude 3.139 and longitude 101.687 give "geo:0,0?q=3.139,101.687",
                // which asks a map app to search at that point.
                String uriString = uriBegin + query;
                Uri uri = Uri.parse(uriString);
                startActivity(new Intent(android.content.Intent.ACTION_VIEW, uri));
            }
        });

        ll = sPreferences.getLocation()[0] + "," + sPreferences.getLocation()[1];
        // The request starts every time the view is created, so the list is fetched again whenever
        // this page is shown.
        getMasjid();
        return rootView;
    }

    private void getMasjid() {
        lv_loading.setVisibility(View.VISIBLE);
        // AQuery finds the callback on this fragment by the method name given here, so
        // getMasjidCallback must stay public with this signature, and the string must follow any
        // rename.
        aq.ajax(urlMasjidString + ll, JSONObject.class, this, "getMasjidCallback");
    }

    public void getMasjidCallback(String url, JSONObject json, AjaxStatus status) {
        // The loader is hidden for every response; a retry through getMasjid shows it again.
        lv_loading.setVisibility(View.GONE);
        if (status.getCode() == 200) {
            // A 200 response without a JSON body leaves the list empty and sends no retry.
            if (json != null) {
                try {
                    ArrayList<HashMap<String, String>> oslist = new ArrayList<HashMap<String, String>>();
                    // Each element must carry all five fields: getString throws JSONException when
                    // one is missing, and the catch then drops the whole list, leaving the adapter
                    // unset.
                    for (int i = 0; i < json.getJSONArray("android").length(); i++) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        String name = json.getJSONArray("android").getJSONObject(i).getString("name");
                        String address = json.getJSONArray("android").getJSONObject(i).getString("address");
                        String distance = json.getJSONArray("android").getJSONObject(i).getString("distance");
                        String latitude = json.getJSONArray("android").getJSONObject(i).getString("latitude");
                        String longitude = json.getJSONArray("android").getJSONObject(i).getString("longitude");
                        map.put("name", name);
                        // org.json returns the text "null" for a JSON null, so such addresses
                        // display as empty.
                        address = address.equals("null") ? "" : address;
                        map.put("address", address);
                        map.put("distance", distance);
                        map.put("latitude", latitude);
                        map.put("longitude", longitude);
                        oslist.add(map);
                    }
                    // Keys and ids pair by index, so latitude and longitude land in the hidden row
                    // views that the click handler reads.
                    SimpleAdapter adapter = new SimpleAdapter(getActivity(), oslist, R.layout.lv_masjid, new String[]{"name", "address", "distance", "latitude", "longitude"}, new int[]{R.id.lv_name, R.id.lv_address, R.id.lv_distance, R.id.lv_latitude, R.id.lv_longitude});
                    lv.setAdapter(adapter);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (retryCount++ < 3) {
            // Any status other than 200 sends the same request again, up to three times, and shows
            // the loader again.
            getMasjid();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        tracker = EasyTracker.getInstance(getActivity());
        EasyTracker.getInstance(getActivity()).activityStart(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports a mosque screen view each time the fragment resumes.
        tracker.set("&cd", "Android Mosque");
        tracker.send(MapBuilder.createAppView().build());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle saved) {
        super.onActivityCreated(saved);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the activityStart call in onStart.
        EasyTracker.getInstance(rootView.getContext()).activityStop(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

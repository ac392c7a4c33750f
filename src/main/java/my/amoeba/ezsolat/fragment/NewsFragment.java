/*
 * Loads a news feed with AQuery when the view is created and shows it through AdapterNews, reusing
 * the fragment's AQuery for the row images. Clicking a row reads the link stored in that row and
 * opens it in WebViewActivity. getNewsCallback accepts only a 200 response whose Result field is
 * Success. Other statuses send the request again, and analytics is started, reported and stopped
 * across onStart, onResume and onStop.
 */
package my.amoeba.ezsolat.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.HashMap;

import my.amoeba.ezsolat.R;
import my.amoeba.ezsolat.SmoothProgressBar.SmoothProgressBar;
import my.amoeba.ezsolat.WebViewActivity;
import my.amoeba.ezsolat.adapter.AdapterNews;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends Fragment {
    View rootView;
    ListView lv;
    SmoothProgressBar lv_loading;
    String urlNewsString = "http://news.example/api/news.php";
    AQuery aq;
    private Tracker tracker;
    /**
     * Counts resent requests for this instance; it starts at 0 and nothing resets it, so the
     * retries are spent once per fragment.
     */
    int retryCount;

    public static NewsFragment newInstance() {
        return new NewsFragment();
    }

    public NewsFragment() {
        // Required empty public constructor
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_listview, container, false);
        aq = new AQuery(rootView.getContext());
        TextView tv_header = (TextView) rootView.findViewById(R.id.header_title);
        tv_header.setText("News");
        lv = (ListView) rootView.findViewById(R.id.lv);
        lv_loading = (SmoothProgressBar) rootView.findViewById(R.id.lv_loading);
        getNews();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(
                    AdapterView<?> parent, View view, int position, long id) {
                // AdapterNews writes each item's link into this view, so the URL comes from the
                // clicked row, not from the data list.
                TextView lv_link = (TextView) view.findViewById(R.id.lv_link);
                Intent intent = new Intent(rootView.getContext(), WebViewActivity.class);
				Bundle bundle = new Bundle();
				// WebViewActivity receives the address under the "URL" key.
				bundle.putString("URL", lv_link.getText().toString());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
        return rootView;
    }

    private void getNews() {
        lv_loading.setVisibility(View.VISIBLE);
        // AQuery calls getNewsCallback on this fragment by name, so the method must stay public
        // with this signature.
        aq.ajax(urlNewsString, JSONObject.class, this, "getNewsCallback");
    }

    public void getNewsCallback(String url, JSONObject json, AjaxStatus status) {
        // The loader is hidden for every response; a retry through getNews shows it again.
        lv_loading.setVisibility(View.GONE);
        if (status.getCode() == 200) {
            try {
                if (json != null) {
                    // getString throws JSONException when Result is missing; the catch below
                    // absorbs it and the list stays empty.
                    String Result = json.getString("Result");
                    // Any other Result value leaves the list unset and sends no retry.
                    if (Result.equals("Success")) {
                        ArrayList<HashMap<String, String>> oslist = new ArrayList<HashMap<String, String>>();
                        // Every item needs all five fields; a single missing field throws, and
                        // then no adapter is set.
                        for (int i = 0; i < json.getJSONArray("News").length(); i++) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            String title = json.getJSONArray("News").getJSONObject(i).getString("title");
                            String desc = json.getJSONArray("News").getJSONObject(i).getString("desc");
                            String link = json.getJSONArray("News").getJSONObject(i).getString("link");
                            String date = json.getJSONArray("News").getJSONObject(i).getString("date");
                            String image = json.getJSONArray("News").getJSONObject(i).getString("image");
                            map.put("title", title);
                            map.put("desc", desc);
                            map.put("link", link);
                            map.put("date", date);
                            map.put("image", image);
                            oslist.add(map);
                        }
                        // Passing the fragment's AQuery makes the rows load their images through
                        // the same instance.
                        AdapterNews adapter = new AdapterNews(getActivity(), oslist, aq);
                        lv.setAdapter(adapter);
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (retryCount++ < 3) {
            // Any status other than 200 repeats the request, up to three times, and shows the
            // loader again.
            getNews();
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
        // Reports a news screen view each time the fragment resumes.
        tracker.set("&cd", "Android News");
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

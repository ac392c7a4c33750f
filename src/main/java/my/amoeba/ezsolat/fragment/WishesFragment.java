/*
 * Shows a list of wishes loaded from a web service and lets the user post a new wish or report
 * one. onCreateView builds the list and two popups, wires the listeners and requests the first 10
 * rows. Scrolling to the end requests the whole list again with a limit five larger. Each request
 * goes through AQuery, which calls back the public method named in the ajax call, so those methods
 * must keep their names and their (String, JSONObject, AjaxStatus) signature. Both popups share
 * the user name saved in Obj_Save under "WishesUserName", and the tracker used by the click
 * listeners is assigned in onStart.
 */
package my.amoeba.ezsolat.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import my.amoeba.ezsolat.R;
import my.amoeba.ezsolat.SmoothProgressBar.SmoothProgressBar;
import my.amoeba.ezsolat.winqi.Obj_Save;

import org.json.JSONException;
import org.json.JSONObject;

public class WishesFragment extends Fragment {

	View rootView;
	AQuery aq;
	Obj_Save memory;
	ListView lv;
	SmoothProgressBar lv_loading;
	PopupWindow popupWindow_write, popupWindow_report;
	View popupView_write, popupView_report;
	TextView popupWrite_tv_title, popupWrite_tv_message,  popupWrite_tv_desc, 
	popupWrite_tv_username_tips, popupReport_tv_title, popupReport_tv_message;
    EditText popupWrite_et_username, popupWrite_et_message, 
    popupReport_et_username, popupReport_et_message;
    ImageButton popupWrite_btn_cancel, popupWrite_btn_ok, popupReport_btn_cancel, popupReport_btn_ok;
	SmoothProgressBar popupWrite_loading, popupReport_loading;
	ImageButton btn_newpost;
	/**
	 * doaDisplayItemCount is the row count when a load-more was triggered, and doaVisibleItemCount
	 * is the visible row count from the last onScroll; both are used to restore the scroll
	 * position after a reload. doaFinalLimit is the limit of the latest list request and also
	 * tells the callback whether it was a first load (10 or less). doaRetryCount counts failed
	 * first loads in a row.
	 */
	int doaDisplayItemCount, doaVisibleItemCount, doaFinalLimit, doaRetryCount;
	Animation anim_shake;
	/**
	 * Null until onStart runs; the click listeners and onResume use it without a check.
	 */
	private Tracker tracker;
	/**
	 * Every request appends an action ("get", "add" or "report") and its query parameters to this
	 * base.
	 */
	String urlDoaString = "http://wishes-service.example/api/index.php?a=";

    public static WishesFragment newInstance() {
        return new WishesFragment();
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Kept in a field because onStop takes its context from it.
		rootView = inflater.inflate(R.layout.fragment_wishes, container,
				false);
		
		aq = new AQuery(rootView.getContext());
		memory = new Obj_Save(rootView.getContext());

		// Both popups inflate the same layout, so each has its own copy of the views. The last
		// argument makes each window focusable, so its EditTexts can take input.
		popupView_write = inflater.inflate(R.layout.popup_wishes, null);
		popupWindow_write = 
			new PopupWindow(popupView_write, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupView_report = inflater.inflate(R.layout.popup_wishes, null);
		popupWindow_report = 
			new PopupWindow(popupView_report, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		
		lv = (ListView)rootView.findViewById(R.id.lv);
		lv_loading = (SmoothProgressBar)rootView.findViewById(R.id.lv_loading);
		btn_newpost = (ImageButton)rootView.findViewById(R.id.btn_newpost);
		((TextView) rootView.findViewById(R.id.header_title)).setText("Wishes");
		
	    popupWrite_et_username = (EditText)popupView_write.findViewById(R.id.popup_et_username);
	    popupWrite_et_message = (EditText)popupView_write.findViewById(R.id.popup_et_message);
	    popupWrite_btn_cancel = (ImageButton)popupView_write.findViewById(R.id.popup_btn_cancel);
	    popupWrite_btn_ok = (ImageButton)popupView_write.findViewById(R.id.popup_btn_ok);
	    popupWrite_loading = (SmoothProgressBar)popupView_write.findViewById(R.id.popup_loading);
	    popupWrite_tv_title = (TextView)popupView_write.findViewById(R.id.popup_tv_title);
	    popupWrite_tv_message = (TextView)popupView_write.findViewById(R.id.popup_tv_message);
	    popupWrite_tv_desc = (TextView)popupView_write.findViewById(R.id.popup_tv_desc);
	    popupWrite_tv_username_tips = (TextView)popupView_write.findViewById(R.id.popup_tv_username_tips);
	    
	    popupReport_et_username = (EditText)popupView_report.findViewById(R.id.popup_et_username);
	    popupReport_et_message = (EditText)popupView_report.findViewById(R.id.popup_et_message);
	    popupReport_btn_cancel = (ImageButton)popupView_report.findViewById(R.id.popup_btn_cancel);
	    popupReport_btn_ok = (ImageButton)popupView_report.findViewById(R.id.popup_btn_ok);
	    popupReport_loading = (SmoothProgressBar)popupView_report.findViewById(R.id.popup_loading);
	    popupReport_tv_title = (TextView)popupView_report.findViewById(R.id.popup_tv_title);
	    popupReport_tv_message = (TextView)popupView_report.findViewById(R.id.popup_tv_message);
	    
	    // On older platforms a PopupWindow needs a background set before the back key or an
	    // outside touch can dismiss it; the empty drawable provides one.
	    popupWindow_write.setBackgroundDrawable(new BitmapDrawable());
	    popupWindow_write.setAnimationStyle(R.style.PopdownAnimation);
	    popupWindow_report.setBackgroundDrawable(new BitmapDrawable());
	    popupWindow_report.setAnimationStyle(R.style.PopupAnimation);
	    
	    popupWrite_tv_title.setText("Write Wish");
	    popupWrite_et_message.setHint("Write wish...");
	    popupWrite_tv_desc.setText("Make a wishes or read everyone's wishes. Share your love, joy and happiness or struggles to the world!");
	    popupWrite_tv_username_tips.setText("Please choose a suitable name. Once submitted, you may no longer change your name.");
	    popupReport_tv_title.setText("Report User");
	    popupReport_et_message.setHint("Reason");
		
		anim_shake = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.shake);
		// First page size. The callback treats any limit of 10 or below as the first load: it
		// retries on failure, up to three times, and does not move the selection.
		doaFinalLimit = 10;
	    getDoa(doaFinalLimit);
	    
		btn_newpost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			    popupWrite_tv_desc.setVisibility(View.VISIBLE);
			    // The same saved name is shown in the report popup, and both posting and reporting
			    // save it again.
			    popupWrite_et_username.setText(memory.loadString("WishesUserName"));
			    // A saved name cannot be changed any more
			    if (!popupWrite_et_username.getText().toString().isEmpty()) {
			    	popupWrite_et_username.setClickable(false);
			    	popupWrite_et_username.setFocusable(false);
			    	popupWrite_et_username.setSelected(false);
			    } else popupWrite_tv_username_tips.setVisibility(View.VISIBLE);
			    // The button only supplies the window token; Gravity.CENTER with zero offsets
			    // centres the popup on screen.
			    popupWindow_write.showAtLocation(v, Gravity.CENTER, 0, 0);
				tracker.set("&cd", "Android Write Wish");
				tracker.send(MapBuilder.createAppView().build());
			}
		});
		
	    popupWrite_btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWrite_tv_message.setText("");
				if ( popupWindow_write.isShowing() )
					popupWindow_write.dismiss();
			}
	     });
	    
	    popupWrite_btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				postDoa();
			}
	     });
	    
	    popupReport_btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupReport_tv_message.setText("");
				if ( popupWindow_report.isShowing() )
					popupWindow_report.dismiss();
				
				tracker.set("&cd", "Android Report Wish");
				tracker.send(MapBuilder.createAppView().build());
			}
	     });
	    
	    popupReport_btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				postReport();
			}
	     });
	    
	    lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
		    public void onScrollStateChanged(AbsListView view, int scrollState) {
		        // Example: with 10 rows and the last visible position at 9, 9 >= 10 - 1 holds, so
		        // the display count becomes 10 and 15 rows are requested. The whole list is
		        // fetched again, not just the five new rows. This runs on every idle stop at the
		        // end, even when the server has no more rows.
		        int threshold = 1;
		        int count = lv.getCount();
		 
		        // Load five more items once the list stops at its end
		        if (scrollState == SCROLL_STATE_IDLE) {
		            if (lv.getLastVisiblePosition() >= count - threshold) {
		            	doaDisplayItemCount = count;
		            	doaFinalLimit = count + 5;
		            	getDoa(doaFinalLimit);
		            }
		        }
		    }
		    
		    @Override
		    public void onScroll(AbsListView view, int firstVisibleItem,
		            int visibleItemCount, int totalItemCount) {
		    	// Saved on every scroll so the callback can work out where to put the selection
		    	// after the adapter is replaced.
		    	doaVisibleItemCount = visibleItemCount;
		    }
	    });
		
		return rootView;
	}
	
	/**
	 * UTF-8 is a charset that every Java platform must support, so the fallback to the raw value
	 * is not expected to run.
	 */
	private String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	
	/**
	 * Re-enables the write popup's OK button and clears its message because this also runs after a
	 * successful post. The loading bar stays visible until getDoaCallback hides it.
	 */
	private void getDoa(int limit) {
		popupWrite_btn_ok.setClickable(true);
		popupWrite_tv_message.setText("");
		lv.invalidate();
		lv_loading.setVisibility(View.VISIBLE);
		String url = urlDoaString + "get&limit=" + limit;
	    aq.ajax(url, JSONObject.class, this, "getDoaCallback");
	}
	
	/**
	 * On HTTP 200 with Result "Success", builds one map per entry of the "Post" array and replaces
	 * the adapter, so the old rows are dropped. Any other Result, or a JSON error (which is only
	 * printed), leaves the current list as it is.
	 */
	public void getDoaCallback(String url, JSONObject json, AjaxStatus status){
		lv_loading.setVisibility(View.GONE);
		if(status.getCode() == 200){
			doaRetryCount = 0;
		    try {
		    	if (json != null && json.getString("Result").equals("Success")) {
					ArrayList<HashMap<String, String>> oslist = new ArrayList<HashMap<String, String>>();
		    		for (int i=0;i<json.getJSONArray("Post").length();i++){
						HashMap<String, String> map = new HashMap<String, String>();
						
						String name = json.getJSONArray("Post").getJSONObject(i).getString("name");
						String message = json.getJSONArray("Post").getJSONObject(i).getString("message");
						String createdate = json.getJSONArray("Post").getJSONObject(i).getString("createdate");
						String wishesid = json.getJSONArray("Post").getJSONObject(i).getString("d_id");
		    			
						map.put("name", name);
						map.put("message", message);
						map.put("createdate", createdate);
						map.put("d_id", wishesid);
						oslist.add( map );
		    		}
		    		AdapterWishes adapter = new AdapterWishes(getActivity(), oslist);
		    		lv.setAdapter(adapter);
					
					// The new-post button is only made visible after a list has loaded
					// successfully.
					btn_newpost.setVisibility(View.VISIBLE);
		    	}
		    	
			} catch (JSONException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		} else if (doaFinalLimit < 11 && doaRetryCount++ < 3){
			// A failed first page is requested again, up to three times in a row.
			getDoa(doaFinalLimit);
		}
		
		// Runs whether or not the load succeeded. Example: a load-more from 10 rows with 6 visible
		// selects row 10 - 6 + 1 = 5, which puts row 5 at the top, close to where the view was
		// before.
		if (doaFinalLimit > 10)
			lv.setSelection(doaDisplayItemCount-doaVisibleItemCount+1);
	}
	
	/**
	 * Checks the name first, then the message, and shows one error at a time. The OK button stays
	 * unclickable until postDoaCallback or the next getDoa re-enables it, so the wish is not sent
	 * twice.
	 */
	private void postDoa() {
		popupWrite_tv_message.setText("");
		String et_username = popupWrite_et_username.getText().toString();
		String et_message = popupWrite_et_message.getText().toString();
		if (et_username.isEmpty()) {
			popupWrite_tv_message.setText("Username cannot be empty.");
			popupWrite_tv_message.startAnimation(anim_shake);
			popupWrite_et_username.startAnimation(anim_shake);
		} else if (et_message.isEmpty()) {
			popupWrite_tv_message.setText("Doa cannot be empty.");
			popupWrite_tv_message.startAnimation(anim_shake);
			popupWrite_et_message.startAnimation(anim_shake);
		} else {
			popupWrite_btn_ok.setClickable(false);
			popupWrite_loading.setVisibility(View.VISIBLE);
			// The name is saved before the server answers, so it is locked in the popup even if
			// the post then fails.
			memory.saveString("WishesUserName", et_username);
			// Both values are URL-encoded so that spaces or '&' in the text cannot break the query
			// string.
			String url = urlDoaString + "add&name=" + encodeParam(et_username) + "&message=" + encodeParam(et_message);
		    aq.ajax(url, JSONObject.class, this, "postDoaCallback");		
		}
	}
	
	/**
	 * Closes the popup and reloads only when Result is "Success" and Message is exactly
	 * "Successfully added."; otherwise the server's Message is shown with a shake. A 200 with a
	 * null body shows nothing.
	 */
	public void postDoaCallback(String url, JSONObject json, AjaxStatus status){
		popupWrite_loading.setVisibility(View.INVISIBLE);
		popupWrite_btn_ok.setClickable(true);
		if(status.getCode() == 200){
		    try {
		    	if (json != null) {
					if (json.getString("Result").equals("Success")) {
						if (json.getString("Message").equals("Successfully added.")) {
							if (popupWindow_write.isShowing()) 
								popupWindow_write.dismiss();
							// Reloads from the first 10 rows, as a first load.
							doaFinalLimit = 10;
							getDoa(doaFinalLimit);
						} else {
							popupWrite_tv_message.setText(json.getString("Message"));
							popupWrite_tv_message.startAnimation(anim_shake);
						}
					} else {
						popupWrite_tv_message.setText(json.getString("Message"));
						popupWrite_tv_message.startAnimation(anim_shake);
					}
				}
		    	
			} catch (JSONException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			popupWrite_tv_message.setText("Failed, Please try again later.");
			popupWrite_tv_message.startAnimation(anim_shake);
		}
	}
	
	/**
	 * The username tips are not shown here, even when no name is saved.
	 */
	private void popupReportWindow( View v, String s_id ) {
		popupReport_et_username.setText(memory.loadString("WishesUserName"));
		if (!popupReport_et_username.getText().toString().isEmpty()) {
			popupReport_et_username.setClickable(false);
			popupReport_et_username.setFocusable(false);
			popupReport_et_username.setSelected(false);
	    }
		// The reported wish id is kept in the title's hint
		popupReport_tv_title.setHint(s_id);
	    popupWindow_report.showAtLocation(v, Gravity.CENTER, 0, 0);
		tracker.set("&cd", "Android Report Wish");
		tracker.send(MapBuilder.createAppView().build());
	}
	
	private void postReport() {
		popupReport_tv_message.setText("");
		// The report popup is only shown through popupReportWindow, which sets this hint first.
		String tv_id = popupReport_tv_title.getHint().toString();
		String et_username = popupReport_et_username.getText().toString();
		String et_message = popupReport_et_message.getText().toString();
		// An empty id shows "Error" without the shake animation.
		if (tv_id.isEmpty()) {
			popupReport_tv_message.setText("Error");
		} else if (et_username.isEmpty()) {
			popupReport_tv_message.setText("Username cannot be empty.");
			popupReport_tv_message.startAnimation(anim_shake);
			popupReport_et_username.startAnimation(anim_shake);
		} else if (et_message.isEmpty()) {
			popupReport_tv_message.setText("Reason cannot be empty.");
			popupReport_tv_message.startAnimation(anim_shake);
			popupReport_et_message.startAnimation(anim_shake);
		} else {
			popupReport_btn_ok.setClickable(false);
			popupReport_loading.setVisibility(View.VISIBLE);
			memory.saveString("WishesUserName", et_username);
			String url = urlDoaString + "report&id=" + encodeParam(tv_id) + "&name=" + encodeParam(et_username) + "&reason=" + encodeParam(et_message);
		    aq.ajax(url, JSONObject.class, this, "reportDoaCallback");		
		}
	}
	
	/**
	 * Handled the same way as postDoaCallback, but success requires the Message "Successfully
	 * reported." and only closes the popup; the list is not reloaded.
	 */
	public void reportDoaCallback(String url, JSONObject json, AjaxStatus status){
		popupReport_loading.setVisibility(View.INVISIBLE);
		popupReport_btn_ok.setClickable(true);
		if(status.getCode() == 200){
		    try {
		    	if (json != null) {
					if (json.getString("Result").equals("Success")) {
						if (json.getString("Message").equals("Successfully reported.")) {
							if (popupWindow_report.isShowing()) 
								popupWindow_report.dismiss();
						} else {
							popupReport_tv_message.setText(json.getString("Message"));
							popupReport_tv_message.startAnimation(anim_shake);
						}
					} else {
						popupReport_tv_message.setText(json.getString("Message"));
						popupReport_tv_message.startAnimation(anim_shake);
					}
				}
		    	
			} catch (JSONException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			popupReport_tv_message.setText("Failed, Please try again later.");
			popupReport_tv_message.startAnimation(anim_shake);
		}
	}
	@Override
	public void onStart() {
		super.onStart();
        // Must run before onResume, which uses the tracker without a check. activityStart here is
        // paired with activityStop in onStop.
        tracker = EasyTracker.getInstance(getActivity());
        EasyTracker.getInstance(getActivity()).activityStart(getActivity());
	}
	
	@Override
	public void onResume() { 
	    super.onResume();
	    tracker.set("&cd", "Android Wishes");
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
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
    }
	
	@Override
	public void onStop() {
		super.onStop();
	    // Uses the context of rootView, so this relies on onCreateView having run.
	    EasyTracker.getInstance(rootView.getContext()).activityStop(getActivity());
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// The popups are separate windows, so they are dismissed here so that neither stays on
		// screen after the fragment's view is gone.
		popupWindow_write.dismiss();
		popupWindow_report.dismiss();
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	/**
	 * Holds the rows of one list response; getDoaCallback creates a new adapter for each
	 * successful load instead of updating this one.
	 */
	private class AdapterWishes extends BaseAdapter {
		private Context context;
		private ArrayList<HashMap<String, String>> data;
		private LayoutInflater inflater = null;
		
		public AdapterWishes(Context c, ArrayList<HashMap<String, String>> d) {
			context = c;
			data = d;
			inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
        public int getCount() {
        	return data.size();
        }
        
        public Object getItem(int position) {
        	// Returns the position itself, not the row's map; getView reads the map straight from
        	// data.
        	return position;
        }
        
        public long getItemId(int position) {
        	return position;
        }
        
        public View getView(final int position, View convertView, ViewGroup parent) {
        	// Reuses a recycled row when the list supplies one, so every field below is set again
        	// for the new position.
        	final View vi = (convertView == null) ? inflater.inflate(R.layout.lv_wishes, null):convertView;
        	
        	ImageButton iv_report = (ImageButton) vi.findViewById(R.id.iv_report);
	    	TextView lv_name = (TextView) vi.findViewById(R.id.lv_name);
	    	TextView lv_message = (TextView) vi.findViewById(R.id.lv_message);
	    	TextView lv_createdate = (TextView) vi.findViewById(R.id.lv_createdate);
	    	final TextView lv_wishesid = (TextView) vi.findViewById(R.id.lv_wishesid);
	    	
	    	HashMap<String, String> item = data.get(position);
	        lv_name.setText(item.get("name"));
	        lv_message.setText(item.get("message"));
        	lv_createdate.setText(item.get("createdate"));
	    	lv_wishesid.setText(item.get("d_id"));
	    	
	    	// The listener is replaced on each bind and reads the id from the row's text view when
	    	// clicked, so a recycled row reports the wish it currently shows.
	    	iv_report.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupReportWindow( v, lv_wishesid.getText().toString() );
				}
	    	});
	    	
	        return vi;
        }
	}
}

/*
 * Binds a list of news maps to lv_news rows, filling title, description, date, link and image URL
 * text views, and loads each image through the AQuery passed in. Rows are reused from convertView
 * whenever the list offers one.
 */
package my.amoeba.ezsolat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.HashMap;

import my.amoeba.ezsolat.R;

public class AdapterNews extends BaseAdapter {
    private Context context;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Static, so each newly constructed adapter replaces the inflater that every instance uses.
     */
    private static LayoutInflater inflater = null;
    AQuery aq;

    public AdapterNews(Context c, ArrayList<HashMap<String, String>> d, AQuery query) {
        context = c;
        data = d;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        aq = query;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the news map, so callers read row data from the
        // row views instead.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null)
            vi = inflater.inflate(R.layout.lv_news, null);
        ImageView lv_image = (ImageView) vi.findViewById(R.id.lv_image);
        TextView lv_title = (TextView) vi.findViewById(R.id.lv_title);
        TextView lv_desc = (TextView) vi.findViewById(R.id.lv_desc);
        TextView lv_createdate = (TextView) vi.findViewById(R.id.lv_createdate);
        // The link and image URL are written into the row's own views, so a click handler can read
        // the link straight from the clicked row.
        TextView lv_link = (TextView) vi.findViewById(R.id.lv_link);
        TextView lv_imageurl = (TextView) vi.findViewById(R.id.lv_imageurl);

        HashMap<String, String> data_list = data.get(position);

        lv_title.setText(data_list.get("title"));
        lv_desc.setText(data_list.get("desc"));
        lv_createdate.setText(data_list.get("date"));
        lv_link.setText(data_list.get("link"));
        lv_imageurl.setText(data_list.get("image"));

        if (!lv_imageurl.getText().toString().isEmpty()) {
            aq.id(lv_image).image(lv_imageurl.getText().toString());
        } else {
            // A recycled row would keep the previous item's image, or still receive it.
            aq.id(lv_image).clear();
        }
        return vi;
    }
}

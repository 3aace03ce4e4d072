/*
 * Fills each row of a history list from one string map: a thumbnail from "pic_url" loaded through
 * an ImageBlackLoader, then the title, the date, a summed view count and a price label. Row views
 * are reused when the list offers them, so every field, the image included, is set again on each
 * call.
 */
package com.zenrotro.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrotro.localstrip.R;

import java.util.HashMap;
import java.util.List;

public class LazyHistoryActivityListAdapter extends BaseAdapter {

    private Activity activity;
    private List<HashMap<String, String>> data;
    /**
     * Static and shared by all instances; the latest constructor's activity supplies it.
     */
    private static LayoutInflater inflater=null;
    /**
     * Built once per adapter on the application context; every row's image request goes through
     * this one loader.
     */
    public ImageBlackLoader imageLoader;

    public LazyHistoryActivityListAdapter(Activity a,List<HashMap<String, String>> historyData) {
        activity = a;
        data=historyData;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageBlackLoader(activity.getApplicationContext());
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        // Returns the row's map itself, so callers get the data and not just the index.
        return data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        if(convertView==null)
            vi = inflater.inflate(R.layout.history_list_item, null);

        
        
        // Setting all values in listview; without a picture a reused row goes back to the default
        if (data.get(position).get("pic_url") != null && !(data.get(position).get("pic_url").equals(""))){
        	ImageView image = (ImageView)vi.findViewById(R.id.item_image); // thumb image
        	Log.i("imageview",image.toString());
            imageLoader.DisplayImage(data.get(position).get("pic_url"), image);

        } else {
            imageLoader.DisplayImage(null, (ImageView)vi.findViewById(R.id.item_image));
        }
        
        
        TextView title = (TextView)vi.findViewById(R.id.title); // title
        title.setText(data.get(position).get("title"));
       TextView date = (TextView)vi.findViewById(R.id.date); // date
        date.setText(data.get(position).get("date"));
        TextView view_count = (TextView)vi.findViewById(R.id.view_count); // view_count
        // Both entries must parse as decimal integers, or NumberFormatException is thrown; e.g.
        // "7" and "93" show 100.
        int view_count_value = new Integer(data.get(position).get("view_count")).intValue();
        int dummy_count_value = new Integer(data.get(position).get("dummy_read_count")).intValue();
        Integer  totalCount = new Integer(view_count_value+dummy_count_value);
        String totalCountStr = totalCount.toString();
        view_count.setText(
           new StringBuilder(totalCountStr).toString()
        );
        
        // 费用
        TextView price = (TextView)vi.findViewById(R.id.price); // price
        
        // "免费" and "未定" appear unchanged; any other value, a missing one shown as null included,
        // is prefixed with ￥.
        if ("免费".equals(data.get(position).get("price")) || "未定".equals(data.get(position).get("price"))){
        	price.setText(data.get(position).get("price"));
        }else{
        	price.setText("￥"+data.get(position).get("price"));
        }
        
        
        
        
        
        
        
        
        return vi;
    }
    
    
    
}

/*
 * Fills each row of a list view from one string map, with its own row layout: the title, a summed
 * view count, the date, a price label, two badge icons keyed by "is_member_only", and a thumbnail.
 * Rows passed back by the list are reused, so every field and icon is reset on each call. Images
 * load through an ImageLoader that each adapter creates on the application context.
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

import java.util.ArrayList;
import java.util.HashMap;

public class LazyFreeListAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Static, so each new adapter of this class replaces it for all instances with one from its
     * own activity.
     */
    private static LayoutInflater inflater=null;
    public ImageLoader imageLoader;

    public LazyFreeListAdapter(Activity a, ArrayList<HashMap<String, String>> freeList) {
        activity = a;
        data=freeList;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        // Returns the position, not the map; the row data has to be read from the list.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        if(convertView==null)
            vi = inflater.inflate(R.layout.free_list_item, null);

        HashMap<String, String> collect = new HashMap<String, String>();
        collect = data.get(position);
        
        // Setting all values in listview
        
        
        TextView title = (TextView)vi.findViewById(R.id.title); // title
        title.setText(collect.get("title"));
       
        TextView view_count = (TextView)vi.findViewById(R.id.view_count); // view_count
        // Both entries must parse as decimal integers, or NumberFormatException is thrown; e.g.
        // "120" and "30" display 150.
        int view_count_value = new Integer(collect.get("view_count")).intValue();
        int dummy_count_value = new Integer(collect.get("dummy_read_count")).intValue();
        Integer  totalCount = new Integer(view_count_value+dummy_count_value);
        String totalCountStr = totalCount.toString();
        view_count.setText(
           new StringBuilder(totalCountStr).toString()
        );
        
        // 日期
        TextView date = (TextView)vi.findViewById(R.id.date); // date
        date.setText(collect.get("date"));
        
        // 费用
        TextView price = (TextView)vi.findViewById(R.id.price); // price
        
        // "免费" and "未定" are shown as given; anything else gets a ￥ prefix, e.g. "80" becomes ￥80,
        // and a missing price becomes ￥null.
        if ("免费".equals(data.get(position).get("price")) || "未定".equals(data.get(position).get("price"))){
        	price.setText(data.get(position).get("price"));
        }else{
        	price.setText("￥"+data.get(position).get("price"));
        }
        
        
        // 会员标志
        
        String  is_member_only = data.get(position).get("is_member_only");
        
        
       ImageView qujiang =(ImageView)vi.findViewById(R.id.qujiang);
       ImageView changyou = (ImageView)vi.findViewById(R.id.changyou);
    	  
          
       // Both badges are hidden before the check so a recycled row drops the icons of its earlier
       // item.
       qujiang	.setVisibility(View.GONE);
       changyou.setVisibility(View.GONE);
       
       // Checked as one else-if chain on "is_member_only": "1" shows qujiang, "2" changyou and "3"
       // both; any other value keeps both hidden.
       if ("1".equals(is_member_only)){
       	
       	qujiang.setVisibility(View.VISIBLE);
       }
       else if ("2".equals(is_member_only)){
       	
       	changyou.setVisibility(View.VISIBLE);
       }
       else if ("3".equals(is_member_only)){
       	changyou.setVisibility(View.VISIBLE);
       	qujiang.setVisibility(View.VISIBLE);
       }
       
       
       
        
        // The thumbnail is requested only for a non-empty URL; without one a reused row goes
        // back to the default picture.
        if (data.get(position).get("item_image") != null && !(data.get(position).get("item_image").equals(""))){
        	ImageView image = (ImageView)vi.findViewById(R.id.item_image); // thumb image
        	Log.i("imageview",image.toString());
            imageLoader.DisplayImage(data.get(position).get("item_image"), image);

        } else {
            imageLoader.DisplayImage(null, (ImageView)vi.findViewById(R.id.item_image));
        }
        
        
        return vi;
    }
    
    
    
}

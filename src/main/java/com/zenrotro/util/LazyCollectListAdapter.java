/*
 * Fills each row of a list view from one string map of a shared list, showing the title, a summed
 * view count, the date, a price label, up to two badge icons and a thumbnail. When the list passes
 * back a row view it is reused, so every field and icon is set again on each call. Thumbnails go
 * through an ImageLoader that each adapter builds once on the application context.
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

public class LazyCollectListAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Static, so every new adapter of this class replaces it for all instances; it always comes
     * from the activity passed to the latest constructor.
     */
    private static LayoutInflater inflater=null;
    public ImageLoader imageLoader;

    public LazyCollectListAdapter(Activity a, ArrayList<HashMap<String, String>> collectList) {
        activity = a;
        data=collectList;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        // Returns the position itself, not the map, so the row data has to be read from the list.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        // A recycled row is reused as it is; only a missing one is inflated, with no parent.
        if(convertView==null)
            vi = inflater.inflate(R.layout.collect_list_item, null);

        HashMap<String, String> collect = new HashMap<String, String>();
        collect = data.get(position);
        
        // Setting all values in listview
        
        
        TextView title = (TextView)vi.findViewById(R.id.title); // title
        title.setText(collect.get("title"));
       
        TextView view_count = (TextView)vi.findViewById(R.id.view_count); // view_count
        // Both counts must be decimal integer strings, or NumberFormatException is thrown; the
        // shown number is their sum, e.g. "120" and "30" give 150.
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
        
        // The two literal labels are shown unchanged; any other value gets the ￥ prefix, e.g. "50"
        // becomes ￥50, and a missing price shows as ￥null.
        if ("免费".equals(data.get(position).get("price")) || "未定".equals(data.get(position).get("price"))){
        	price.setText(data.get(position).get("price"));
        }else{
        	price.setText("￥"+data.get(position).get("price"));
        }
        
        
        // 会员标志
        
        String  is_member_only = data.get(position).get("is_member_free");
        
        
       ImageView qujiang =(ImageView)vi.findViewById(R.id.qujiang);
       ImageView changyou = (ImageView)vi.findViewById(R.id.changyou);
    	  
          
       // Both badges are hidden first so a recycled row never keeps the icons of its previous
       // item.
       qujiang	.setVisibility(View.GONE);
       changyou.setVisibility(View.GONE);
       
        // Reads the "is_member_free" entry: "1" shows qujiang, "2" changyou and "3" both, while
        // any other value or a missing entry leaves both hidden.
        if ("1".equals(is_member_only)){
        	
        	qujiang.setVisibility(View.VISIBLE);
        }
        if ("2".equals(is_member_only)){
        	
        	changyou.setVisibility(View.VISIBLE);
        }
        if ("3".equals(is_member_only)){
        	changyou.setVisibility(View.VISIBLE);
        	qujiang.setVisibility(View.VISIBLE);
        }
        
       
        
       
        
        // The thumbnail is requested only for a non-null, non-empty URL; without one a reused
        // row goes back to the default picture.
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

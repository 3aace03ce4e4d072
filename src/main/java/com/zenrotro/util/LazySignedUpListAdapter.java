/*
 * Fills each row of a signed-up list from one string map: the display code, title, count, date and
 * price, a state label with its color, and a thumbnail. It also wires an order-detail button that
 * opens OrderDetailActivity for that row. Row views are reused when the list offers them, so the
 * click listener is replaced and most fields are set again on each call. When clicked, the
 * listener fetches the row's map through getItem and passes its "order_num" on.
 */
package com.zenrotro.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrotro.localstrip.OrderDetailActivity;
import com.zenrotro.localstrip.R;

import java.util.HashMap;
import java.util.List;

public class LazySignedUpListAdapter extends BaseAdapter {

    private Activity activity;
    private List<HashMap<String, String>> data;
    /**
     * Static and shared by all instances, so it is replaced by each constructor.
     */
    private static LayoutInflater inflater=null;
    public ImageLoader imageLoader;

    public LazySignedUpListAdapter(Activity a, List<HashMap<String, String>> allActivityData) {
        activity = a;
        data=allActivityData;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        // Returns the row's map; the button listener relies on this to read "order_num".
        return data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        if(convertView==null)
            vi = inflater.inflate(R.layout.activities_list_item, null);

        HashMap<String, String> collect = new HashMap<String, String>();
        // A final copy of the position lets the anonymous listener read it, so each listener is
        // bound to this row until the view is filled again.
        final int thePosition = position;
        collect = data.get(position);
        
        // Setting all values in listview
        
        
        TextView display_all_code = (TextView)vi.findViewById(R.id.display_all_code); // display code
        display_all_code.setText(
     		   collect.get("all_display_code")
        		);
        
        final Button order_detail_btn = (Button)vi.findViewById(R.id.order_detail_button); // order detail
        // The gray button stands in for the normal one in states "1" and "3"; it gets no click
        // listener here.
        final Button order_detail_btn_gray = (Button)vi.findViewById(R.id.order_detail_button_gray); // disabled order detail
        
       
        
     // 订单详情 button
        
        order_detail_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               
         	   // The map is read at click time, so it follows whatever the list holds at that
         	   // index then.
         	   HashMap<String, String> theActivity = (HashMap<String, String>)getItem(thePosition);
         	   
         	   Intent theIntent = new Intent(activity,OrderDetailActivity.class);
         	   
         	   Bundle theBundle = new Bundle();
         	   theBundle.putString("order_num", theActivity.get("order_num"));
         	   // Only "order_num" is passed; a missing one is stored as a null extra.
         	   theIntent.putExtras(theBundle);
         	   
         	   // Started from the adapter's activity, so the detail screen opens on top of it.
         	   activity.startActivity(theIntent);
     		
     		
            }
        });
        
        TextView title = (TextView)vi.findViewById(R.id.title); // title
        title.setText(collect.get("title"));
       
        TextView view_count = (TextView)vi.findViewById(R.id.count); // count
        // Shown as the raw string, without parsing or summing.
        view_count.setText(
        		   collect.get("count")
           );
        
        // 日期
        TextView date = (TextView)vi.findViewById(R.id.date); // date
        date.setText(collect.get("date"));
        TextView  state = (TextView)vi.findViewById(R.id.state);
        
        // States "1" and "3" show the gray button and gray text. State "2" shows the normal
        // button, as a row that showed another state may not, and the teal label. Any other
        // value sets neither label nor buttons here.
        if ("1".equals(collect.get("state"))){
        	order_detail_btn.setVisibility(View.INVISIBLE);
        	order_detail_btn_gray.setVisibility(View.VISIBLE);
        	state.setText("未开始");
        	state.setTextColor(Color.rgb(153, 153, 153));
        }else if ("2".equals(collect.get("state"))){
        	order_detail_btn.setVisibility(View.VISIBLE);
        	order_detail_btn_gray.setVisibility(View.GONE);
        	state.setText("进行中");
        	state.setTextColor(Color.rgb(0, 209, 181));
        }else if ("3".equals(collect.get("state"))){
        	order_detail_btn_gray.setVisibility(View.VISIBLE);
        	order_detail_btn.setVisibility(View.INVISIBLE);
        	state.setText("已结束");
        	state.setTextColor(Color.rgb(153, 153, 153));
        }
        TextView price = (TextView)vi.findViewById(R.id.price); // price
        // The price is shown as given, with no ￥ prefix and no label mapping.
        price.setText(collect.get("price"));
        
        // The thumbnail is requested only for a non-empty "pic_url"; without one a reused row
        // goes back to the default picture.
        if (data.get(position).get("pic_url") != null && !(data.get(position).get("pic_url").equals(""))){
        	ImageView image = (ImageView)vi.findViewById(R.id.item_image); // thumb image
        	Log.i("imageview",image.toString());
            imageLoader.DisplayImage(data.get(position).get("pic_url"), image);

        } else {
            imageLoader.DisplayImage(null, (ImageView)vi.findViewById(R.id.item_image));
        }
        
        
        return vi;
    }
    
    
    
}

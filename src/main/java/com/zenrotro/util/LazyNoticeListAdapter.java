/*
 * Fills each row of a notice list from one inner list of string maps. The first map carries the
 * notice type, the send time and a first keyword/value pair, and each later map carries one more
 * pair. The inner loop walks those maps in order and, for indexes 0 to 4, writes into the matching
 * key and value views and hides any later slots, so the visible slots end up matching the number
 * of pairs. Recycled row views are reused, so the visibility of every slot is reset on each call.
 */
package com.zenrotro.util;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrotro.localstrip.R;

import java.util.ArrayList;
import java.util.HashMap;

public class LazyNoticeListAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<ArrayList<HashMap<String, String>>> data;
    /**
     * Static, so all instances share the inflater from the most recently constructed adapter.
     */
    private static LayoutInflater inflater=null;
    public ImageLoader imageLoader;

    public LazyNoticeListAdapter(Activity a, ArrayList<ArrayList<HashMap<String, String>>> allNoticeData) {
        activity = a;
        data=allNoticeData;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        // Returns the position, not the inner list.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        if(convertView==null)
            vi = inflater.inflate(R.layout.message_notice_list_item, null);

        // A null inner list skips the loop and returns the view as it was inflated or last filled;
        // an empty one does the same.
        if (data.get(position) != null){
        for (int i=0;i<data.get(position).size();i++){
        HashMap<String, String> collect = new HashMap<String, String>();
        collect = data.get(position).get(i);
        
        // The first notice has these entries only when it holds two or more.
        if (data.get(0) != null && data.get(0).size() > 1) {
        // Runs on every pass of the loop for every row, printing the first two maps of the first
        // notice.
        System.out.println("map1 "+data.get(0).get(0));
        System.out.println("map2 "+data.get(0).get(1));
        }
        
        TextView key2,val2,key3,val3,key4,val4,key5,val5,msgTitle,sendTime,key1,val1;
        key2 = (TextView)vi.findViewById(R.id.key2); 
        val2 = (TextView)vi.findViewById(R.id.val2); 
        key3 = (TextView)vi.findViewById(R.id.key3); 
        val3 = (TextView)vi.findViewById(R.id.val3); 
        key4 = (TextView)vi.findViewById(R.id.key4); 
        val4 = (TextView)vi.findViewById(R.id.val4); 
        key5 = (TextView)vi.findViewById(R.id.key5); 
        val5 = (TextView)vi.findViewById(R.id.val5); 
        
        // Maps past index 4 reach no branch, so at most five pairs are shown.
        if (i == 0){
        	msgTitle = (TextView)vi.findViewById(R.id.msg_title); 
        	
        	sendTime = (TextView)vi.findViewById(R.id.sendtime); 
        	String typeVal;
        	// The "type" entry must parse as an integer, or NumberFormatException is thrown; codes
        	// 1 to 8 map to fixed titles and any other number to the general reminder title.
        	switch (Integer.parseInt(collect.get("type"))) {

			case 1:
				typeVal = "报名活动开始";
				break;
			case 2:
				typeVal = "报名活动结束";
				break;
			case 3:
				typeVal = "收藏活动开始";
				break;
			case 4:
				typeVal = "收藏活动结束";
				break;
			case 5:
				typeVal = "报名成功";
				break;
			case 6:
				typeVal = "会员激活成功";
				break;
			case 7:
				typeVal = "会员续费成功";	
				break;
			case 8:
				typeVal = "会员过期";	
				break;
				
			default:
				typeVal = "活动提醒";
				break;
			}
        	
        	msgTitle.setText(typeVal);
        	sendTime.setText(collect.get("add_time"));
        	
        	 key1 = (TextView)vi.findViewById(R.id.key1); 
             val1 = (TextView)vi.findViewById(R.id.val1); 
             // Each key gets a full-width colon appended, e.g. keyword "A" becomes "A：".
             key1.setText(collect.get("keyword")+"：");
             val1.setText(collect.get("value"));
             
             // Hides slots 2 to 5, so a recycled row that held more pairs shows only this one
             // until later maps reveal theirs.
             key2.setVisibility(View.GONE);
             val2.setVisibility(View.GONE);
             key3.setVisibility(View.GONE);
             val3.setVisibility(View.GONE);
             key4.setVisibility(View.GONE);
             val4.setVisibility(View.GONE);
             key5.setVisibility(View.GONE);
             val5.setVisibility(View.GONE);
            
        }
        if (i == 1){
        	key2.setText(collect.get("keyword")+"：");
        	val2.setText(collect.get("value"));
        	// Reveals slot 2 and hides 3 to 5; with two maps the row ends with slots 1 and 2
        	// visible.
        	key2.setVisibility(View.VISIBLE);
        	val2.setVisibility(View.VISIBLE);
        	 key3.setVisibility(View.GONE);
             val3.setVisibility(View.GONE);
             key4.setVisibility(View.GONE);
             val4.setVisibility(View.GONE);
             key5.setVisibility(View.GONE);
             val5.setVisibility(View.GONE);
        	
        }
        if (i == 2){
        	key3.setText(collect.get("keyword")+"：");
        	val3.setText(collect.get("value"));
        	
        	 key3.setVisibility(View.VISIBLE);
        	 val3.setVisibility(View.VISIBLE);
        	key4.setVisibility(View.GONE);
            val4.setVisibility(View.GONE);
            key5.setVisibility(View.GONE);
            val5.setVisibility(View.GONE);
        	
        }
        if (i == 3){
        	key4.setText(collect.get("keyword")+"：");
        	val4.setText(collect.get("value"));
        	
        	// With four maps the loop ends here and leaves slot 5 hidden.
        	key4.setVisibility(View.VISIBLE);
            val4.setVisibility(View.VISIBLE);
            
        	key5.setVisibility(View.GONE);
           val5.setVisibility(View.GONE);
        	
        }
        if (i == 4){
        	key5.setText(collect.get("keyword")+"：");
        	val5.setText(collect.get("value"));
        	 key5.setVisibility(View.VISIBLE);
             val5.setVisibility(View.VISIBLE);
        }
    
        
        }
        
        
        
        }
        
        return vi;
    }
    
    
    
}

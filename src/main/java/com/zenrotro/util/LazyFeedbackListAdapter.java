/*
 * Fills each row of a feedback list from one string map, setting the content text and a round
 * avatar loaded through an ImageLoader. Recycled row views are reused, so both the text and the
 * avatar are set again on every call.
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
import com.zenrotro.view.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class LazyFeedbackListAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Static and shared by all instances; each constructor replaces it with one from its own
     * activity.
     */
    private static LayoutInflater inflater=null;
    public ImageLoader imageLoader;

    public LazyFeedbackListAdapter(Activity a, ArrayList<HashMap<String, String>> feedbackList) {
        activity = a;
        data=feedbackList;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        // Returns the position, not the row's map.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        if(convertView==null)
            vi = inflater.inflate(R.layout.feedback_list_item, null);

        HashMap<String, String> collect = new HashMap<String, String>();
        // The map is taken by reference from the list; the HashMap created on the line before is
        // discarded.
        collect = data.get(position);
        
        // Setting all values in listview
        
        
        TextView title = (TextView)vi.findViewById(R.id.feed_content); // title
        title.setText(collect.get("content"));
       
        
        // The avatar is requested only when "user_pic" is present and not empty; without one a
        // reused row goes back to the default avatar.
        if (collect.get("user_pic") != null && !(collect.get("user_pic").equals(""))){
        	
        	RoundImageView image = (RoundImageView)vi.findViewById(R.id.user_pic); // thumb image
           imageLoader.DisplayImage(collect.get("user_pic"), image);
        } else {
            RoundImageView image = (RoundImageView)vi.findViewById(R.id.user_pic);
            imageLoader.DisplayImage(null, image);
            // Set after the null request so that the built-in avatar is what the row finally
            // shows.
            image.setImageResource(R.drawable.xitong_touxiang);
        }
        
       
        return vi;
    }
    
    
    
}

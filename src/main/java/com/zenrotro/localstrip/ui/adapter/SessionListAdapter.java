/*
 * Lists chat sessions from the provider's contacts URI, newest first by time, with one row per
 * session. Each row shows the name, the last message body, a relative time, an unread badge and an
 * avatar. The content observer flag keeps the cursor current when the provider changes, and
 * bindView fills every field of the row itself.
 */
package com.zenrotro.localstrip.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrotro.localstrip.LocalsTrip;
import com.zenrotro.localstrip.R;
import com.zenrotro.localstrip.providers.SMSProvider;

public class SessionListAdapter extends SimpleCursorAdapter {
	
	public SessionListAdapter() {
		super(LocalsTrip.instance, R.layout.fragment_session_list_item, 
				LocalsTrip.instance.getContentResolver().query(SMSProvider.SMS_CONTACTS_URI, null, null, null, "time desc"), 
				new String[] { "body", "session_name" }, 
				new int[] { R.id.fragment_session_list_item_content, R.id.fragment_session_list_item_name }, 
				FLAG_REGISTER_CONTENT_OBSERVER);
	}
	
	@Override
    public void bindView(View view, Context context, Cursor cursor) { 
		TextView countView = (TextView) view.findViewById(R.id.fragment_session_list_item_count); 
		TextView timeView = (TextView) view.findViewById(R.id.fragment_session_list_item_time);
		TextView contentView = (TextView) view.findViewById(R.id.fragment_session_list_item_content);
		TextView nameView = (TextView) view.findViewById(R.id.fragment_session_list_item_name);
		ImageView avatarView = (ImageView) view.findViewById(R.id.fragment_session_list_item_avatar);
		
		String contentStr = cursor.getString(cursor.getColumnIndex("body"));
		contentView.setText(contentStr);
		
		String nameStr = cursor.getString(cursor.getColumnIndex("session_name"));
		nameView.setText(nameStr);
		
		String timeStr = cursor.getString(cursor.getColumnIndex("time"));
		// The stored time is a numeric string, which twoDateDistance turns into a label relative
		// to now.
		timeView.setText(LocalsTrip.twoDateDistance(Long.valueOf(timeStr)));
		
		// An unread count of 0 hides the badge, and any other count shows as a number, so 3 unread
		// messages show 3.
		int count = cursor.getInt(cursor.getColumnIndex("unread")); 
		if(TextUtils.isEmpty(count + "") || count == 0){
			countView.setVisibility(View.GONE); 
		}else{
			countView.setText(count + ""); 
			countView.setVisibility(View.VISIBLE);
		}
		
		// The avatar comes from the session_avatar column, and displayAvatar loads it into the
		// row.
		String avatarStr = cursor.getString(cursor.getColumnIndex("session_avatar"));
		LocalsTrip.displayAvatar(avatarStr, avatarView);
	}
}

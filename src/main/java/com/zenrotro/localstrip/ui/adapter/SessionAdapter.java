/*
 * Shows one chat session's messages, read from the SMS content provider and filtered by
 * session_id. The logged-in user's own messages go on the right and everyone else's on the left.
 * getItemViewType compares each row's who_id with the current uid, and getView inflates the
 * matching layout, recycles rows through a ViewHolder, and fills the avatar, the text and a
 * relative time. Rows with who_id 0 are system notices whose text is built from their type and
 * JSON body. Other rows show the body as sent and tag the avatar so a tap opens that user's
 * profile.
 */
package com.zenrotro.localstrip.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrotro.localstrip.LocalsTrip;
import com.zenrotro.localstrip.R;
import com.zenrotro.localstrip.providers.SMSProvider;
import com.zenrotro.localstrip.ui.UserActivity;
import com.zenrotro.localstrip.util.JSONUtils;

public class SessionAdapter extends CursorAdapter {
	
	//消息类型：左侧、右侧
	public final static int MSG_ITEM_RIGHT = 0, MSG_ITEM_LEFT = 1;
	
	private Long oldTime;
	
	/**
	 * The cursor is queried here with no sort order. FLAG_AUTO_REQUERY makes the adapter run the
	 * query again when the provider reports a change.
	 */
	public SessionAdapter(String session_id) {
		super(LocalsTrip.instance, LocalsTrip.instance.getContentResolver().query(
				SMSProvider.SMS_URI, null, "session_id = ?",
				new String[] { session_id }, null), 
                CursorAdapter.FLAG_AUTO_REQUERY);
	}
	
	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			holder = new ViewHolder();
			
			// Inflation follows the row's view type. Because getViewTypeCount returns 2, a
			// recycled convertView comes from the same type and already has the matching layout.
			switch (getItemViewType(position)) {
			case MSG_ITEM_RIGHT:
				convertView = LayoutInflater.from(LocalsTrip.instance).inflate(R.layout.activity_session_item_right, null);
				break;
			case MSG_ITEM_LEFT:
				convertView = LayoutInflater.from(LocalsTrip.instance).inflate(R.layout.activity_session_item_left, null);
				break;
			}
			
			holder.avatar = (ImageView) convertView.findViewById(R.id.activity_session_item_avatar);
			holder.avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// system messages leave the avatar without a user id tag
					Object tag = v.getTag();
					String uid = tag != null ? tag.toString() : null;
					
					if (!TextUtils.isEmpty(uid)) {
						parent.getContext().startActivity(new Intent(parent.getContext(), UserActivity.class).putExtra("uid", uid));
					}
				}
			});
			holder.content = (TextView) convertView.findViewById(R.id.activity_session_item_content);
			holder.time = (TextView) convertView.findViewById(R.id.activity_session_item_time);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Cursor cursor = (Cursor) getItem(position);
		
		int uid = cursor.getInt(cursor.getColumnIndex("who_id"));
		String contentStr = cursor.getString(cursor.getColumnIndex("body"));
		// time is stored as a numeric string and parsed here, so a non-numeric value throws
		// NumberFormatException.
		Long time = Long.valueOf(cursor.getString(cursor.getColumnIndex("time")));
		
		holder.time.setVisibility(View.VISIBLE);
		holder.time.setText(LocalsTrip.twoDateDistance(time));
		
		if (uid == 0) {
			holder.avatar.setBackgroundResource(R.drawable.ic_launcher);
			
			String type = cursor.getString(cursor.getColumnIndex("type"));
			if ("auth".equals(type)) {
				holder.content.setText(contentStr);
			}
			else if ("advisory".equals(type)) {
				// The body is JSON with user and play objects, and their nickname and title are
				// joined by the enquiry text. Missing keys fall back to empty strings, so the text
				// then reads with blank names.
				String userName = JSONUtils.getString(JSONUtils.getString(contentStr, "user", ""), "nickname", "");
				String playName = JSONUtils.getString(JSONUtils.getString(contentStr, "play", ""), "title", "");
				holder.content.setText(userName+"咨询了："+playName);
			}
			else if ("collect".equals(type)) {
				String userName = JSONUtils.getString(JSONUtils.getString(contentStr, "user", ""), "nickname", "");
				String playName = JSONUtils.getString(JSONUtils.getString(contentStr, "play", ""), "title", "");
				holder.content.setText(userName+"收藏了："+playName);
			}
		}
		else {
			holder.content.setText(contentStr);
			
			String avatarStr = cursor.getString(cursor.getColumnIndex("who_avatar"));
			LocalsTrip.displayAvatar(avatarStr, holder.avatar);
			
			// The avatar click listener reads this uid tag to start UserActivity.
			holder.avatar.setTag(uid);
			
		}

		return convertView;
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return null;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		Cursor cursor = (Cursor) getItem(position);
		
		int userId = cursor.getInt(cursor.getColumnIndex("who_id"));
		
		// getUid() is parsed as an integer and compared with the row's who_id, and an equal id
		// puts the message on the right. A non-numeric uid throws NumberFormatException.
		return (Integer.valueOf(LocalsTrip.getUid()) == userId) ? MSG_ITEM_RIGHT : MSG_ITEM_LEFT;
	}

	private static class ViewHolder {
		public ImageView avatar;
		public TextView content;
		public TextView time;
	}
}

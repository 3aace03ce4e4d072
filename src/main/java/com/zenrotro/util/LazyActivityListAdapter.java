/*
 * Fills collect_list_item rows from a list of string maps, one map per row, and hands each row's
 * picture to the adapter's own ImageLoader. Recycled rows are reused, and their text fields are
 * written again for the new position. The adapter keeps the caller's list object rather than a
 * copy, so it reads whatever that list holds at the time.
 */
package com.zenrotro.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrotro.localstrip.R;

import java.util.HashMap;
import java.util.List;

/**
 * Binds each activity map to a collect_list_item row. getItem returns the row's map.
 */
public class LazyActivityListAdapter extends BaseAdapter {

	protected Activity activity;
	protected List<HashMap<String, String>> data;
	/**
	 * There is one loader per adapter, so its memory cache is shared by every row of this list.
	 */
	public ImageLoader imageLoader;

	public LazyActivityListAdapter(Activity a, List<HashMap<String, String>> activityList) {
		activity = a;
		data = activityList;
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// A new row is inflated only when the list has no old row to recycle.
		if (vi == null) {
			vi = activity.getLayoutInflater().inflate(R.layout.collect_list_item, null);
		}
		HashMap<String, String> row = data.get(position);

		((TextView) vi.findViewById(R.id.title)).setText(row.get("title"));
		((TextView) vi.findViewById(R.id.date)).setText(row.get("date"));
		// Shown reads are the real ones plus the added ones.
		int views = Integer.parseInt(row.get("view_count")) + Integer.parseInt(row.get("dummy_read_count"));
		((TextView) vi.findViewById(R.id.view_count)).setText(String.valueOf(views));

		String price = row.get("price");
		// Prices of "免费" or "未定" are shown as they are; any other value gets a yuan sign, so "30"
		// shows as "￥30".
		boolean label = "免费".equals(price) || "未定".equals(price);
		((TextView) vi.findViewById(R.id.price)).setText(label ? price : "￥" + price);

		// "1" is free for qujiang members, "2" for changyou members, "3" for both.
		String memberFree = row.get("is_member_free");
		// For example, "3" shows both badges and "1" shows only qujiang; any other value, or null,
		// hides both.
		vi.findViewById(R.id.qujiang).setVisibility("1".equals(memberFree) || "3".equals(memberFree) ? View.VISIBLE : View.GONE);
		vi.findViewById(R.id.changyou).setVisibility("2".equals(memberFree) || "3".equals(memberFree) ? View.VISIBLE : View.GONE);

		String pic = row.get("pic_url");
		// A row with a missing or empty pic_url starts no load.
		if (pic != null && !pic.equals("")) {
			imageLoader.DisplayImage(pic, (ImageView) vi.findViewById(R.id.item_image));
		}
		return vi;
	}
}

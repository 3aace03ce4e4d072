/*
 * Uses the activity adapter's list, count and picture loader, but lays out message_system_item
 * rows that show the send time, title, description and cover picture.
 */
package com.zenrotro.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrotro.localstrip.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Binds each system article map to a message_system_item row.
 */
public class LazyArctileListAdapter extends LazyActivityListAdapter {

	public LazyArctileListAdapter(Activity a, ArrayList<HashMap<String, String>> articleList) {
		super(a, articleList);
	}

	/**
	 * Replaces the parent's binding entirely, so the price, read count and member badges are never
	 * touched here.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (vi == null) {
			vi = activity.getLayoutInflater().inflate(R.layout.message_system_item, null);
		}
		HashMap<String, String> row = data.get(position);

		((TextView) vi.findViewById(R.id.senddate)).setText(row.get("add_time"));
		((TextView) vi.findViewById(R.id.title)).setText(row.get("title"));
		((TextView) vi.findViewById(R.id.desc)).setText(row.get("desciption"));
		String cover = row.get("cover_img");
		// With no cover url, the image view keeps whatever picture it already had, and no load is
		// started.
		if (cover != null && !cover.equals("")) {
			imageLoader.DisplayImage(cover, (ImageView) vi.findViewById(R.id.item_image));
		}
		return vi;
	}
}

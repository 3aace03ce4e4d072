package com.zenrotro.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.zenrotro.localstrip.R;

/**
 * Makes the carousel's picture views; Universal Image Loader, set up by HomeActivity, fills them.
 */
public class ViewFactory {

	public static ImageView getImageView(Context context, String url) {
		ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.view_banner, null);
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView);
		return imageView;
	}
}

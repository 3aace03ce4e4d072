/*
 * Supplies ViewPager pages for a list of image addresses. Each page is a new center-cropped
 * ImageView filled by LocalsTrip.displayImage. The view is added to the container when
 * instantiated and removed when destroyed.
 */
package com.zenrotro.localstrip.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenrotro.localstrip.LocalsTrip;

import java.util.List;

/**
 * One page for each picture URL.
 */
public class ImgPagerAdapter extends PagerAdapter {

    private List<String> imgUrls;

    public ImgPagerAdapter(List<String> imgUrls) {
        this.imgUrls = imgUrls;
    }

    @Override
    public int getCount() {
        // The list given to the constructor must not be null, because it is read here.
        return imgUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LocalsTrip.displayImage(imgUrls.get(position), imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the view lets the pager drop pages that are off screen; a later instantiate
        // makes a fresh one.
        container.removeView((View) object);
    }
}

/*
 * Shows the "images" addresses in a ViewPager, one page each, opening at the "position" extra
 * (default 0). The bar title reads "current/total"; for example, the third of five pictures shows
 * "3/5".
 */
package com.zenrotro.localstrip.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.zenrotro.localstrip.ui.adapter.ImgPagerAdapter;

import java.util.List;

/**
 * The pictures of the "images" extra, one a page, starting at "position".
 */
public class GalleryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<String> images = getIntent().getStringArrayListExtra("images");
        ViewPager pager = new ViewPager(this);
        setContentView(pager);
        pager.setAdapter(new ImgPagerAdapter(images));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Page positions start at 0, so 1 is added for the title.
                getActionBar().setTitle((position + 1) + "/" + images.size());
            }
        });
        int position = getIntent().getIntExtra("position", 0);
        pager.setCurrentItem(position);
        // The listener reacts only to page changes, and opening at position 0 causes none, so the
        // first title is set here.
        getActionBar().setTitle((position + 1) + "/" + images.size());
    }
}

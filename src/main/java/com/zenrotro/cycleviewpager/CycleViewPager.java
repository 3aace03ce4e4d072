/*
 * Runs the carousel fragment: onCreateView builds the pager, dot row and handler; setData takes
 * caller-built views and their ads, makes the dots, wires clicks and installs an adapter that
 * serves those views in order. Selection updates currentPosition and the lit dot through adIndex,
 * and once scrolling settles on an end copy, the pager jumps to the ad it copies. setCycle must
 * come before setData, and setData and setWheel both need onCreateView to have run first.
 */
package com.zenrotro.cycleviewpager;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenrotro.localstrip.R;
import com.zenrotro.model.ADInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * An ad carousel with one dot per ad. In cycle mode the views hold a copy of the last ad before
 * the ads and of the first after them (C, A, B, C, A), and landing on a copy jumps to the ad it
 * copies.
 */
public class CycleViewPager extends Fragment implements ViewPager.OnPageChangeListener {

	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private List<ADInfo> infos = new ArrayList<ADInfo>();
	private ImageView[] indicators = new ImageView[0];
	private LinearLayout indicatorLayout;
	private ViewPager viewPager;
	private ImageCycleViewListener mImageCycleViewListener;
	private CycleViewPagerHandler handler;
	/**
	 * Read by setData and adIndex, so it must be set before setData; when true, the caller's views
	 * must already hold the two end copies.
	 */
	private boolean isCycle = false;
	private boolean isWheel = false;
	/**
	 * Milliseconds between turns; the runnable reads it at each repost, so a change applies from
	 * the next turn.
	 */
	private int time = 5000;
	private int currentPosition = 0;

	public interface ImageCycleViewListener {
		/**
		 * position is the pager position, one more than the ad's index in cycle mode.
		 */
		void onImageClick(ADInfo info, int position, View imageView);
	}

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (isWheel && imageViews.size() > 0) {
				// With 3 views at position 2 this wraps to 0; in cycle mode the step onto the end
				// copy is undone by the idle jump.
				viewPager.setCurrentItem((currentPosition + 1) % imageViews.size());
				handler.postDelayed(this, time);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_cycle_viewpager_contet, null);
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		indicatorLayout = (LinearLayout) view.findViewById(R.id.layout_viewpager_indicator);
		viewPager.addOnPageChangeListener(this);
		handler = new CycleViewPagerHandler(getActivity());
		return view;
	}

	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	public boolean isCycle() {
		return isCycle;
	}

	public void setData(List<ImageView> views, List<ADInfo> list, ImageCycleViewListener listener) {
		mImageCycleViewListener = listener;
		// Copies, so later changes to the caller's lists do not change the count the adapter
		// reports to the pager.
		imageViews = new ArrayList<ImageView>(views);
		infos = new ArrayList<ADInfo>(list);
		indicatorLayout.removeAllViews();
		// One dot per ad, not per view, so the end copies get no dot.
		indicators = new ImageView[infos.size()];
		for (int i = 0; i < indicators.length; i++) {
			indicators[i] = (ImageView) LayoutInflater.from(getActivity()).inflate(R.layout.view_cycle_viewpager_indicator, indicatorLayout, false);
			indicatorLayout.addView(indicators[i]);
		}
		for (int i = 0; i < imageViews.size(); i++) {
			final int position = i;
			imageViews.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mImageCycleViewListener != null) {
						mImageCycleViewListener.onImageClick(infos.get(adIndex(position)), position, v);
					}
				}
			});
		}
		viewPager.setAdapter(new ViewPagerAdapter());
		// Position 0 is the copy of the last ad, so cycle mode starts on the first real ad.
		currentPosition = isCycle ? 1 : 0;
		viewPager.setCurrentItem(currentPosition, false);
		setIndicator(adIndex(currentPosition));
	}

	/**
	 * The index in the ads of the ad shown at a pager position.
	 */
	private int adIndex(int position) {
		if (!isCycle) {
			return position;
		}
		// Example with 3 ads in 5 views: position 0 gives 2, the last ad; 1 gives 0; 4 gives 6 % 3
		// = 0, the first ad. Adding the size keeps position 0 from going negative.
		return (position - 1 + infos.size()) % infos.size();
	}

	private void setIndicator(int selected) {
		for (int i = 0; i < indicators.length; i++) {
			indicators[i].setImageResource(i == selected ? R.drawable.shouye_yuandian : R.drawable.shouye_huiyuandian);
		}
	}

	/**
	 * Turns the pages every time milliseconds while true.
	 */
	public void setWheel(boolean isWheel) {
		this.isWheel = isWheel;
		// Removing first keeps repeated setWheel(true) calls from starting a second chain of
		// posts.
		handler.removeCallbacks(runnable);
		if (isWheel) {
			handler.postDelayed(runnable, time);
		}
	}

	public void setTime(int time) {
		this.time = time;
	}

	public void setIndicatorCenter() {
		indicatorLayout.setGravity(Gravity.CENTER_HORIZONTAL);
	}

	@Override
	public void onDestroyView() {
		handler.removeCallbacks(runnable);
		super.onDestroyView();
	}

	@Override
	public void onPageSelected(int position) {
		currentPosition = position;
		setIndicator(adIndex(position));
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Once a copy at either end has settled, jump to the ad it copies.
		if (state == ViewPager.SCROLL_STATE_IDLE && isCycle && imageViews.size() > 2) {
			if (currentPosition == 0) {
				// With 5 views, settling on 0 goes to 3, the real last ad, and settling on 4 goes
				// to 1; with no animation the switch is not seen, and the new selection updates
				// currentPosition again.
				viewPager.setCurrentItem(imageViews.size() - 2, false);
			} else if (currentPosition == imageViews.size() - 1) {
				viewPager.setCurrentItem(1, false);
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(imageViews.get(position));
			return imageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}

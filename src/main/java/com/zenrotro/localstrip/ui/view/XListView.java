/*
 * A ListView that adds pull-to-refresh through a header TextView whose height follows the finger.
 * It adds load-more through a footer TextView. Pulls are tracked only while refresh is enabled, no
 * refresh is running and position 0 is the first visible one. A release past the trigger calls
 * onRefresh and holds the header open until stopRefresh. loadMore is reached from a footer click
 * or from onScroll when the last row shows. The loading and ended flags allow a single request
 * until stopLoadMore or setPullLoadEnable.
 */
package com.zenrotro.localstrip.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView that refreshes when pulled down at its top and loads more when scrolled to its end
 * or when its footer is clicked. The refresh header is its first header view.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private TextView header;
	private TextView footer;
	private boolean refreshEnabled;
	private boolean loadEnabled;
	private boolean refreshing;
	private boolean loading;
	private boolean ended;
	private String refreshTime = "";
	/**
	 * -1 means no down event was seen in this gesture; a move without one counts as no pull.
	 */
	private float downY = -1;
	/**
	 * Half the finger's downward travel, in pixels.
	 */
	private int pulled;
	/**
	 * 60 dp in pixels; for example, a density of 2 gives 120.
	 */
	private final int trigger;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		trigger = (int) (60 * getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setHeight(0);
		// The header is not selectable, and its height of 0 keeps it hidden until a pull.
		addHeaderView(header, null, false);
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		// The footer gets a quarter of the trigger as top and bottom padding.
		footer.setPadding(0, trigger / 4, 0, trigger / 4);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		// This view is its own scroll listener. A later setOnScrollListener call replaces it and
		// stops load-on-scroll.
		super.setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is added only once, before the first adapter, so repeated setAdapter calls do
		// not add it again.
		if (getFooterViewsCount() == 0) {
			addFooterView(footer, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		refreshEnabled = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		loadEnabled = enable;
		// Calling this, whether it enables or disables loading, clears the end state.
		ended = false;
		footer.setText(enable ? "加载更多" : "");
		footer.setVisibility(enable ? VISIBLE : GONE);
	}

	/**
	 * There is no more to load, until load more is enabled again.
	 */
	public void setPullLoadEnd() {
		ended = true;
		footer.setText("没有更多了");
	}

	public void setRefreshTime(String time) {
		refreshTime = time;
	}

	public void stopRefresh() {
		refreshing = false;
		header.setHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		// Keeps the "no more" text after setPullLoadEnd.
		if (!ended && loadEnabled) {
			footer.setText("加载更多");
		}
	}

	private void loadMore() {
		// Blocks a second request while one is running and after the end has been reached.
		if (loadEnabled && !ended && !loading && listener != null) {
			loading = true;
			footer.setText("正在加载...");
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshEnabled && !refreshing && getFirstVisiblePosition() == 0) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// For example, a down at y 100 and a move to 400 give a pull of 150. With a
				// trigger of 120, the header then shows the release prompt.
				pulled = downY < 0 ? 0 : (int) (ev.getY() - downY) / 2;
				if (pulled > 0) {
					header.setHeight(pulled);
					header.setText(pulled > trigger ? "松开刷新" : "下拉刷新  最近更新：" + refreshTime);
					// Consumes the move so the list does not scroll while the header grows.
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (pulled > trigger && listener != null) {
					refreshing = true;
					// The header stays at trigger height, showing that a refresh is running, until
					// stopRefresh.
					header.setHeight(trigger);
					header.setText("正在刷新...");
					listener.onRefresh();
				} else {
					header.setHeight(0);
				}
				// Turning the release into a cancel keeps the row under the finger from being
				// clicked.
				if (pulled > 0) {
					// a pull is no tap on the row under the finger
					ev.setAction(MotionEvent.ACTION_CANCEL);
				}
				downY = -1;
				pulled = 0;
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Loads only when there are rows besides the header and footer and the last item is
		// visible. For example, with 12 items in total, a first visible item of 5 and 7 visible
		// items reach the end.
		if (totalItemCount > getHeaderViewsCount() + getFooterViewsCount() && firstVisibleItem + visibleItemCount == totalItemCount) {
			loadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}

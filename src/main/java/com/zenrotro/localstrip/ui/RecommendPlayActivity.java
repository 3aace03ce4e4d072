/*
 * Lists the plays of one topic in a pull-to-refresh XListView whose header is a two-page pager
 * holding the topic's front image and its description. The topic id, description, image and title
 * arrive as intent extras. onRefresh resets offset to 0 and onLoadMore keeps the current offset;
 * both call getData, which fetches up to limit beans through HttpUtils.getTopicList. getData
 * replaces the adapter when the offset string is "0" and appends otherwise, then moves offset on
 * by the number of beans received. A null or empty page stops further loading. Tapping a play row
 * opens PlayInfoActivity with its id.
 */
package com.zenrotro.localstrip.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrotro.localstrip.LocalsTrip;
import com.zenrotro.localstrip.R;
import com.zenrotro.localstrip.ui.adapter.PlayAdapter;
import com.zenrotro.localstrip.ui.view.XListView;
import com.zenrotro.localstrip.util.HttpUtils;

import java.util.List;

public class RecommendPlayActivity extends Activity implements XListView.IXListViewListener, AdapterView.OnItemClickListener,
        ViewPager.OnPageChangeListener {
    public static final String EXTRA_TOPIC_ID = "topic_id";
    public static final String EXTRA_TOPIC_DESC = "topic_desc";
    public static final String EXTRA_TOPIC_FRONT = "topic_front";
    public static final String EXTRA_TOPIC_TITLE = "topic_title";

    /**
     * Topic id, sent as the first argument to getTopicList for every page.
     */
    private String id;
    private String desc;
    private String front;

    private XListView listView;
    private PlayAdapter adapter;
    private LinearLayout tipGroup;
    private View headView;
    private ViewPager viewPager;
    private ImageView[] tips;
    private ProgressDialog dialog;
    /**
     * Number of beans received so far, used as the next page's offset. For example, after two
     * pages of 15 it is 30, so the third request starts from 30.
     */
    private int offset = 0;
    /**
     * Page size sent with each request.
     */
    private final int limit = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_recommend_play);

        id = getIntent().getStringExtra(EXTRA_TOPIC_ID);
        desc = getIntent().getStringExtra(EXTRA_TOPIC_DESC);
        front = getIntent().getStringExtra(EXTRA_TOPIC_FRONT);
        getActionBar().setTitle(getIntent().getStringExtra(EXTRA_TOPIC_TITLE));
        listView = (XListView) findViewById(R.id.activity_recommend_play_list);
        headView = getLayoutInflater().inflate(R.layout.view_pager_layout, null);
        tipGroup = (LinearLayout) headView.findViewById(R.id.view_pager_indicator);
        viewPager = (ViewPager) headView.findViewById(R.id.view_pager_view);
        // The header pager always has two pages, the front image and the description text.
        viewPager.setAdapter(new HeadViewAdapter());
        viewPager.setOnPageChangeListener(this);
        // Two dots, to match HeadViewAdapter.getCount.
        tips = new ImageView[2];
        for (int i = 0; i < tips.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(16, 16));
            tips[i] = imageView;
            if (i == 0) {
                tips[i].setBackgroundResource(R.drawable.page2);
            } else {
                tips[i].setBackgroundResource(R.drawable.page1);
            }
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = 5;
            layoutParams.rightMargin = 5;
            tipGroup.addView(imageView, layoutParams);
        }
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        // The header is added before any adapter is set. The adapter is only attached once the
        // first page arrives. The header is no row of the list, so a tap on it opens nothing.
        listView.addHeaderView(headView, null, false);
        listView.setOnItemClickListener(this);
        // The first page loads straight away, through the same path as a pull to refresh.
        onRefresh();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // 返回按钮
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions include the header row, so the header count is subtracted to index the
        // adapter; with one header, position 1 is bean 0.
        HttpUtils.BaseBean bean = adapter.getItem(position - listView.getHeaderViewsCount());
        // Only play beans open the detail screen. Taps on other beans do nothing.
        if (bean.getBeanType() == HttpUtils.PLAY) {
            startActivity(new Intent(RecommendPlayActivity.this, PlayInfoActivity.class).putExtra(PlayInfoActivity.EXTRA_PLAY_ID, bean.id));
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    /**
     * Stops the refresh and load-more indicators, whichever one was running, and sets the refresh
     * time label.
     */
    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        // Reset before fetching so the request string is "0", which makes getData build a new
        // adapter; load-more is turned on again in case an earlier empty page ended it.
        offset = 0;
        listView.setPullLoadEnable(true);
        getData(String.valueOf(offset));
    }

    @Override
    public void onLoadMore() {
        // Requests from the current offset, which each non-empty page has already moved on.
        getData(String.valueOf(offset));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        setImageBackground(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Highlights the dot for the selected header page and resets the other dot.
     */
    private void setImageBackground(int selectItems) {
        for (int i = 0; i < tips.length; i++) {
            if (i == selectItems) {
                tips[i].setBackgroundResource(R.drawable.page2);
            } else {
                tips[i].setBackgroundResource(R.drawable.page1);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The progress dialog goes with the screen, so a page that comes later finds it closed.
        dialog.dismiss();
    }

    /**
     * Each call shows a new progress dialog and stores it in dialog. The topic id, limit and
     * offset string are passed as the three params to getTopicList, in that order.
     */
    private void getData(final String offsetStr) {
        new AsyncTask<String, Void, List<HttpUtils.BaseBean>>() {
            @Override
            protected void onPreExecute() {
                dialog = ProgressDialog.show(RecommendPlayActivity.this, null, "正在加载中,请稍后...");
            }

            @Override
            protected List<HttpUtils.BaseBean> doInBackground(String... params) {
                return HttpUtils.getTopicList(params[0], params[1], params[2]);
            }

            @Override
            protected void onPostExecute(List<HttpUtils.BaseBean> beans) {
                onLoad();
                dialog.dismiss();
                // A null or empty page ends paging and leaves the list as it was, including on a
                // refresh.
                if (beans != null && beans.size() > 0) {
                    offset += beans.size();
                    // The offset string passed in decides between replacing and appending, because
                    // by this point the field has already moved on.
                    if ("0".equals(offsetStr)) {
                        adapter = new PlayAdapter(beans);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.add(beans);
                    }
                } else {
                    listView.setPullLoadEnd();
                }
            }
        }.execute(id, String.valueOf(limit), offsetStr);
    }

    /**
     * Fixed two-page adapter: page 0 shows the topic's front image cropped to fill, and page 1
     * shows the description in centred white text over the themebj background.
     */
    private class HeadViewAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // Each page's object is its own view, so an identity check is enough.
            return view == obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added to the container.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // view would stay null for any position past 1, which getCount never allows.
            View view = null;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            switch (position) {
                case 0:
                    final ImageView imageView = new ImageView(RecommendPlayActivity.this);
                    view = imageView;
                    imageView.setLayoutParams(params);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    LocalsTrip.displayImage(front, imageView);
                    container.addView(view);
                    break;
                case 1:
                    final TextView txt = new TextView(RecommendPlayActivity.this);
                    view = txt;
                    txt.setLayoutParams(params);
                    txt.setBackgroundResource(R.drawable.themebj);
                    txt.setText(desc);
                    txt.setTextColor(container.getResources().getColor(android.R.color.white));
                    txt.setGravity(Gravity.CENTER);
                    container.addView(txt);
                    break;
            }
            return view;
        }
    }
}

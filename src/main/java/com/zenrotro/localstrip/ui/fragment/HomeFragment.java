/*
 * Runs the home screen, a pull-to-refresh list of plays with an optional ad header on top. A
 * refresh fetches the home payload, which carries the first plays and an ads JSON. If that JSON is
 * present, the header shows the ad picture and a link to its text screen, and if not, the header
 * is removed; either way a new HomeAdapter replaces the list. Load more then pages through
 * HttpUtils.getList with limit 15 and the running offset, appending to that adapter. Tapping a
 * play opens its detail screen, and the header button hides the ad.
 */
package com.zenrotro.localstrip.ui.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.zenrotro.localstrip.LocalsTrip;
import com.zenrotro.localstrip.R;
import com.zenrotro.localstrip.ui.PlayInfoActivity;
import com.zenrotro.localstrip.ui.TextActivity;
import com.zenrotro.localstrip.ui.adapter.HomeAdapter;
import com.zenrotro.localstrip.ui.view.XListView;
import com.zenrotro.localstrip.util.HttpUtils;
import com.zenrotro.localstrip.util.JSONUtils;

import java.util.List;

public class HomeFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {
    private View contentView;
    private XListView listView;
    private View listViewHead;
    private ImageView adsImg;
    private HomeAdapter adapter;
    /**
     * Offset for load more, reset to 0 by each refresh and grown by each page that load more
     * appends.
     */
    private int offset = 0;
    private final int limit = 15;
    private ProgressDialog dialog;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_home, container, false);

        listView = (XListView) contentView.findViewById(R.id.fragment_home_list);
        // The header is inflated once and kept, so later refreshes can remove and re-add this same
        // view.
        listViewHead = getActivity().getLayoutInflater().inflate(R.layout.fragment_home_list_head, null);
        listViewHead.findViewById(R.id.fragment_home_list_head_btn).setOnClickListener(this);
        adsImg = (ImageView) listViewHead.findViewById(R.id.fragment_home_list_head_img);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        // The ad header is no row of the list: a tap on it opens no play.
        listView.addHeaderView(listViewHead, null, false);
        listView.setOnItemClickListener(this);

        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        onRefresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_home_list_head_btn:
                // Removes the ad header until a later refresh whose reply carries an ad adds it
                // back.
                listView.removeHeaderView(listViewHead);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows count toward the position, so subtracting them gives the adapter index; with
        // the ad header shown, position 1 is the first play.
        HttpUtils.BaseBean bean = adapter.getItem(position-listView.getHeaderViewsCount());
        if (bean.getBeanType() == HttpUtils.PLAY) { //玩乐
            getActivity().startActivity(new Intent(getActivity(), PlayInfoActivity.class).putExtra("play_id", bean.id));
            getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    @Override
    public void onRefresh() {
        offset = 0;

        new AsyncTask<String, Void, HttpUtils.PlayBean>() {
            @Override
            protected void onPreExecute() {
                dialog = ProgressDialog.show(getActivity(), null, "正在加载数据,请稍后...");
            }
            @Override
            protected HttpUtils.PlayBean doInBackground(String... params) {
                return HttpUtils.getHome();
            }
            @Override
            protected void onPostExecute(HttpUtils.PlayBean plays) {
                dialog.dismiss();
                // The refresh header stops whatever the outcome.
                onLoad();
                // Load more is turned back on in case an earlier empty page ended it.
                listView.setPullLoadEnable(true);
                // A null or empty home reply leaves both the list and the header as they were.
                if (plays != null && plays.plays != null && plays.plays.size() > 0) {
                    if (!TextUtils.isEmpty(plays.adsJSON)) {
                        final String title = JSONUtils.getString(plays.adsJSON, "title", "");
                        final String link = JSONUtils.getString(plays.adsJSON, "link", "");
                        final String pic = JSONUtils.getString(plays.adsJSON, "pic", "");
                        // A header that an earlier refresh or its button took off comes back.
                        listView.removeHeaderView(listViewHead);
                        listView.addHeaderView(listViewHead, null, false);
                        LocalsTrip.displayImage(pic, adsImg);
                        // title and link are final copies from this refresh, so a click opens the
                        // ad that is currently on screen.
                        adsImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), TextActivity.class);
                                intent.putExtra("type", TextActivity.TYPE_ADS);
                                intent.putExtra("title", title);
                                intent.putExtra("param", link);
                                startActivity(intent);
                            }
                        });
                    }
                    else {
                        listView.removeHeaderView(listViewHead);
                    }
                    adapter = new HomeAdapter(plays.plays);
                    listView.setAdapter(adapter);
                }
            }
        }.execute();
    }

    @Override
    public void onLoadMore() {
        // Load more shows no progress dialog, and only the list indicators are stopped when the
        // reply arrives.
        new AsyncTask<String, Void, List<HttpUtils.BaseBean>>() {
            @Override
            protected List<HttpUtils.BaseBean> doInBackground(String... params) {
                // Only limit and offset are passed, and the four other arguments stay null.
                return HttpUtils.getList(params[0], params[1], null, null, null, null);
            }
            @Override
            protected void onPostExecute(List<HttpUtils.BaseBean> beans) {
                onLoad();
                // offset grows only on a non-empty page, and a null or empty page ends load more.
                if (beans != null && beans.size() > 0) {
                    adapter.add(beans);
                    offset += beans.size();
                }
                else {
                    listView.setPullLoadEnd();
                }
            }
        }.execute(String.valueOf(limit), String.valueOf(offset));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The progress dialog goes with the screen, so a reply that comes later finds it closed.
        dialog.dismiss();
    }

    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime("刚刚");
    }
}

/*
 * Shows the user's favorited plays in a pull-to-refresh, load-more list. It fetches them in pages
 * of 15 through HttpUtils.getCollectList on a background task, under a progress dialog. offset
 * counts the rows received so far: a refresh resets it to 0 and builds a new PlayAdapter, and load
 * more appends to the existing adapter. Tapping a play row opens its detail screen.
 */
package com.zenrotro.localstrip.ui.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zenrotro.localstrip.R;
import com.zenrotro.localstrip.ui.PlayInfoActivity;
import com.zenrotro.localstrip.ui.adapter.PlayAdapter;
import com.zenrotro.localstrip.ui.view.XListView;
import com.zenrotro.localstrip.util.HttpUtils;

import java.util.List;

public class FavoritesFragment extends Fragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    private View contentView;
    private XListView listView;
    private PlayAdapter adapter;
    /**
     * Index of the next row to request. It grows by the size of each non-empty page.
     */
    private int offset = 0;
    private final int limit = 15;
    private ProgressDialog dialog;

    public static FavoritesFragment newInstance() {
        return new FavoritesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_favorites, container, false);

        listView = (XListView) contentView.findViewById(R.id.fragment_favorites_list);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);

        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first page loads only once the activity exists, because getData needs getActivity()
        // for its dialog.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Load more is turned back on, since an earlier empty page turned it off through
        // setPullLoadEnd.
        listView.setPullLoadEnable(true);
        offset = 0;
        getData(String.valueOf(offset));
    }

    @Override
    public void onLoadMore() {
        getData(String.valueOf(offset));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The progress dialog goes with the screen, so a page that comes later finds it closed.
        dialog.dismiss();
    }

    /**
     * Stops both the refresh and the load-more indicators, whichever of them started the request.
     */
    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime("刚刚");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions include XListView header rows, so the header count is subtracted before
        // indexing the adapter.
        HttpUtils.BaseBean bean = adapter.getItem(position-listView.getHeaderViewsCount());
        if (bean.getBeanType() == HttpUtils.PLAY) { //玩乐
            getActivity().startActivity(new Intent(getActivity(), PlayInfoActivity.class).putExtra("play_id", bean.id));
            getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    /**
     * offsetStr is fixed when the request is made, so the reply acts on the offset it was sent
     * with: "0" replaces the adapter and anything else appends. For example, a first reply of 15
     * rows sets offset to 15, and the next load more sends limit 15 with offset 15. A null or
     * empty reply keeps the current rows and marks the end of loading.
     */
    private void getData(final String offsetStr) {
        new AsyncTask<String, Void, List<HttpUtils.BaseBean>>() {

            @Override
            protected void onPreExecute() {
                dialog = ProgressDialog.show(getActivity(), null, "正在加载数据,请稍后...");
            }

            @Override
            protected List<HttpUtils.BaseBean> doInBackground(String... params) {
                return HttpUtils.getCollectList(params[0], params[1]);
            }

            @Override
            protected void onPostExecute(List<HttpUtils.BaseBean> beans) {
                dialog.dismiss();
                onLoad();
                if (beans != null && beans.size() > 0) {
                    offset += beans.size();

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
        }.execute(String.valueOf(limit), offsetStr);
    }
}

/*
 * Shows a paged list of plays fetched from the server. The list is filtered by the sort, duration,
 * user-count and price values passed in the launching intent, or, when a uid is passed, it is that
 * user's list instead. onCreate reads the extras, connects the pull-to-refresh list to this
 * activity and calls onRefresh, which resets the paging offset and calls getData. Pulling up calls
 * onLoadMore, which fetches from the current offset. getData runs the request on an AsyncTask
 * behind a progress dialog, then either replaces the adapter (first page) or appends to it,
 * advancing offset by the rows received.
 */
package com.zenrotro.localstrip.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zenrotro.localstrip.R;
import com.zenrotro.localstrip.ui.adapter.PlayAdapter;
import com.zenrotro.localstrip.ui.view.XListView;
import com.zenrotro.localstrip.util.HttpUtils;

import java.util.List;

public class HomeFilterListActivity extends Activity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
    /**
     * Intent extra keys a caller sets to choose the filters or the user; any extra left out leaves
     * its field null.
     */
    public static final String EXTRA_SORTS = "sorts";
    public static final String EXTRA_DURATION = "duration";
    public static final String EXTRA_USERS = "users";
    public static final String EXTRA_PRICE = "price";
    public static final String EXTRA_UID = "uid";

    private String sorts;
    private String duration;
    private String users;
    private String price;

    private XListView listView;

    private TextView hint;

    /**
     * Page size sent with every request.
     */
    private final int limit = 15;

    /**
     * Number of rows loaded so far, which is also the start index of the next page; for example,
     * pages of 15 and 7 rows leave it at 22.
     */
    private int offset = 0;

    /**
     * Starts empty so the list has an adapter before the first reply arrives; the first page swaps
     * in a new instance, so code must read this field each time rather than keep a reference.
     */
    private PlayAdapter adapter = new PlayAdapter();

    private String uid;

    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        sorts = getIntent().getStringExtra(EXTRA_SORTS);
        duration = getIntent().getStringExtra(EXTRA_DURATION);
        users = getIntent().getStringExtra(EXTRA_USERS);
        price = getIntent().getStringExtra(EXTRA_PRICE);
        uid = getIntent().getStringExtra(EXTRA_UID);

        setContentView(R.layout.activity_home_filter_list);
        hint = (TextView) findViewById(R.id.activity_home_filter_hint);
        listView = (XListView) findViewById(R.id.activity_home_filter_list);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);

        // Loads the first page at once, so data appears without the user having to pull.
        onRefresh();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_settings:
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list's position counts the header views XListView adds, so the header count is
        // subtracted to index the adapter.
        HttpUtils.PlayBean play = (HttpUtils.PlayBean) adapter.getItem(position - listView.getHeaderViewsCount());
        // Only play beans open the detail screen; taps on any other item do nothing.
        if (play.getBeanType() == HttpUtils.PLAY) {
            startActivity(new Intent(this, PlayInfoActivity.class).putExtra("play_id", play.id));
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    @Override
    public void onRefresh() {
        // Resetting offset makes getData treat the reply as the first page and replace the
        // adapter; re-enabling pull-load undoes an earlier setPullLoadEnd.
        offset = 0;
        listView.setPullLoadEnable(true);
        getData(String.valueOf(offset));
    }

    @Override
    public void onLoadMore() {
        // Passes the offset built up from earlier replies, so the server returns the rows after
        // those already shown.
        getData(String.valueOf(offset));
    }

    /**
     * Ends whichever indicator is spinning, refresh or load-more, since both kinds of request
     * finish through this one path.
     */
    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime("刚刚");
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
     * The offset argument is the string value at request time and decides replace versus append in
     * onPostExecute, while the offset field, updated there, keeps growing with the rows received.
     */
    private void getData(final String offset) {
        // A non-empty uid switches to the per-user query, which sends only the uid, page size and
        // offset and ignores the four filter values.
        if (!TextUtils.isEmpty(uid)) {
            new AsyncTask<String, Void, List<HttpUtils.BaseBean>>() {
                @Override
                protected void onPreExecute() {
                    dialog = ProgressDialog.show(HomeFilterListActivity.this, null, "正在加载数据,请稍后...");
                }

                @Override
                protected List<HttpUtils.BaseBean> doInBackground(String... params) {
                    return HttpUtils.getUserList(params[0], params[1], params[2]);
                }

                @Override
                protected void onPostExecute(List<HttpUtils.BaseBean> result) {
                    dialog.dismiss();
                    onLoad();
                    if (result != null && result.size() > 0) {
                        hint.setVisibility(View.GONE);
                        // Advances by the number of rows actually returned, not by limit, so a
                        // short last page still leaves the right start index.
                        HomeFilterListActivity.this.offset += result.size();
                        if ("0".equals(offset)) {
                            adapter = new PlayAdapter(result);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.add(result);
                        }
                    } else {
                        // A null or empty reply after rows are already shown marks the end of the
                        // list, so pull-load is turned off; with nothing shown at all, the empty
                        // hint appears instead.
                        if (adapter.getCount() > 0) {
                            listView.setPullLoadEnd();
                        } else {
                            hint.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }.execute(uid, String.valueOf(limit), offset);
            // Returning here ensures only one request is started per call.
            return;
        }
        new AsyncTask<String, Void, List<HttpUtils.BaseBean>>() {
            @Override
            protected void onPreExecute() {
                dialog = ProgressDialog.show(HomeFilterListActivity.this, null, "正在加载数据,请稍后...");
            }

            @Override
            protected List<HttpUtils.BaseBean> doInBackground(String... params) {
                // Arguments arrive in the order passed to execute below: limit, offset, sorts,
                // duration, users, price.
                return HttpUtils.getList(params[0], params[1], params[2], params[3], params[4], params[5]);
            }

            @Override
            protected void onPostExecute(List<HttpUtils.BaseBean> result) {
                dialog.dismiss();
                onLoad();
                if (result != null && result.size() > 0) {
                    hint.setVisibility(View.GONE);
                    HomeFilterListActivity.this.offset += result.size();
                    if ("0".equals(offset)) {
                        adapter = new PlayAdapter(result);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.add(result);
                    }
                } else {
                    if (adapter.getCount() > 0) {
                        listView.setPullLoadEnd();
                    } else {
                        hint.setVisibility(View.VISIBLE);
                    }
                }
            }
        }.execute(String.valueOf(limit), offset, sorts, duration, users, price);
    }

}

/*
 * Backs a list of play items in which each row shows an image, a title, a price with its unit, and
 * a favorite checkbox that appears only while the user is logged in. Two parallel lists hold the
 * beans and each row's favorite state at the same index, and add() fills both together. getView
 * binds a row from both lists. A click on the box stores the new state and then sends it to the
 * server on a background task, which shows a toast with the outcome.
 */
package com.zenrotro.localstrip.ui.adapter;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrotro.localstrip.LocalsTrip;
import com.zenrotro.localstrip.R;
import com.zenrotro.localstrip.util.HttpUtils;

import java.util.ArrayList;
import java.util.List;

public class PlayAdapter extends BaseAdapter {
    /**
     * Rows in display order, where index i refers to the same play here and in checked.
     */
    private List<HttpUtils.BaseBean> plays;
    /**
     * Favorite state for each row, seeded from isFavorite and afterwards changed only by clicks on
     * the star, so a recycled row shows the state the user left it in.
     */
    private List<Boolean> checked;

    public PlayAdapter() {
        checked = new ArrayList<Boolean>();
        plays = new ArrayList<HttpUtils.BaseBean>();
    }

    /**
     * With a null or empty list both lists stay empty, so getCount() reports 0 and add() can
     * append the next page.
     */
    public PlayAdapter(List<HttpUtils.BaseBean> plays) {
        checked = new ArrayList<Boolean>();
        this.plays = new ArrayList<HttpUtils.BaseBean>();
        if (plays == null || plays.size() <= 0)
            return;

        add(plays);
    }

    @Override
    public int getCount() {
        return plays!=null?plays.size():0;
    }

    @Override
    public HttpUtils.BaseBean getItem(int position) {
        return plays.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, and callers in the fragments look rows up by position instead.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_list_item_play, null);
            holder = new ViewHolder();
            holder.front = (ImageView) convertView.findViewById(R.id.fragment_home_list_item_play_img);
            holder.price = (TextView) convertView.findViewById(R.id.fragment_home_list_item_play_price);
            holder.unit = (TextView) convertView.findViewById(R.id.fragment_home_list_item_play_unit);
            holder.title = (TextView) convertView.findViewById(R.id.fragment_home_list_item_play_title);
            holder.star = (CheckBox) convertView.findViewById(R.id.fragment_home_list_item_play_star);
            // The listener is attached only when the row is first inflated and is reused with the
            // row. It therefore reads the position from the box tag at click time, and getView
            // re-tags the box for each position.
            holder.star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final CheckBox box = (CheckBox) v;
                    final int at = (Integer) box.getTag();
                    // By the time onClick runs, isChecked() already holds the new state, which
                    // checked keeps for when the row is shown again. Checking sends action "1" and
                    // unchecking sends "2" to setCollect, together with that position's play id.
                    checked.set(at, box.isChecked());
                    if (box.isChecked()) {
                        new AsyncTask<String, Void, Boolean>() {
                            @Override
                            protected Boolean doInBackground(String... params) {
                                return HttpUtils.setCollect(params[0], params[1]);
                            }
                            @Override
                            protected void onPostExecute(Boolean aBoolean) {
                                Toast.makeText(LocalsTrip.instance, aBoolean?"收藏成功":"收藏失败", Toast.LENGTH_SHORT).show();
                            }
                        }.execute("1", getItem(at).id);
                    }
                    else {
                        new AsyncTask<String, Void, Boolean>() {
                            @Override
                            protected Boolean doInBackground(String... params) {
                                return HttpUtils.setCollect(params[0], params[1]);
                            }
                            @Override
                            protected void onPostExecute(Boolean aBoolean) {
                                Toast.makeText(LocalsTrip.instance, aBoolean?"取消成功":"取消失败", Toast.LENGTH_SHORT).show();
                            }
                        }.execute("2", getItem(at).id);
                    }
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // This cast needs every item to be a PlayBean, and add() has already cast each incoming
        // bean to one.
        HttpUtils.PlayBean bean = (HttpUtils.PlayBean) getItem(position);
        LocalsTrip.displayImage(bean.front, holder.front);
        holder.title.setText(bean.title);
        // The price gets a yuan sign in front, so price 99 shows as ￥99, and the unit text goes in
        // its own view.
        holder.price.setText("￥"+bean.price);
        holder.unit.setText(bean.unit);

        // The star's position tag is set only in this branch, so the click listener depends on the
        // row having been bound while the user was logged in.
        if (LocalsTrip.isLogin()) {
            holder.star.setVisibility(View.VISIBLE);
            holder.star.setChecked(checked.get(position));
            holder.star.setTag(position);
        }
        else {
            holder.star.setVisibility(View.GONE);

        }

        return convertView;
    }

    /**
     * Appends a page by casting each bean to PlayBean and adding its isFavorite flag to checked,
     * so both lists grow by the same count; 20 rows plus a page of 15 gives 35 in each. A null
     * list leaves everything unchanged.
     */
    public void add(List<HttpUtils.BaseBean> beans) {
        if (beans==null)
            return;

        HttpUtils.PlayBean bean = null;
        for (int i=0; i<beans.size(); i++) {
            bean = (HttpUtils.PlayBean) beans.get(i);
            plays.add(bean);
            checked.add(bean.isFavorite);
        }

        notifyDataSetChanged();
    }

    /**
     * Row views are looked up once at inflation and kept on the row's tag, so recycled rows skip
     * findViewById.
     */
    private static class ViewHolder {
        public ImageView front;
        public TextView price;
        public TextView unit;
        public TextView title;
        public CheckBox star;
    }
}

/*
 * Feeds the home list with three kinds of rows from HttpUtils.BaseBean: play items with a picture,
 * title, price and favourite star, and topic or user rows with up to four pictures that open a
 * topic or user page. Every row uses one layout, and getView switches on getBeanType to show
 * either the play part or the four-picture part. A second list, checked, holds one favourite flag
 * per bean at the same index, filled from isFavorite for plays and false otherwise by both the
 * constructor and add, so the two lists always grow together. Star clicks change that flag at once
 * and send the change to the server in the background.
 */
package com.zenrotro.localstrip.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrotro.localstrip.LocalsTrip;
import com.zenrotro.localstrip.R;
import com.zenrotro.localstrip.ui.RecommendPlayActivity;
import com.zenrotro.localstrip.ui.UserActivity;
import com.zenrotro.localstrip.util.HttpUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends BaseAdapter {

    /**
     * Obtained from the application instance once per adapter and used for every inflated row.
     */
    private LayoutInflater inflater = (LayoutInflater) LocalsTrip.instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    private List<HttpUtils.BaseBean> beans;
    /**
     * Favourite state per row, indexed like beans; the star is a reused CheckBox, so its checked
     * state is restored from here on each bind.
     */
    private List<Boolean> checked;

    public HomeAdapter(List<HttpUtils.BaseBean> beans) {
        // A null or empty list leaves both lists null; add creates them when the first page
        // arrives.
        if (beans != null && beans.size() > 0) {
            this.beans = beans;
            checked = new ArrayList<>();
            for (int i = 0; i < beans.size(); i++) {
                HttpUtils.BaseBean bean = beans.get(i);
                if (bean.getBeanType() == HttpUtils.PLAY)
                    checked.add(i, ((HttpUtils.PlayBean) bean).isFavorite);
                else
                    checked.add(i, false);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // Zero while no beans exist, which keeps getItem from running on a null list.
        return beans != null ? beans.size() : 0;
    }

    @Override
    public HttpUtils.BaseBean getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        ViewHolder holder;

        // Child views and the star listener are set up only for a newly inflated row; reused rows
        // take the holder from the view's tag.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.fragment_home_list_item_play, null);

            holder = new ViewHolder();
            holder.playLayout = (RelativeLayout) convertView.findViewById(R.id.fragment_home_list_item_play_layout);
            holder.recommendLayout = (LinearLayout) convertView.findViewById(R.id.fragment_home_list_item_recommend_layout);
            holder.front = (ImageView) convertView.findViewById(R.id.fragment_home_list_item_play_img);
            holder.img1 = (ImageView) convertView.findViewById(R.id.fragment_home_list_item_recommend_img1);
            holder.img2 = (ImageView) convertView.findViewById(R.id.fragment_home_list_item_recommend_img2);
            holder.img3 = (ImageView) convertView.findViewById(R.id.fragment_home_list_item_recommend_img3);
            holder.img4 = (ImageView) convertView.findViewById(R.id.fragment_home_list_item_recommend_img4);
            holder.price = (TextView) convertView.findViewById(R.id.fragment_home_list_item_play_price);
            holder.unit = (TextView) convertView.findViewById(R.id.fragment_home_list_item_play_unit);
            holder.title = (TextView) convertView.findViewById(R.id.fragment_home_list_item_play_title);
            holder.star = (CheckBox) convertView.findViewById(R.id.fragment_home_list_item_play_star);
            // The row view is reused for other positions, so the star's tag names the one it shows.
            holder.star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox box = (CheckBox) v;
                    // The tag holds the position last bound for a play row, set in getView only
                    // when the user is logged in, the only case where the star is visible.
                    int at = (Integer) box.getTag();
                    // The flag changes before the server answers and whatever it answers, so a
                    // later bind shows the box as the user left it.
                    checked.set(at, box.isChecked());
                    if (box.isChecked()) { // 收藏指定行的项
                        // setCollect gets "1" to add a favourite and "2" to remove one, with the
                        // bean's id as the second argument.
                        new AsyncTask<String, Void, Boolean>() {
                            @Override
                            protected Boolean doInBackground(String... params) {
                                return HttpUtils.setCollect(params[0], params[1]);
                            }

                            @Override
                            protected void onPostExecute(Boolean aBoolean) {
                                // onPostExecute runs on the UI thread, so the toast can be shown
                                // here; its text depends only on the returned Boolean.
                                Toast.makeText(LocalsTrip.instance, aBoolean ? "收藏成功" : "收藏失败", Toast.LENGTH_SHORT).show();
                            }
                        }.execute("1", getItem(at).id);
                    } else { // 取消收藏
                        // Same request as above with "2", removing the bean from the favourites.
                        new AsyncTask<String, Void, Boolean>() {
                            @Override
                            protected Boolean doInBackground(String... params) {
                                return HttpUtils.setCollect(params[0], params[1]);
                            }

                            @Override
                            protected void onPostExecute(Boolean aBoolean) {
                                Toast.makeText(LocalsTrip.instance, aBoolean ? "取消成功" : "取消失败", Toast.LENGTH_SHORT).show();
                            }
                        }.execute("2", getItem(at).id);
                    }
                }
            });

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A reused row's four pictures start empty, so a topic or user row with fewer entries
        // shows and opens nothing of the row that the view showed before.
        for (ImageView img : new ImageView[] { holder.img1, holder.img2, holder.img3, holder.img4 }) {
            LocalsTrip.displayImage(null, img);
            img.setOnClickListener(null);
        }

        HttpUtils.BaseBean bean = getItem(position);
        // Each kind sets the visibility of both layouts itself, since a reused view may have shown
        // the other kind last.
        switch (bean.getBeanType()) {
            case HttpUtils.PLAY:
                final HttpUtils.PlayBean play = (HttpUtils.PlayBean) bean;

                // 已登录用户显示收藏按钮
                if (LocalsTrip.isLogin()) {
                    holder.star.setVisibility(View.VISIBLE);
                    // The position tag is refreshed on each bind because the star listener reads
                    // it to find the bean and flag to change.
                    holder.star.setChecked(checked.get(position));
                    holder.star.setTag(position);
                } else {
                    holder.star.setVisibility(View.GONE);
                }

                holder.playLayout.setVisibility(View.VISIBLE);
                holder.recommendLayout.setVisibility(View.GONE);

                LocalsTrip.displayImage(play.front, holder.front); // 异步获取图片
                holder.title.setText(play.title);
                // Example: a price of 120 shows as "￥120", with the unit in its own view.
                holder.price.setText("￥" + play.price);
                holder.unit.setText(play.unit);
                break;
            case HttpUtils.TOPIC:
                holder.playLayout.setVisibility(View.GONE);
                holder.recommendLayout.setVisibility(View.VISIBLE);

                HttpUtils.TopicBean topic = (HttpUtils.TopicBean) bean;
                // Entries past the fourth are ignored, as only img1 to img4 exist; with fewer
                // entries the rest stay blank from the reset above.
                if (topic.getTopics() != null) {
                    for (int i = 0; i < topic.getTopics().size(); i++) {

                        // Each entry is cast to TopicBean and its fields copied into final locals,
                        // so every click listener keeps the values of its own entry.
                        final String topicFront = ((HttpUtils.TopicBean) topic.getTopics().get(i)).getFront();
                        final String topicId = ((HttpUtils.TopicBean) topic.getTopics().get(i)).getId();
                        final String topicDesc = ((HttpUtils.TopicBean) topic.getTopics().get(i)).getDesc();
                        final String topicTitle = ((HttpUtils.TopicBean) topic.getTopics().get(i)).getTitle();

                        if (i == 0) { // 显示第一张推荐图
                            LocalsTrip.displayImage(topicFront, holder.img1); // 异步获取图片
                            holder.img1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Starts RecommendPlayActivity with the entry's id, picture,
                                    // description and title as extras under the topic_ keys; the
                                    // three branches below do the same for the other pictures.
                                    Intent intent = new Intent(parent.getContext(), RecommendPlayActivity.class);
                                    intent.putExtra("topic_id", topicId);
                                    intent.putExtra("topic_front", topicFront);
                                    intent.putExtra("topic_desc", topicDesc);
                                    intent.putExtra("topic_title", topicTitle);
                                    parent.getContext().startActivity(intent);
                                }
                            });
                        } else if (i == 1) { // 显示第二张推荐图
                            LocalsTrip.displayImage(topicFront, holder.img2); // 异步获取图片
                            holder.img2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(parent.getContext(), RecommendPlayActivity.class);
                                    intent.putExtra("topic_id", topicId);
                                    intent.putExtra("topic_front", topicFront);
                                    intent.putExtra("topic_desc", topicDesc);
                                    intent.putExtra("topic_title", topicTitle);
                                    parent.getContext().startActivity(intent);
                                }
                            });
                        } else if (i == 2) { // 显示第三张推荐图
                            LocalsTrip.displayImage(topicFront, holder.img3); // 异步获取图片
                            holder.img3.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(parent.getContext(), RecommendPlayActivity.class);
                                    intent.putExtra("topic_id", topicId);
                                    intent.putExtra("topic_front", topicFront);
                                    intent.putExtra("topic_desc", topicDesc);
                                    intent.putExtra("topic_title", topicTitle);
                                    parent.getContext().startActivity(intent);
                                }
                            });
                        } else if (i == 3) { // 显示第四张推荐图
                            LocalsTrip.displayImage(topicFront, holder.img4); // 异步获取图片
                            holder.img4.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(parent.getContext(), RecommendPlayActivity.class);
                                    intent.putExtra("topic_id", topicId);
                                    intent.putExtra("topic_front", topicFront);
                                    intent.putExtra("topic_desc", topicDesc);
                                    intent.putExtra("topic_title", topicTitle);
                                    parent.getContext().startActivity(intent);
                                }
                            });
                        }
                    }
                }
                break;
            // Works like the topic case, but each picture is a user avatar and opens UserActivity
            // with that user's id as "uid".
            case HttpUtils.USER:
                holder.playLayout.setVisibility(View.GONE);
                holder.recommendLayout.setVisibility(View.VISIBLE);

                HttpUtils.UserBean user = (HttpUtils.UserBean) bean;
                if (user.users != null) {
                    for (int i = 0; i < user.users.size(); i++) {

                        // Copied into final locals so each listener opens the user at its own
                        // index.
                        final String avatarStr = user.users.get(i).avatar;
                        final String uid = user.users.get(i).id;

                        if (i == 0) { // 显示第一张推荐图
                            LocalsTrip.displayImage(avatarStr, holder.img1); // 异步获取图片
                            holder.img1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    parent.getContext().startActivity(new Intent(parent.getContext(), UserActivity.class).putExtra("uid", uid));
                                }
                            });
                        } else if (i == 1) { // 显示第二张推荐图
                            LocalsTrip.displayImage(avatarStr, holder.img2); // 异步获取图片
                            holder.img2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    parent.getContext().startActivity(new Intent(parent.getContext(), UserActivity.class).putExtra("uid", uid));
                                }
                            });
                        } else if (i == 2) { // 显示第三张推荐图
                            LocalsTrip.displayImage(avatarStr, holder.img3); // 异步获取图片
                            holder.img3.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    parent.getContext().startActivity(new Intent(parent.getContext(), UserActivity.class).putExtra("uid", uid));
                                }
                            });
                        } else if (i == 3) { // 显示第四张推荐图
                            LocalsTrip.displayImage(avatarStr, holder.img4); // 异步获取图片
                            holder.img4.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    parent.getContext().startActivity(new Intent(parent.getContext(), UserActivity.class).putExtra("uid", uid));
                                }
                            });
                        }
                    }
                }
                break;
        }

        return convertView;
    }

    /**
     * Appends a page of beans and their favourite flags in the same order, creating both lists if
     * the constructor received none, then asks the list to redraw. A null list is ignored; an
     * empty one still triggers notifyDataSetChanged.
     */
    public void add(List<HttpUtils.BaseBean> beans) {
        if (beans != null && beans.size() >= 0) {
            // 构造时列表为空则尚未创建
            if (this.beans == null) {
                this.beans = new ArrayList<>();
                checked = new ArrayList<>();
            }
            for (int i = 0; i < beans.size(); i++) {
                HttpUtils.BaseBean bean = beans.get(i);
                if (bean.getBeanType() == HttpUtils.PLAY) {
                    checked.add(((HttpUtils.PlayBean) bean).isFavorite);
                } else {
                    checked.add(false);
                }

                // Bean and flag are appended in the same pass, which keeps their indexes aligned
                // for the star listener.
                this.beans.add(bean);
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Caches both layouts' child views for one row; it travels with the row through setTag.
     */
    private static class ViewHolder {
        RelativeLayout playLayout;
        LinearLayout recommendLayout;
        ImageView front, img1, img2, img3, img4;
        TextView price, unit, title;
        CheckBox star;
    }
}

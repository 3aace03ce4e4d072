/*
 * Feeds a list view with the questions asked about one item, fetched once in the background by the
 * pid given to the constructor. Each row shows the question text, the asker's name, a relative
 * time, the asker's avatar and any reply. Until the fetch returns a non-null list the adapter
 * reports zero rows; onPostExecute then runs on the UI thread, stores the list and calls
 * notifyDataSetChanged so the list asks for rows again. getView fills recycled rows through a
 * ViewHolder and offers a reply button for unanswered questions when the logged-in user's id
 * equals the uid passed in.
 */
package com.zenrotro.localstrip.ui.adapter;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrotro.localstrip.LocalsTrip;
import com.zenrotro.localstrip.R;
import com.zenrotro.localstrip.ui.UserActivity;
import com.zenrotro.localstrip.util.HttpUtils;

import java.util.List;

public class AdvisoryAdapter extends BaseAdapter {

    /**
     * Compared with LocalsTrip.getUid() in getView to decide whether an unanswered question gets
     * the reply button.
     */
    private String uid;
    /**
     * Stays null until the fetch delivers a non-null list; getCount treats null as zero rows, so
     * getItem is not reached before then.
     */
    private List<HttpUtils.Advisory> advisories;

    public AdvisoryAdapter(String pid, final String uid) {
        this.uid = uid;
        // 获取咨询列表
        new AsyncTask<String, Void, List<HttpUtils.Advisory>>() {
            @Override
            protected List<HttpUtils.Advisory> doInBackground(String... params) {
                return HttpUtils.getAdvisory(params[0]);
            }

            @Override
            protected void onPostExecute(List<HttpUtils.Advisory> advisories) {
                // A null result leaves the adapter empty and unnotified.
                if (advisories != null) {
                    AdvisoryAdapter.this.advisories = advisories;
                    notifyDataSetChanged();
                }
            }
        }.execute(pid);
    }

    @Override
    public int getCount() {
        return advisories != null ? advisories.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Reached only for positions below getCount, so the list is non-null here.
        return advisories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder holder;

        // Views are looked up and the listener attached only when a row is first inflated; reused
        // rows get the holder back from the view's tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(LocalsTrip.instance).inflate(R.layout.fragment_play_info_advisory_list_item, null);
            // 头像被点击事件
            holder.advisoryAvatar = (ImageView) convertView.findViewById(R.id.fragment_play_info_advisory_list_item_account);
            // The listener is attached once per inflated row, so it reads the asker's uid from the
            // avatar's tag, which getView sets for whichever question the row shows now.
            holder.advisoryAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    parent.getContext().startActivity(new Intent(parent.getContext(), UserActivity.class).putExtra("uid", v.getTag().toString()));
                }
            });

            holder.advisoryContent = (TextView) convertView.findViewById(R.id.fragment_play_info_advisory_list_item_content);
            holder.advisoryTime = (TextView) convertView.findViewById(R.id.fragment_play_info_advisory_list_item_time);
            holder.advisoryName = (TextView) convertView.findViewById(R.id.fragment_play_info_advisory_list_item_name);
            holder.replyContent = (TextView) convertView.findViewById(R.id.fragment_play_info_advisory_list_item_reply);
            holder.replyBtn = (TextView) convertView.findViewById(R.id.fragment_play_info_advisory_list_item_btn_reply);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HttpUtils.Advisory advisory = (HttpUtils.Advisory) getItem(position);
        // 咨询内容
        holder.advisoryContent.setText(advisory.advisoryContent);
        // 提问者昵称
        holder.advisoryName.setText(advisory.advisoryName);
        // 提问时间
        holder.advisoryTime.setText(LocalsTrip.twoDateDistance(advisory.advisoryAddTime));
        // 回复内容
        if (TextUtils.isEmpty(advisory.replyContent)) { // 咨询未回复
            holder.replyContent.setVisibility(View.GONE);
            // 判断当前登陆用户是否是服务提供者
            if (LocalsTrip.getUid().equals(uid)) {
                // 显示回复按钮
                holder.replyBtn.setVisibility(View.VISIBLE);
                // The button is shared by every question the row shows over time, so the id of the
                // current question is kept on it.
                holder.replyBtn.setTag(advisory.id);
            }
        } else { // 咨询已回复
            holder.replyContent.setVisibility(View.VISIBLE);
            // Example: replayName "A" and replyContent "ok" show as "A : ok".
            holder.replyContent.setText(advisory.replayName + " : " + advisory.replyContent);
            holder.replyBtn.setVisibility(View.GONE);
        }
        // 提问者头像
        holder.advisoryAvatar.setTag(advisory.advisoryUid);
        // 异步获取图片
        LocalsTrip.displayAvatar(advisory.advisoryAvatar, holder.advisoryAvatar);

        return convertView;
    }

    /**
     * Caches the child views of one row; it travels with the row through setTag.
     */
    private static class ViewHolder {
        ImageView advisoryAvatar;
        TextView advisoryContent, advisoryName, advisoryTime, replyContent, replyBtn;
    }
}

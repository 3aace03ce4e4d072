/*
 * Lists the highlights of a play, each with a numbered label, a description and an optional grid
 * of pictures. Every row's grid gets its own inner ImgAdapter over that highlight's image URLs.
 * The outer adapter also serves as the grid's item click listener: a tap reads the URL list back
 * from the grid's adapter and opens GalleryActivity at the tapped index.
 */
package com.zenrotro.localstrip.ui.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrotro.localstrip.LocalsTrip;
import com.zenrotro.localstrip.R;
import com.zenrotro.localstrip.ui.GalleryActivity;
import com.zenrotro.localstrip.util.HttpUtils;

import java.util.ArrayList;
import java.util.List;

public class LightAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private List<HttpUtils.PlayBean.Light> lights;

    /**
     * The list is kept as given; null gives zero rows.
     */
    public LightAdapter(List<HttpUtils.PlayBean.Light> lights) {
        this.lights = lights;
    }

    @Override
    public int getCount() {
        return lights != null ? lights.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return lights.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(LocalsTrip.instance).inflate(R.layout.fragment_play_info_light_list_item, null);
            holder.light = (TextView) convertView.findViewById(R.id.fragment_play_info_light_list_item_light);
            holder.title = (TextView) convertView.findViewById(R.id.fragment_play_info_light_list_item_title);
            holder.imgs = (GridView) convertView.findViewById(R.id.fragment_play_info_light_list_item_img);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HttpUtils.PlayBean.Light light = (HttpUtils.PlayBean.Light) getItem(position);
        holder.title.setText(light.description);

        // Fixed labels for positions 0 to 4; position 0 gets the first label, position 2 the
        // third.
        switch (position) {
            case 0:
                holder.light.setText("亮点一：");
                break;
            case 1:
                holder.light.setText("亮点二：");
                break;
            case 2:
                holder.light.setText("亮点三：");
                break;
            case 3:
                holder.light.setText("亮点四：");
                break;
            case 4:
                holder.light.setText("亮点五：");
                break;
        }

        // A new ImgAdapter is set on every bind because the recycled grid may still hold another
        // highlight's pictures; a highlight without images hides the grid.
        if (light.imgs != null && light.imgs.size() > 0) {
            holder.imgs.setVisibility(View.VISIBLE);
            holder.imgs.setAdapter(new ImgAdapter(light.imgs));
            holder.imgs.setOnItemClickListener(this);
        } else {
            holder.imgs.setVisibility(View.GONE);
        }

        // Padding is in pixels, 10 above and below, applied on every bind.
        convertView.setPadding(0, 10, 0, 10);

        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast holds because every grid this listener is set on receives an ImgAdapter first.
        ImgAdapter adapter = (ImgAdapter) parent.getAdapter();
        Intent intent = new Intent(parent.getContext(), GalleryActivity.class);
        intent.putExtra("position", position);
        // The URLs are passed as an ArrayList extra, so the highlight's imgs must be an ArrayList
        // at runtime for this cast to succeed.
        intent.putStringArrayListExtra("images", (ArrayList<String>) adapter.getImgs());
        // NEW_TASK allows the start from whatever context the grid carries, including one that is
        // not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        parent.getContext().startActivity(intent);
    }

    private static class ViewHolder {
        TextView light, title;
        GridView imgs;
    }

    /**
     * Inner adapter showing one picture per URL; item ids are the positions themselves.
     */
    private class ImgAdapter extends BaseAdapter {

        private List<String> imgs;

        private ImgAdapter(List<String> imgs) {
            this.imgs = imgs;
        }

        @Override
        public int getCount() {
            return imgs == null ? 0 : imgs.size();
        }

        @Override
        public Object getItem(int position) {
            return imgs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh ImageView is built on each call without reusing convertView, sized to the
            // grid cell, MATRIX-scaled and loaded through LocalsTrip.displayImage.
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            LocalsTrip.displayImage(getItem(position).toString(), imageView);
            return imageView;
        }

        /**
         * Read by onItemClick to hand the whole URL list to the gallery.
         */
        public List<String> getImgs() {
            return imgs;
        }
    }
}

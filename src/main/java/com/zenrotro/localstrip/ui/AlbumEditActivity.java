/*
 * Edits the album in a three-column grid that holds every picture plus one last cell showing a
 * placeholder. Clicking that last cell starts a gallery pick; clicking a picture asks whether to
 * delete it. A picked image is decoded and uploaded, and a delete sends the picture's id. After
 * either one, change() fetches the user's info again, replaces the album with the server's list
 * and sets the OK result with "data" true.
 */
package com.zenrotro.localstrip.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenrotro.localstrip.LocalsTrip;
import com.zenrotro.localstrip.R;
import com.zenrotro.localstrip.util.HttpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's album ("album", "uid"): the last cell adds a picture from the gallery, a picture's
 * click offers to delete it. The result's "data" is true once the album changed.
 */
public class AlbumEditActivity extends Activity implements AdapterView.OnItemClickListener {

    /**
     * Request code for the gallery pick.
     */
    private static final int selectCode = 123;

    /**
     * Starts from the "album" extra and is replaced by the server's albums after each successful
     * change. The adapter reads this field on every call.
     */
    private List<HttpUtils.BaseBean> album;
    private String uid;
    private GridView grid;
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // The count is the picture count plus one add cell. For example, 4 pictures give 5
            // cells: positions 0 to 3 are pictures and position 4 is the add cell.
            return album.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // The add cell has no item behind it, so getItem returns null there.
            return position < album.size() ? album.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds a new ImageView on every call without reusing convertView, with a fixed
            // height of 200 pixels.
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (position < album.size()) {
                // The bean's param is passed to displayImage as the picture's address.
                LocalsTrip.displayImage(album.get(position).param, imageView);
            } else {
                imageView.setImageResource(R.drawable.nophoto);
            }
            return imageView;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        album = getIntent().getParcelableArrayListExtra("album");
        // With no "album" extra the list starts empty, so the grid shows only the add cell.
        if (album == null) {
            album = new ArrayList<HttpUtils.BaseBean>();
        }
        uid = getIntent().getStringExtra("uid");
        grid = new GridView(this);
        grid.setId(android.R.id.list);
        grid.setNumColumns(3);
        grid.setOnItemClickListener(this);
        grid.setAdapter(adapter);
        setContentView(grid);
        getActionBar().setTitle("相册");
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position equal to the album size is the add cell.
        if (position == album.size()) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), selectCode);
            return;
        }
        // Read now and kept final so the dialog's listener can still use it after onItemClick
        // returns.
        final String pictureId = album.get(position).id;
        new AlertDialog.Builder(this).setTitle("删除这张照片？").setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                change(false, pictureId, null);
            }
        }).setNegativeButton("取消", null).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker may return OK with no data, so a null data is skipped.
        if (requestCode == selectCode && resultCode == RESULT_OK && data != null) {
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                Bitmap picture = BitmapFactory.decodeStream(in);
                in.close();
                // decodeStream returns null when the content is not an image. Throwing here sends
                // that case to the same toast as a read failure.
                if (picture == null) {
                    throw new IOException("not a picture");
                }
                change(true, null, picture);
            } catch (Exception e) {
                Toast.makeText(this, "无法读取这张照片", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Adds the picture or deletes the one with the id, then shows the album as the server has it.
     */
    private void change(final boolean add, final String pictureId, final Bitmap picture) {
        new AsyncTask<Void, Void, HttpUtils.UserBean>() {
            @Override
            protected HttpUtils.UserBean doInBackground(Void... params) {
                // The user info is fetched only if the add or delete succeeded. The result is null
                // both when that call fails and when the fetch fails.
                boolean done = add ? HttpUtils.addAlbum(picture) : HttpUtils.delAlbum(pictureId);
                return done ? HttpUtils.getUserInfo(uid) : null;
            }

            @Override
            protected void onPostExecute(HttpUtils.UserBean user) {
                if (user == null) {
                    Toast.makeText(AlbumEditActivity.this, "操作失败", Toast.LENGTH_LONG).show();
                    return;
                }
                // The album becomes the server's list, so the grid matches the server rather than
                // a local edit.
                album = user.albums;
                adapter.notifyDataSetChanged();
                // Once set after a success, the OK result stays in place even if a later change
                // fails.
                setResult(RESULT_OK, new Intent().putExtra("data", true));
            }
        }.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

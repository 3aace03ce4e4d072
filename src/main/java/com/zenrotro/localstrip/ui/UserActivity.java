/*
 * Shows a user profile for the uid passed in the "uid" extra. onCreate binds the views and starts
 * a background HttpUtils.getUserInfo call behind a progress dialog. A non-null result is stored in
 * the user field, and initViews fills the name, gender icon, city, join date, introduction,
 * service, sort, latest play, auth badges and album grid. Album taps open AlbumEditActivity for a
 * result, and an OK result whose "data" extra is true refetches the profile silently and runs
 * initViews again. The auth button shows only when the uid is the signed-in user's.
 */
package com.zenrotro.localstrip.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrotro.localstrip.LocalsTrip;
import com.zenrotro.localstrip.R;
import com.zenrotro.localstrip.util.HttpUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    public static final String EXTRA_UID = "uid";
    /**
     * Request code for AlbumEditActivity; onActivityResult acts on no other code.
     */
    public static final int albumCode = 123;

    private ImageView avatar;
    private TextView name;
    private TextView time;
    private TextView city;
    private TextView introduction;
    private LinearLayout introductionLayout;
    private TextView service;
    private LinearLayout serviceLayout;
    private TextView sort;
    private TextView playCount;
    private ImageView playFront;
    private TextView playTitle;
    private TextView playPrice;
    private GridView albumGroup;
    private TextView albumCount;
    private String uid;
    private LinearLayout albumLayout;
    private LinearLayout playLayout;
    private Button authBtn;

    /**
     * Null until a fetch returns a non-null bean; replaced on each later successful refetch.
     */
    private HttpUtils.UserBean user;
    /**
     * Created in onPreExecute of the first load only; the album refetch shows no dialog.
     */
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        setContentView(R.layout.activity_user);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        uid = getIntent().getStringExtra(EXTRA_UID);
        avatar = (ImageView) findViewById(R.id.activity_user_avatar);
        name = (TextView) findViewById(R.id.activity_user_name);
        time = (TextView) findViewById(R.id.activity_user_time);
        city = (TextView) findViewById(R.id.activity_user_city);
        introduction = (TextView) findViewById(R.id.activity_user_introduction);
        introductionLayout = (LinearLayout) findViewById(R.id.activity_user_introduction_layout);
        service = (TextView) findViewById(R.id.activity_user_service);
        serviceLayout = (LinearLayout) findViewById(R.id.activity_user_service_layout);
        sort = (TextView) findViewById(R.id.activity_user_sort);
        playCount = (TextView) findViewById(R.id.activity_user_play_count);
        playFront = (ImageView) findViewById(R.id.activity_user_play_front);
        playPrice = (TextView) findViewById(R.id.activity_user_play_price);
        playTitle = (TextView) findViewById(R.id.activity_user_play_title);
        albumLayout = (LinearLayout) findViewById(R.id.activity_user_album_layout);
        albumGroup = (GridView) findViewById(R.id.activity_user_album);
        albumGroup.setOnItemClickListener(this);
        albumCount = (TextView) findViewById(R.id.activity_user_album_count);
        findViewById(R.id.activity_user_album_layout).setOnClickListener(this);
        playLayout = (LinearLayout) findViewById(R.id.activity_user_play_layout);
        playLayout.setOnClickListener(this);
        authBtn = (Button) findViewById(R.id.activity_user_auth_btn);
        authBtn.setOnClickListener(this);

        // Only the profile owner sees the button that opens the auth list.
        if(uid.equals(LocalsTrip.getUid())){
            authBtn.setVisibility(View.VISIBLE);
        }else{
            authBtn.setVisibility(View.GONE);
        }

        new AsyncTask<String,Void ,HttpUtils.UserBean>(){
            @Override
            protected void onPreExecute() {
                // onPreExecute runs on the UI thread before the background call, so the dialog is
                // up while the request runs.
                dialog = ProgressDialog.show(UserActivity.this,null,"正在加载数据中,请稍后...");
            }

            @Override
            protected HttpUtils.UserBean doInBackground(String... params) {
                return HttpUtils.getUserInfo(params[0]);
            }

            @Override
            protected void onPostExecute(HttpUtils.UserBean userBean) {
                // Dismissed whether or not the fetch succeeded; on a null result every view keeps
                // its layout defaults.
                dialog.dismiss();
                if(userBean != null){
                    user = userBean;
                    initViews();
                }
            }
        }.execute(uid);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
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
        // The progress dialog goes with the screen, so a profile that comes later finds it closed.
        dialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        // The album handlers read user.albums, so they wait for the first fetch to succeed.
        switch (v.getId()){
            case R.id.activity_user_album_layout:
                if(user == null) break;
                startActivityForResult(new Intent(this, AlbumEditActivity.class).
                        putParcelableArrayListExtra("album",(ArrayList)user.albums).putExtra("uid",uid),albumCode);
                break;
            case R.id.activity_user_play_layout:
                // The play row opens the filter list for this uid and needs no loaded profile.
                startActivity(new Intent(this,HomeFilterListActivity.class).putExtra("uid",uid));
                break;
            case R.id.activity_user_auth_btn:
                startActivity(new Intent(this,AuthListActivity.class));
                break;
            default:
                break;
        }
    }

    private void initViews(){
        LocalsTrip.displayAvatar(user.avatar, avatar);
        name.setText(user.name);
        // Only the exact value "男" gets the male icon; any other value, null included, gets the
        // other drawable.
        if("男".equals(user.gender)){
            name.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.male), null);
        }else{
            name.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.famale), null);
        }
        if(!TextUtils.isEmpty(user.city)){
            city.setText(user.city);
        }else{
            city.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(user.time)){
            // user.time is turned into epoch milliseconds by LocalsTrip.getLongTime and shown as a
            // year, month and day date after a label.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
            Date date =new Date(LocalsTrip.getLongTime(user.time));
            String dateStr = formatter.format(date);
            time.setText("注册时间："+dateStr);
        }else{
            time.setVisibility(View.GONE);
        }

        // An empty introduction leaves the view's layout text in place instead of hiding it.
        if(!TextUtils.isEmpty(user.introduction)){
            introduction.setText(user.introduction);
        }

        // An empty service hides its whole row, while an empty sort hides just its text view.
        if(TextUtils.isEmpty(user.service)){
            serviceLayout.setVisibility(View.GONE);
        }else{
            service.setText(user.service);
        }
        if(TextUtils.isEmpty(user.sort)){
            sort.setVisibility(View.GONE);
        }else{
            sort.setText(user.sort);
        }
        // The last element of plays is the one previewed, with its image, price and title.
        if(user.plays != null &&user.plays.size() > 0){
            playCount.setText(""+user.plays.size());
            HttpUtils.PlayBean play = user.plays.get(user.plays.size() -1);
            LocalsTrip.displayImage(play.front,playFront);
            playPrice.setText("￥"+play.price);
            playTitle.setText(play.title);
            // Overrides the bare count set above; three plays give "玩法（3）".
            playCount.setText("玩法（"+user.plays.size()+"）");
        }else{
            playLayout.setVisibility(View.GONE);
            playCount.setText("玩法（0）");
        }
        // Each auth entry's param reveals the matching badge; unknown params are ignored, and a
        // refetch never hides a badge that is already shown.
        if(user.auths != null && user.auths.size() >0 ){
            for(int i = 0; i <user.auths.size() ; i++){
                if("identity".equals(user.auths.get(i).param)){
                    findViewById(R.id.activity_user_auth_identity).setVisibility(View.VISIBLE);
                }else if("student".equals(user.auths.get(i).param)){
                    findViewById(R.id.activity_user_auth_student).setVisibility(View.VISIBLE);
                }else if("guide".equals(user.auths.get(i).param)){
                    findViewById(R.id.activity_user_auth_guide).setVisibility(View.VISIBLE);
                }else if("driver".equals(user.auths.get(i).param)){
                    findViewById(R.id.activity_user_auth_driver).setVisibility(View.VISIBLE);
                }
            }
        }
        // Albums are set last because settingAlbums depends on the same loaded bean.
        settingAlbums(user.albums);
    }

    private void settingAlbums(List<HttpUtils.BaseBean> albums) {
        // A non-empty list fills the grid. For the owner, an empty or null list keeps the section
        // with a count of 0 and one placeholder tile. For anyone else the section is hidden.
        if(albums != null && albums.size() > 0){
            albumGroup.setAdapter(new ImgAdapter(albums));
            // user.albums is the same list that initViews passed in as albums.
            albumCount.setText("相册（"+user.albums.size()+"）");
        }else{
            if(LocalsTrip.getUid().equals(uid)){
                albumCount.setText("相册（0）");
                albumGroup.setAdapter(new ImgAdapter(null));
            }else{
                albumLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed returns from the editor are ignored.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case albumCode:
                    // A true "data" extra means the editor reports a change, so the profile is
                    // fetched again without a dialog and redrawn through the same initViews path.
                    if(data.getBooleanExtra("data",false)){
                        new AsyncTask<String,Void ,HttpUtils.UserBean>(){
                            @Override
                            protected HttpUtils.UserBean doInBackground(String... params) {
                                return HttpUtils.getUserInfo(params[0]);
                            }

                            @Override
                            protected void onPostExecute(HttpUtils.UserBean userBean) {
                                if(userBean != null){
                                    user = userBean;
                                    initViews();
                                }
                            }
                        }.execute(uid);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any tile, the placeholder included, opens the editor with the whole album list; the
        // tapped position is not passed.
        startActivityForResult(new Intent(this, AlbumEditActivity.class).
                    putParcelableArrayListExtra("album",(ArrayList)user.albums).putExtra("uid",uid),albumCode);
    }


    /**
     * Feeds the album grid with one image per album entry, or one placeholder tile when given
     * null.
     */
    private class ImgAdapter extends BaseAdapter{
        private List<HttpUtils.BaseBean> albums;
        private ImgAdapter(List<HttpUtils.BaseBean> albums) {
            this.albums = albums;
        }

        // a null album list shows a single placeholder image
        @Override
        public int getCount() {
            return albums == null ? 1 : albums.size();
        }

        @Override
        public Object getItem(int position) {
            return albums.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new ImageView is built for every call; convertView is not reused.
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_START);
            if(albums == null){
                imageView.setBackgroundResource(R.drawable.nophoto);
            }else{
                // Each entry's param is handed to LocalsTrip.displayImage as the image source.
                LocalsTrip.displayImage(albums.get(position).param,imageView);
            }
            return imageView;
        }
    }
}

/*
 * Shows the detail screen for one play, identified by the EXTRA_PLAY_ID intent extra. onCreate
 * binds the views, then runs an AsyncTask that fetches the play through HttpUtils.getInfo behind a
 * progress dialog. On success the bean is kept in the play field, and initView fills the image
 * pager and its dots, the text fields, the light list and the latest advisory card. Taps go
 * through onClick, which opens the user, session, description, advisory or input screens, or
 * shares the play from the ShareWindow popup. Results from the advisory and input screens come
 * back to onActivityResult, which updates the advisory card in place without fetching again.
 */
package com.zenrotro.localstrip.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenrotro.localstrip.LocalsTrip;
import com.zenrotro.localstrip.R;
import com.zenrotro.localstrip.ui.adapter.ImgPagerAdapter;
import com.zenrotro.localstrip.ui.adapter.LightAdapter;
import com.zenrotro.localstrip.util.HttpUtils;

/**
 * The activity is its own page listener, so the dots can follow the pager, and its own click
 * listener, for both its own views and the share popup's buttons.
 */
public class PlayInfoActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Intent extra key whose value is passed as the only parameter of the fetch task;
     * RecommendPlayActivity.onItemClick puts the play id under it.
     */
    public static final String EXTRA_PLAY_ID = "play_id";
    /**
     * One request code is used for both the advisory list and the input screen, so
     * onActivityResult handles them in a single case and tells them apart by whether the result
     * carries an advisory or a reply extra.
     */
    public static final int advisoryCode = 123;

    private ViewPager imgPager;
    private PagerAdapter imgAdapter;
    private ViewGroup tipGroup;
    /**
     * One dot per image, built in initView. It is only created when play.imgs is non-null, which
     * is also the only case where the pager gets an adapter and can report page changes.
     */
    private ImageView[] tips;
    private TextView tvPrice, tvUnit, tvTitle, tvType, tvUpdateTime, tvDuration, tvLimitNum, tvService;
    private ImageView avatar;
    private TextView tvName, tvClassName, tvCity, tvDescription;
    private Button msgBtn;
    private ListView lightList;
    private View advisoryView;
    private ImageView advisoryAvatar;
    private TextView tvAdvisoryContent, tvAdvisoryName, tvAdvisoryTime, tvReplyContent;
    private Button advisoryBtn;

    /**
     * Null until the fetch returns a bean; onClick, firstImg and the whole of initView read it.
     */
    private HttpUtils.PlayBean play;
    /**
     * Created on the first share menu tap and reused for later ones.
     */
    private ShareWindow shareWindow;
    /**
     * Assigned in the fetch task's onPreExecute, then dismissed in onPostExecute and again in
     * onDestroy.
     */
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The home button arrives in onOptionsItemSelected as android.R.id.home and is handled
        // like a back press.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        setContentView(R.layout.activity_play_info);

        tipGroup = (ViewGroup) findViewById(R.id.activity_play_info_pager_indicator);
        imgPager = (ViewPager) findViewById(R.id.activity_play_info_pager);
        imgPager.setOnPageChangeListener(this);
        tvPrice = (TextView) findViewById(R.id.activity_play_info_price);
        tvUnit = (TextView) findViewById(R.id.activity_play_info_unit);
        tvTitle = (TextView) findViewById(R.id.activity_play_info_title);
        tvType = (TextView) findViewById(R.id.activity_play_info_type);
        tvUpdateTime = (TextView) findViewById(R.id.activity_play_info_update_time);
        tvDuration = (TextView) findViewById(R.id.activity_play_info_duration);
        tvLimitNum = (TextView) findViewById(R.id.activity_play_info_limit_num);
        tvService = (TextView) findViewById(R.id.activity_play_info_service);
        avatar = (ImageView) findViewById(R.id.activity_play_info_avatar);
        avatar.setOnClickListener(this);
        tvName = (TextView) findViewById(R.id.activity_play_info_name);
        tvClassName = (TextView) findViewById(R.id.activity_play_info_class_name);
        tvCity = (TextView) findViewById(R.id.activity_play_info_city);
        tvDescription = (TextView) findViewById(R.id.activity_play_info_description);
        msgBtn = (Button) findViewById(R.id.activity_play_info_msg_btn);
        msgBtn.setOnClickListener(this);
        lightList = (ListView) findViewById(R.id.activity_play_info_light_list);
        // The advisory card is an included list item layout, so its children are looked up inside
        // advisoryView using the item's own ids.
        advisoryView = findViewById(R.id.fragment_play_info_advisory_list_item);
        advisoryAvatar = (ImageView) advisoryView.findViewById(R.id.fragment_play_info_advisory_list_item_account);
        tvAdvisoryContent = (TextView) advisoryView.findViewById(R.id.fragment_play_info_advisory_list_item_content);
        tvAdvisoryName = (TextView) advisoryView.findViewById(R.id.fragment_play_info_advisory_list_item_name);
        tvAdvisoryTime = (TextView) advisoryView.findViewById(R.id.fragment_play_info_advisory_list_item_time);
        tvReplyContent = (TextView) advisoryView.findViewById(R.id.fragment_play_info_advisory_list_item_reply);
        // A tap anywhere on the advisory card or on the description area goes to onClick, which
        // opens the full advisory list or the description screen.
        findViewById(R.id.activity_play_info_advisory_layout).setOnClickListener(this);
        findViewById(R.id.activity_play_info_description_layout).setOnClickListener(this);
        advisoryBtn = (Button) findViewById(R.id.activity_play_info_advisory_btn);
        advisoryBtn.setOnClickListener(this);
        // doInBackground runs off the main thread, while onPreExecute and onPostExecute run on it,
        // so views are only touched in those two. A null result leaves play null and the screen
        // unfilled.
        new AsyncTask<String, Void, HttpUtils.PlayBean>() {
            @Override
            protected void onPreExecute() {
                dialog = ProgressDialog.show(PlayInfoActivity.this, null, "正在获取详情，请稍候...");
            }

            @Override
            protected HttpUtils.PlayBean doInBackground(String... params) {
                // params[0] is the extra passed to execute below; a missing extra reaches getInfo
                // as null.
                return HttpUtils.getInfo(params[0]);
            }

            @Override
            protected void onPostExecute(HttpUtils.PlayBean play) {
                dialog.dismiss();
                if (play != null) {
                    PlayInfoActivity.this.play = play;
                    initView();
                }
            }
        }.execute(getIntent().getStringExtra(EXTRA_PLAY_ID));
    }

    /**
     * Copies the fetched play into the views. Sections with no data are hidden rather than left
     * blank: the service row when services is empty, the light list when lights is null or empty,
     * and the advisory card when advisory is null.
     */
    private void initView() {
        if (play.imgs != null) {
            // Dots are sized to the image list. The first dot starts highlighted with page2 and
            // the rest use page1, to match the pager's starting page 0.
            tips = new ImageView[play.imgs.size()];
            for (int i = 0; i < tips.length; i++) {
                ImageView imageView = new ImageView(this);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(16, 16);
                imageView.setLayoutParams(layoutParams);
                tips[i] = imageView;
                if (i == 0) {
                    tips[i].setBackgroundResource(R.drawable.page2);
                } else {
                    tips[i].setBackgroundResource(R.drawable.page1);
                }

                LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // A 5 px margin on each side leaves 10 px between neighbouring dots.
                dotParams.leftMargin = 5;
                dotParams.rightMargin = 5;
                tipGroup.addView(imageView, dotParams);
            }
            imgAdapter = new ImgPagerAdapter(play.imgs);
            imgPager.setAdapter(imgAdapter);
        }
        tvPrice.setText(play.price);
        tvUnit.setText(play.unit);
        tvTitle.setText(play.title);
        // A null or empty types string shows a fixed fallback label instead.
        if (!TextUtils.isEmpty(play.types)) {
            tvType.setText(play.types);
        } else {
            tvType.setText("不限");
        }
        // The update time is shown as relative text built by LocalsTrip.twoDateDistance.
        tvUpdateTime.setText(LocalsTrip.twoDateDistance(play.updateTime));
        tvDuration.setText(play.duration);
        tvLimitNum.setText(play.limitNum);
        tvName.setText(play.name);
        tvClassName.setText(play.className);
        tvCity.setText(play.city_name);
        tvDescription.setText(play.description);
        LocalsTrip.displayAvatar(play.avatar, avatar);
        if (!TextUtils.isEmpty(play.services)) {
            tvService.setText(play.services);
        } else {
            findViewById(R.id.activity_play_info_service_layout).setVisibility(View.GONE);
        }
        // When the signed-in uid is the play owner's, both the message and the consult buttons are
        // hidden, so an owner can neither message nor consult on their own play.
        if (play.uid.equals(LocalsTrip.getUid())) {
            msgBtn.setVisibility(View.GONE);
            advisoryBtn.setVisibility(View.GONE);
        }
        if (play.lights != null && play.lights.size() > 0) {
            lightList.setAdapter(new LightAdapter(play.lights));
            // Fixes the list's height to the total of its rows, so every light shows at full
            // length.
            setListViewHeightBasedOnChildren(lightList);
        } else {
            findViewById(R.id.activity_play_info_light_list_layout).setVisibility(View.GONE);
        }
        if (play.advisory != null) {
            LocalsTrip.displayAvatar(play.advisory.advisoryAvatar, advisoryAvatar);
            tvAdvisoryContent.setText(play.advisory.advisoryContent);
            tvAdvisoryName.setText(play.advisory.advisoryName);
            tvAdvisoryTime.setText(LocalsTrip.twoDateDistance(play.advisory.advisoryAddTime));
            if (!TextUtils.isEmpty(play.advisory.replyContent)) {
                // A reply is shown as "name : content"; without reply text the reply line is
                // hidden.
                tvReplyContent.setText(play.advisory.replayName + " : " + play.advisory.replyContent);
            } else {
                tvReplyContent.setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.activity_play_info_advisory_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Highlights the dot at selectItems with page2 and resets every other dot to page1. For
     * example, with 3 dots and position 1, dot 1 gets page2 and dots 0 and 2 get page1.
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
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true so the cases handled here report the item as consumed; only the default
        // branch takes the superclass result.
        boolean result = true;
        switch (item.getItemId()) {
            // 返回按钮
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_settings: // 分享
                // The popup is built with this activity as its click listener, so its share
                // buttons land in onClick.
                if (shareWindow == null) {
                    shareWindow = new ShareWindow(PlayInfoActivity.this);
                }
                // Shown against the root layout, pinned to the bottom centre with no offset.
                shareWindow.showAtLocation((View) findViewById(R.id.activity_play_info),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Applied right after the back press so the leaving transition uses the left push
        // animations.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The progress dialog goes with the screen, so a detail that comes later finds it closed.
        dialog.dismiss();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Pages and dots share indices, so the selected page number picks the dot to highlight.
        setImageBackground(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        // Every tap below reads the play, which a failed fetch leaves null.
        if (play == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.share_window_layout_sina_btn:
                // The popup is closed before sharing; the null check matters because shareWindow
                // only exists once the share menu has been opened.
                if (shareWindow != null) {
                    shareWindow.dismiss();
                }
                // Each share button closes the popup first. It then shares the title, description,
                // first image (none when the play has no images) and id.
                LocalsTrip.shareSina(PlayInfoActivity.this, play.title, play.description, firstImg(), play.id);
                break;
            case R.id.share_window_layout_friend_btn: // 分享到朋友圈
                if (shareWindow != null) {
                    shareWindow.dismiss();
                }
                // The first argument is 1 for this button and 0 for the wechat button below; the
                // other arguments match the sina share.
                LocalsTrip.shareWeChat(1, play.title, play.description, firstImg(), play.id);
                break;
            case R.id.share_window_layout_wechat_btn: // 分享给微信好友
                if (shareWindow != null) {
                    shareWindow.dismiss();
                }
                LocalsTrip.shareWeChat(0, play.title, play.description, firstImg(), play.id);
                break;
            case R.id.activity_play_info_avatar: // 个人信息
                Intent intentUser = new Intent(PlayInfoActivity.this, UserActivity.class);
                // Opens the owner's profile, with the owner's uid under the "uid" key.
                intentUser.putExtra("uid", play.uid);
                startActivity(intentUser);
                break;
            case R.id.activity_play_info_msg_btn: // 发送私信
                // Without a login, the login screen opens with an upward slide and nothing else
                // happens; the user has to tap again after signing in.
                if (!LocalsTrip.isLogin()) { // 显示登录界面
                    startActivity(new Intent(PlayInfoActivity.this, LoginActivity.class));
                    overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                    return;
                }
                // The session is keyed by the play owner's uid, and the owner's name and avatar
                // are passed along with it.
                Intent intent = new Intent(PlayInfoActivity.this, SessionActivity.class);
                intent.putExtra("session_id", play.uid);
                intent.putExtra("session_name", play.name);
                intent.putExtra("session_avatar", play.avatar);
                startActivity(intent);
                break;
            case R.id.activity_play_info_description_layout: // 详细描述
                Intent descriptionIt = new Intent(PlayInfoActivity.this, DescriptionActivity.class);
                // The whole play bean goes in as an extra, so PlayBean must be Serializable or
                // Parcelable for putExtra to accept it.
                descriptionIt.putExtra("play", play);
                startActivity(descriptionIt);
                break;
            case R.id.activity_play_info_advisory_layout: // 咨询回复列表
                Intent advisoryIt = new Intent(PlayInfoActivity.this, AdvisoryActivity.class);
                advisoryIt.putExtra("pid", play.id);
                advisoryIt.putExtra("uid", play.uid);
                // Started for a result so that a reply or advisory written there comes back to
                // onActivityResult.
                startActivityForResult(advisoryIt, advisoryCode);
                break;
            case R.id.activity_play_info_advisory_btn: // 发起咨询
                if (!LocalsTrip.isLogin()) {
                    startActivity(new Intent(PlayInfoActivity.this, LoginActivity.class));
                    overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                    return;
                }
                Intent adviseIntent = new Intent(PlayInfoActivity.this, InputActivity.class);
                // The input screen takes an advisory for this play id; onActivityResult looks for
                // the text under the "advisory" extra.
                adviseIntent.putExtra("type", InputActivity.TYPE_ADVISORY);
                adviseIntent.putExtra("param", play.id);
                startActivityForResult(adviseIntent, advisoryCode);
                break;
        }
    }

    /**
     * Returns the first entry of play.imgs, or null when the list is null or empty, so sharing a
     * play without images passes null.
     */
    private String firstImg() {
        return play.imgs == null || play.imgs.isEmpty() ? null : play.imgs.get(0);
    }

    /**
     * Measures each row with no constraints and sets the ListView height to the sum of the row
     * heights plus one divider between each pair of rows. For example, 3 rows of 40 px with a 2 px
     * divider give 120 + 2 * 2 = 124 px. A list without an adapter is left unchanged, and initView
     * only calls this with at least one row.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取listview的adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        // 固定listview的高度（多个item的总高度 + 所有分割线的高度）
        int listViewHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // 获取listview的每一个item
            View listItem = listAdapter.getView(i, null, listView);
            // 获取item的高度和
            listItem.measure(0, 0);
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height
            // whatever the list's width.
            listViewHeight += listItem.getMeasuredHeight();
        }

        // 获取listview的布局参数
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // 设置高度
        params.height = listViewHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // 设置布局参数
        listView.setLayoutParams(params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK || data == null) { // 判断RESULT_OK是否正常返回及Intent是否为空
            return;
        }
        switch (requestCode) {
            case advisoryCode: // 咨询or回复
                // An "advisory" extra means a new question was posted. The card is shown if it was
                // hidden and refilled from the current user's avatar and name, and the reply line
                // is hidden because a new question has no reply yet.
                if (!TextUtils.isEmpty(data.getStringExtra("advisory"))) { // 咨询
                    String inputStr = data.getStringExtra("advisory");
                    if (findViewById(R.id.activity_play_info_advisory_layout).getVisibility() == View.GONE) {
                        findViewById(R.id.activity_play_info_advisory_layout).setVisibility(View.VISIBLE);
                    }
                    LocalsTrip.displayAvatar(LocalsTrip.getAvatar(), advisoryAvatar);
                    tvAdvisoryContent.setText(inputStr);
                    tvAdvisoryName.setText(LocalsTrip.getName());
                    tvAdvisoryTime.setText(LocalsTrip.twoDateDistance(LocalsTrip.getLongTime("")));
                    tvReplyContent.setVisibility(View.GONE);
                }
                // The two extras are checked separately, so a result carrying both updates the
                // card first and then the reply. A reply is only written when no reply line is
                // showing; an existing reply is kept.
                if (!TextUtils.isEmpty(data.getStringExtra("reply"))) { // 回复
                    String inputStr = data.getStringExtra("reply");
                    if (tvReplyContent.getVisibility() == View.GONE) {
                        tvReplyContent.setText(LocalsTrip.getName() + " : " + inputStr);
                        tvReplyContent.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }


    /**
     * Bottom popup with three share buttons wired to the given listener, plus a cancel button that
     * only closes the popup.
     */
    private class ShareWindow extends PopupWindow {
        /**
         * Inflated from LocalsTrip.instance. Field initialisers run before the constructor body,
         * so sinaBtn is already found when the constructor wires it.
         */
        private View contentView = LayoutInflater.from(LocalsTrip.instance).inflate(R.layout.share_window_layout, null);
        private Button sinaBtn = (Button) contentView.findViewById(R.id.share_window_layout_sina_btn);
        private Button friendBtn;
        private Button wechatBtn;

        private ShareWindow(View.OnClickListener clickListener) {
            sinaBtn.setOnClickListener(clickListener); // 微博的按钮点击事件
            friendBtn = (Button) contentView.findViewById(R.id.share_window_layout_friend_btn);
            friendBtn.setOnClickListener(clickListener); // 朋友圈的按钮点击事件
            wechatBtn = (Button) contentView.findViewById(R.id.share_window_layout_wechat_btn);
            wechatBtn.setOnClickListener(clickListener); // 微信好友的按钮点击事件
            contentView.findViewById(R.id.share_window_layout_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { // 底部取消按钮的点击事件
                    dismiss();
                }
            });
            // set content
            setContentView(contentView);

            setWidth(ViewGroup.LayoutParams.FILL_PARENT); // set width
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT); // set height
            // With focus and a background drawable set, a touch outside the popup or the back key
            // dismisses it.
            setFocusable(true); // 获取焦点
            setAnimationStyle(R.style.mystyle); // 设置动画
            // setting background to semi-transparent black
            setBackgroundDrawable(new ColorDrawable(0xb0000000));
        }
    }
}

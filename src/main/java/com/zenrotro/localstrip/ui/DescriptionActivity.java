/*
 * Shows the detail sections of one play item, passed as a Parcelable HttpUtils.PlayBean under
 * EXTRA_PLAY. Each text section is filled, or hidden when its text is null or empty. The highlight
 * list gets a LightAdapter and is sized through PlayInfoActivity.setListViewHeightBasedOnChildren,
 * or hidden when there are no highlights.
 */
package com.zenrotro.localstrip.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrotro.localstrip.R;
import com.zenrotro.localstrip.ui.adapter.LightAdapter;
import com.zenrotro.localstrip.util.HttpUtils;

public class DescriptionActivity extends Activity {

  /**
   * Intent key for the PlayBean. The caller must supply it, because onCreate reads its fields with
   * no null check.
   */
  public static final String EXTRA_PLAY = "play";
  /**
   * 玩乐描述
   */
  private TextView description;
  /**
   * 费用包含
   */
  private TextView include;
  /**
   * 费用不包含
   */
  private TextView notInclude;
  /**
   * 温馨提示
   */
  private TextView tips;
  private ListView lightList;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    setContentView(R.layout.activity_description);
    getActionBar().setDisplayHomeAsUpEnabled(true);
    getActionBar().setHomeButtonEnabled(true);

    HttpUtils.PlayBean play = (HttpUtils.PlayBean) getIntent().getParcelableExtra(EXTRA_PLAY);

    description = (TextView) findViewById(R.id.activity_description_content);
    if (!TextUtils.isEmpty(play.description)) {
      description.setText(play.description);
    } else {
      // For the description only the text view itself is hidden. The other sections hide a
      // wrapping layout, which takes their heading with it.
      findViewById(R.id.activity_description_content).setVisibility(View.GONE);
    }

    include = (TextView) findViewById(R.id.activity_description_include);
    if (!TextUtils.isEmpty(play.include)) {
      include.setText(play.include);
    } else {
      findViewById(R.id.activity_description_include_layout).setVisibility(View.GONE);
    }

    notInclude = (TextView) findViewById(R.id.activity_description_not_include);
    if (!TextUtils.isEmpty(play.notInclude)) {
      notInclude.setText(play.notInclude);
    } else {
      findViewById(R.id.activity_description_not_include_layout).setVisibility(View.GONE);
    }

    tips = (TextView) findViewById(R.id.activity_description_tips);
    if (!TextUtils.isEmpty(play.tips)) {
      tips.setText(play.tips);
    } else {
      findViewById(R.id.activity_description_tips_layout).setVisibility(View.GONE);
    }

    lightList = (ListView) findViewById(R.id.activity_description_light_list);
    // Both a null list and an empty list hide the whole highlight block.
    if (play.lights != null && play.lights.size() > 0) {
      lightList.setAdapter(new LightAdapter(play.lights));
      // Runs after the adapter is attached, so the helper is handed a list that already has its
      // rows.
      PlayInfoActivity.setListViewHeightBasedOnChildren(lightList);
    } else {
      findViewById(R.id.activity_description_light_layout).setVisibility(View.GONE);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {


    switch (item.getItemId()) {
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

}

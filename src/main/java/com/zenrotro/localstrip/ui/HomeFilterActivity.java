/*
 * Collects home-screen filter choices and starts HomeFilterListActivity with them as string
 * extras. The two spinners store their selected position as a string, and the plus and minus
 * buttons step a traveller count. Three checkboxes build a comma-joined service list in sortStr.
 * Search stays disabled until at least one checkbox is checked.
 */
package com.zenrotro.localstrip.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenrotro.localstrip.R;

public class HomeFilterActivity extends FragmentActivity implements
    View.OnClickListener, CompoundButton.OnCheckedChangeListener {

  private Spinner time;
  private ArrayAdapter<String> timeAdapter;
  private Spinner price;
  private ArrayAdapter<String> priceAdapter;
  private Button commitBtn;
  private TextView tvCount;
  private CheckBox guideBox;
  private CheckBox hotelBox;
  private CheckBox carBox;
  /**
   * Spinner positions as strings, for example "2" for the third entry. They stay null until the
   * spinner reports a selection.
   */
  private String durationStr;
  private String priceStr;
  /**
   * Comma-joined service codes: guide 1, car 2, hotel 3. Null until a checkbox first changes, and
   * "" once all are unchecked again.
   */
  private String sortStr;
  /**
   * Stepper position 0 to 7. Here 0 means no limit and 7 stands for more than six.
   */
  private int count = 0;
  /**
   * Count value sent as the "users" extra: "0" for no limit, "1" to "6" as counted, and "99" for
   * more than six.
   */
  private String usersStr = "0";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    setContentView(R.layout.activity_home_filter);
    getActionBar().setDisplayHomeAsUpEnabled(true);
    time = (Spinner) findViewById(R.id.activity_home_filter_time);
    timeAdapter = new ArrayAdapter<String>(this, R.layout.activity_home_filter_spinner_item, getResources().getStringArray(R.array.time));
    timeAdapter.setDropDownViewResource(R.layout.activity_home_filter_spinner_drop);
    time.setAdapter(timeAdapter);
    time.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        durationStr = "" + position;
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {

      }
    });
    price = (Spinner) findViewById(R.id.activity_home_filter_price);
    priceAdapter = new ArrayAdapter<String>(this, R.layout.activity_home_filter_spinner_item, getResources().getStringArray(R.array.price));
    priceAdapter.setDropDownViewResource(R.layout.activity_home_filter_spinner_drop);
    price.setAdapter(priceAdapter);
    price.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        priceStr = "" + position;
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {

      }
    });

    findViewById(R.id.activity_home_filter_add_btn).setOnClickListener(this);
    findViewById(R.id.activity_home_filter_minus_btn).setOnClickListener(this);
    commitBtn = (Button) findViewById(R.id.activity_home_filter_commit_btn);
    // setOnClickListener makes a view clickable, so setClickable(false) has to come after it, or
    // the button would start out enabled.
    commitBtn.setOnClickListener(this);
    commitBtn.setBackgroundResource(R.drawable.button_dis);
    commitBtn.setClickable(false);

    tvCount = (TextView) findViewById(R.id.activity_home_filter_count);

    guideBox = (CheckBox) findViewById(R.id.activity_home_filter_guide_btn);
    guideBox.setOnCheckedChangeListener(this);
    hotelBox = (CheckBox) findViewById(R.id.activity_home_filter_hotel_btn);
    hotelBox.setOnCheckedChangeListener(this);
    carBox = (CheckBox) findViewById(R.id.activity_home_filter_car_btn);
    carBox.setOnCheckedChangeListener(this);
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
        return true;
      case R.id.action_settings:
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
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.activity_home_filter_minus_btn:
        // At 1 or below, the count falls to 0 and shows the unlimited label. From 7 it steps back
        // to 6, showing "6" and sending "6".
        if (count <= 1) {
          tvCount.setText("不限");
          count = 0;
          usersStr = "0";
        } else {
          count--;
          tvCount.setText("" + count);
          usersStr = "" + count;
        }
        break;
      case R.id.activity_home_filter_add_btn:
        // From 6, the count moves to 7, showing "6 +" and sending "99". Further presses keep it at
        // 7.
        if (count >= 6) {
          tvCount.setText("6 +");
          count = 7;
          usersStr = "99";
        } else {
          count++;
          tvCount.setText("" + count);
          usersStr = "" + count;
        }
        break;
      // Reachable only while a checkbox is checked, since the button is unclickable otherwise.
      // durationStr or priceStr may still be null if no spinner selection has been reported.
      case R.id.activity_home_filter_commit_btn:
        Intent intent = new Intent(this, HomeFilterListActivity.class);
        intent.putExtra("duration", durationStr);
        intent.putExtra("price", priceStr);
        intent.putExtra("sorts", sortStr);
        intent.putExtra("users", usersStr);
        startActivity(intent);
        break;
    }
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // Recomputed from all three boxes on every change, so the button state does not depend on
    // which box changed.
    if (guideBox.isChecked() || carBox.isChecked() || hotelBox.isChecked()) {
      commitBtn.setClickable(true);
      commitBtn.setBackgroundResource(R.drawable.activity_home_filter_commit_bg);
    } else {
      commitBtn.setClickable(false);
      commitBtn.setBackgroundResource(R.drawable.button_dis);
    }

    // Codes are appended in the fixed order 1, 2, 3, and each gets a trailing comma only if a
    // later box is also checked. Guide and hotel give "1," then "3", so "1,3". Car alone gives
    // "2", and all three give "1,2,3". No trailing comma is left.
    StringBuffer sb = new StringBuffer();
    if (guideBox.isChecked()) {
      if (carBox.isChecked() || hotelBox.isChecked()) {
        sb.append("1,");
      } else {
        sb.append("1");
      }
    } else {
      sb.append("");
    }
    if (carBox.isChecked()) {
      if (hotelBox.isChecked()) {
        sb.append("2,");
      } else {
        sb.append("2");
      }
    } else {
      sb.append("");
    }

    // Both branches append "3", because hotel is the last code and never needs a comma after it.
    if (hotelBox.isChecked()) {
      if (guideBox.isChecked()
          || carBox.isChecked()) {
        sb.append("3");
      } else {
        sb.append("3");
      }
    } else {
      sb.append("");
    }
    sortStr = sb.toString();
  }
}

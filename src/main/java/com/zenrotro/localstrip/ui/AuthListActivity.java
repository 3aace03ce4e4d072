/*
 * Shows the user's four verification kinds (identity, student, guide, driver) and sends each row
 * tap to the right next step. onCreate starts an AsyncTask that shows a progress dialog, fetches
 * the list through HttpUtils.getAuthInfo off the main thread, then in onPostExecute fills one
 * status, time and note field per kind. onClick reads those fields later, so tapping before the
 * fetch ends does nothing, and after a failed fetch every kind keeps status 0. Status 0 and a
 * retry from the failure dialog both open AuthEditActivity with a "title" extra of 1 to 4.
 */
package com.zenrotro.localstrip.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrotro.localstrip.R;
import com.zenrotro.localstrip.util.HttpUtils;

public class AuthListActivity extends FragmentActivity implements View.OnClickListener {

  /**
   * Row titles that get the approval badge as a right-hand drawable when their kind has status 1.
   */
  private TextView identityTitle;
  private TextView studentTitle;
  private TextView guideTitle;
  private TextView driverTitle;

  /**
   * Progress dialog set in onPreExecute and dismissed in onPostExecute or onDestroy. showDialog
   * uses a local variable of the same name, so failure dialogs never replace it.
   */
  private AlertDialog dialog;

  /**
   * Set only when the response has at least one entry, so it stays null after an empty or failed
   * fetch.
   */
  private HttpUtils.AuthInfo authInfo;

  /**
   * Per-kind status as onClick reads it: 0 opens the form, 1 toasts that it is approved, 2 shows
   * the stored note, 3 toasts that it is under review. Fields default to 0 until a matching entry
   * arrives.
   */
  private int identityStatus;
  private String identityTime;
  private String identityNote;

  private int studentStatus;
  private String studentTime;
  private String studentNote;

  private int guideStatus;
  private String guideTime;
  private String guideNote;

  private int driverStatus;
  private String driverTime;
  private String driverNote;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    setContentView(R.layout.activity_auth_list);
    getActionBar().setDisplayHomeAsUpEnabled(true);
    getActionBar().setHomeButtonEnabled(true);

    identityTitle = (TextView) findViewById(R.id.activity_auth_list_identity_title);
    studentTitle = (TextView) findViewById(R.id.activity_auth_list_student_title);
    guideTitle = (TextView) findViewById(R.id.activity_auth_list_guide_title);
    driverTitle = (TextView) findViewById(R.id.activity_auth_list_driver_title);

    // The request runs in doInBackground. Every view change happens in onPreExecute or
    // onPostExecute, which run on the main thread.
    new AsyncTask<String, Void, HttpUtils.AuthInfo>() {
      @Override
      protected void onPreExecute() {
        dialog = ProgressDialog.show(AuthListActivity.this, null, "正在获取认证列表，请稍候...");
      }

      @Override
      protected HttpUtils.AuthInfo doInBackground(String... params) {

        return HttpUtils.getAuthInfo();
      }

      @Override
      protected void onPostExecute(HttpUtils.AuthInfo authInfo) {
        dialog.dismiss();

        // Row listeners are attached only here, once loading ends, whether or not the fetch
        // succeeded.
        findViewById(R.id.activity_auth_list_identity_layout).setOnClickListener(AuthListActivity.this);
        findViewById(R.id.activity_auth_list_student_layout).setOnClickListener(AuthListActivity.this);
        findViewById(R.id.activity_auth_list_guide_layout).setOnClickListener(AuthListActivity.this);
        findViewById(R.id.activity_auth_list_driver_layout).setOnClickListener(AuthListActivity.this);

        // A null response, a null list or an empty list leaves every status at 0, so each row
        // opens the empty form.
        if (authInfo != null && authInfo.authList != null && authInfo.authList.size() > 0) {
          AuthListActivity.this.authInfo = authInfo;
          for (HttpUtils.AuthInfo auth : authInfo.authList) {
            // Entries with any other type are ignored. If a type appears twice, the later entry
            // overwrites the earlier one's status and time.
            if ("identity".equals(auth.type)) {
              // auth.status must be a decimal integer string, or Integer.valueOf throws here on
              // the main thread.
              identityStatus = Integer.valueOf(auth.status);
              identityTime = auth.time;
              if (1 == identityStatus) {
                // Keeps icon002 on the left and adds the ok drawable on the right, with no top or
                // bottom drawable.
                identityTitle.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon002), null, getResources().getDrawable(R.drawable.ok), null);
              } else if (2 == identityStatus) {
                // The note is kept only for status 2, because that is the only case where onClick
                // shows it.
                identityNote = auth.note;
              }
            } else if ("student".equals(auth.type)) {
              studentStatus = Integer.valueOf(auth.status);
              studentTime = auth.time;
              if (1 == studentStatus) {
                studentTitle.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon003), null, getResources().getDrawable(R.drawable.ok), null);
              } else if (2 == studentStatus) {
                studentNote = auth.note;
              }
            } else if ("guide".equals(auth.type)) {
              guideStatus = Integer.valueOf(auth.status);
              guideTime = auth.time;
              if (1 == guideStatus) {
                guideTitle.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon004), null, getResources().getDrawable(R.drawable.ok), null);
              } else if (2 == guideStatus) {
                guideNote = auth.note;
              }
            } else if ("driver".equals(auth.type)) {
              driverStatus = Integer.valueOf(auth.status);
              driverTime = auth.time;
              if (1 == driverStatus) {
                driverTitle.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon005), null, getResources().getDrawable(R.drawable.ok), null);
              } else if (2 == driverStatus) {
                driverNote = auth.note;
              }
            }
          }
        }
      }
    }.execute();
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
  public void onClick(View v) {
    // Each row keeps the same status table. A status outside 0 to 3 matches no case, so the tap
    // does nothing.
    switch (v.getId()) {
      case R.id.activity_auth_list_identity_layout:
        switch (identityStatus) {
          case 0:
            // The "title" extra tells AuthEditActivity which kind to edit: 1 identity, 2 student,
            // 3 guide, 4 driver.
            startActivity(new Intent(AuthListActivity.this, AuthEditActivity.class).putExtra("title", 1));
            break;
          case 1:
            Toast.makeText(AuthListActivity.this, "已审核通过，无需再认证", Toast.LENGTH_LONG).show();
            break;
          case 2:
            showDialog(identityNote, 1);
            break;
          case 3:
            Toast.makeText(AuthListActivity.this, "正在审核中，请留意系统通知", Toast.LENGTH_LONG).show();
            break;
        }
        break;
      case R.id.activity_auth_list_student_layout:
        switch (studentStatus) {
          case 0:
            startActivity(new Intent(AuthListActivity.this, AuthEditActivity.class).putExtra("title", 2));
            break;
          case 1:
            Toast.makeText(AuthListActivity.this, "已审核通过，无需再认证", Toast.LENGTH_LONG).show();
            break;
          case 2:
            showDialog(studentNote, 2);
            break;
          case 3:
            Toast.makeText(AuthListActivity.this, "正在审核中，请留意系统通知", Toast.LENGTH_LONG).show();
            break;
        }
        break;
      case R.id.activity_auth_list_guide_layout:
        switch (guideStatus) {
          case 0:
            startActivity(new Intent(AuthListActivity.this, AuthEditActivity.class).putExtra("title", 3));
            break;
          case 1:
            Toast.makeText(AuthListActivity.this, "已审核通过，无需再认证", Toast.LENGTH_LONG).show();
            break;
          case 2:
            showDialog(guideNote, 3);
            break;
          case 3:
            Toast.makeText(AuthListActivity.this, "正在审核中，请留意系统通知", Toast.LENGTH_LONG).show();
            break;
        }
        break;
      case R.id.activity_auth_list_driver_layout:
        switch (driverStatus) {
          case 0:
            startActivity(new Intent(AuthListActivity.this, AuthEditActivity.class).putExtra("title", 4));
            break;
          case 1:
            Toast.makeText(AuthListActivity.this, "已审核通过，无需再认证", Toast.LENGTH_LONG).show();
            break;
          case 2:
            showDialog(driverNote, 4);
            break;
          case 3:
            Toast.makeText(AuthListActivity.this, "正在审核中，请留意系统通知", Toast.LENGTH_LONG).show();
            break;
        }
        break;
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
    // The progress dialog goes with the screen, so a list that comes later finds it closed.
    dialog.dismiss();
  }

  /**
   * Builds and shows a failure dialog whose message is the reviewer's note. type is the same 1 to
   * 4 code used elsewhere, so a retry opens the matching form.
   */
  private void showDialog(final String message, final int type) {

    AlertDialog dialog = new AlertDialog.Builder(this).setTitle("审核失败")
        .setMessage(message)
        .setPositiveButton("继续认证", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int whichButton) {
            startActivity(new Intent(AuthListActivity.this, AuthEditActivity.class).putExtra("title", type));
            dialog.dismiss();
          }
        }).setNegativeButton("放弃", new DialogInterface.OnClickListener() {
          // An empty handler is enough to close the dialog, because AlertDialog buttons dismiss it
          // after their listener runs.
          @Override
          public void onClick(DialogInterface dialog, int whichButton) {

          }
        }).create();
    dialog.show();
  }

}

/*
 * Shows the signed-in user's profile and lets each row edit one part of it. On create, the user
 * info is fetched by uid in the background and fills the views. The avatar is taken by camera or
 * gallery, cropped, and then uploaded. Name and introduction are edited in InputActivity and shown
 * from its result. Gender and specialties are picked in dialogs and sent with
 * HttpUtils.setUserInfo, while the auth and phone rows open other screens. The temp file, the
 * progress dialog and the specialty label text are fields shared between these paths.
 */
package com.zenrotro.localstrip.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrotro.localstrip.LocalsTrip;
import com.zenrotro.localstrip.R;
import com.zenrotro.localstrip.util.HttpUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AccountActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Request codes that tell the results apart in onActivityResult; picCode is the crop step that
     * follows both camera and gallery.
     */
    private static final int selectCode = 123;
    private static final int cameraCode = 124;
    private static final int picCode = 125;
    private static final int nameCode = 126;
    private static final int introductionCode = 127;

    private ImageView avatar;
    private TextView tvName;
    private TextView tvGender;
    private TextView tvMe;
    private TextView tvService;
    private TextView tvPhone;

    /**
     * The name is built from the time when the activity is constructed. The camera writes to this
     * file, and the cameraCode result crops the same file.
     */
    private File tempFile = new File(Environment.getExternalStorageDirectory(), getPhotoFileName());
    /**
     * Accumulates the names of the checked specialties; it is reset on each click of the specialty
     * row.
     */
    private String serviceStr = "";
    /**
     * Holds whichever progress dialog was shown last, either the initial load or an avatar upload.
     */
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Entry animation; onBackPressed plays the matching exit one.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

        setContentView(R.layout.activity_account);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setTitle("个人资料");

        findViewById(R.id.activity_account_avatar_layout).setOnClickListener(this);
        findViewById(R.id.activity_account_name_layout).setOnClickListener(this);
        findViewById(R.id.activity_account_gender_layout).setOnClickListener(this);
        findViewById(R.id.activity_account_me_layout).setOnClickListener(this);
        findViewById(R.id.activity_account_specialty_layout).setOnClickListener(this);
        findViewById(R.id.activity_account_auth_layout).setOnClickListener(this);
        findViewById(R.id.activity_account_phone_layout).setOnClickListener(this);

        avatar = (ImageView) findViewById(R.id.activity_account_avatar);
        tvName = (TextView) findViewById(R.id.activity_account_name);
        tvGender = (TextView) findViewById(R.id.activity_account_gender);
        tvMe = (TextView) findViewById(R.id.activity_account_me);
        tvService = (TextView) findViewById(R.id.activity_account_service);
        tvPhone = (TextView) findViewById(R.id.activity_account_phone);

        // Loads the profile for the stored uid behind a progress dialog; a null result only
        // dismisses the dialog and leaves the views as they are.
        new AsyncTask<String, Void, HttpUtils.UserBean>() {

            @Override
            protected void onPreExecute() {

                dialog = ProgressDialog.show(AccountActivity.this, null, "正在加载数据,请稍后...");

            }

            @Override
            protected HttpUtils.UserBean doInBackground(String... params) {
                return HttpUtils.getUserInfo(params[0]);
            }

            @Override
            protected void onPostExecute(HttpUtils.UserBean user) {

                dialog.dismiss();

                if (user != null) {

                    LocalsTrip.displayAvatar(user.avatar, avatar);

                    tvName.setText(user.name);

                    // Any gender other than the male string, including null, shows the female
                    // background.
                    if ("男".equals(user.gender)) {

                        tvGender.setBackgroundResource(R.drawable.male2_pressed);

                    } else {

                        tvGender.setBackgroundResource(R.drawable.female2_pressed);

                    }

                    tvMe.setText(user.introduction);
                    tvService.setText(user.service);

                    // Characters 4 to 7 of an 11-character phone number are masked, so
                    // "12345678901" shows as "1234****901". A shorter or missing one shows as it is.
                    if (user.phone != null && user.phone.length() >= 11) {

                        String phoneStart = user.phone.substring(0, 4);
                        String phoneEnd = user.phone.substring(8, 11);

                        tvPhone.setText(phoneStart + "****" + phoneEnd);

                    } else {

                        tvPhone.setText(user.phone);

                    }

                }

            }

        }.execute(LocalsTrip.getUid());

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean bRet;

        // The action-bar home arrow goes through onBackPressed so the exit animation runs too.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                bRet = true;
                break;
            default:
                bRet = super.onOptionsItemSelected(item);
                break;
        }

        return bRet;

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

        // The exit animation is set after super.onBackPressed has finished the activity, so it
        // applies to this transition.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // The progress dialog goes with the screen, so a reply that comes later finds it closed.
        dialog.dismiss();

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // The item indexes follow R.array.select_photo_items: 0 opens the camera and 1 the
            // gallery.
            case R.id.activity_account_avatar_layout:
                new AlertDialog.Builder(AccountActivity.this).setTitle("选择照片").setItems(R.array.select_photo_items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        switch (which) {

                            case 0:

                                Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                                // EXTRA_OUTPUT makes the camera write the full image into
                                // tempFile, so the cameraCode result reads the file instead of the
                                // returned intent.
                                intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));

                                startActivityForResult(intentCamera, cameraCode);

                                break;
                            case 1:

                                Intent intentSelect = new Intent();

                                intentSelect.setType("image/*");
                                intentSelect.setAction(Intent.ACTION_GET_CONTENT);

                                startActivityForResult(intentSelect, selectCode);

                                break;

                            default:
                                break;

                        }

                    }
                }).create().show();

                break;

            case R.id.activity_account_name_layout:

                Intent intentName = new Intent(AccountActivity.this, InputActivity.class);
                intentName.putExtra("type", InputActivity.TYPE_NICKNAME);
                // The current name goes to InputActivity as "param", and the edited value comes
                // back under the same key.
                intentName.putExtra("param", tvName.getText().toString());
                startActivityForResult(intentName, nameCode);

                break;

            case R.id.activity_account_gender_layout:

                // Preselects the dialog item: 0 when the stored gender is the male string, 1
                // otherwise.
                int gender = 0;

                if (!"男".equals(LocalsTrip.getGender())) {

                    gender = 1;

                }

                AlertDialog dialog = new AlertDialog.Builder(AccountActivity.this).setTitle("更改性别").setSingleChoiceItems(R.array.select_gender_items, gender, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        switch (which) {

                            case 0:

                                // The choice is stored locally first, so the getGender() call in
                                // execute sends the new value.
                                LocalsTrip.setGender("男");

                                break;

                            case 1:

                                LocalsTrip.setGender("女");

                                break;

                            default:
                                break;

                        }

                        dialog.dismiss();

                        new AsyncTask<String, Void, String>() {

                            @Override
                            protected String doInBackground(String... params) {
                                // Only the second of the four positional arguments is filled here;
                                // the specialty update fills only the fourth.
                                return HttpUtils.setUserInfo(params[0], params[1], params[2], params[3]);
                            }

                            @Override
                            protected void onPostExecute(String s) {

                                // A non-empty reply replaces the local gender and redraws the
                                // background. After an empty reply, the local value keeps the new
                                // choice but the background stays as it was.
                                if (!TextUtils.isEmpty(s)) {

                                    LocalsTrip.setGender(s);

                                    if ("男".equals(LocalsTrip.getGender())) {

                                        tvGender.setBackgroundResource(R.drawable.male2_pressed);

                                    } else {

                                        tvGender.setBackgroundResource(R.drawable.female2_pressed);

                                    }

                                }

                            }

                        }.execute("", LocalsTrip.getGender(), "", "");

                    }
                }).create();

                dialog.show();

                break;

            case R.id.activity_account_me_layout:

                Intent intentIntroduction = new Intent(AccountActivity.this, InputActivity.class);
                intentIntroduction.putExtra("type", InputActivity.TYPE_INTRODUCTION);
                intentIntroduction.putExtra("param", tvMe.getText().toString());
                startActivityForResult(intentIntroduction, introductionCode);

                break;

            case R.id.activity_account_specialty_layout:

                // Cleared so labels from an earlier dialog are not carried into this one.
                serviceStr = "";

                new AsyncTask<Void, Void, List<HttpUtils.Specialty>>() {

                    @Override
                    protected List<HttpUtils.Specialty> doInBackground(Void... params) {
                        return HttpUtils.getService();
                    }

                    @Override
                    protected void onPostExecute(final List<HttpUtils.Specialty> specialties) {

                        if (specialties != null) {

                            // Parallel arrays indexed by list position. Each id and status must be
                            // a numeric string for Integer.valueOf, and a status of 0 means
                            // unchecked, anything else checked.
                            final String[] items = new String[specialties.size()];
                            final boolean[] checkedItems = new boolean[specialties.size()];
                            final int[] ids = new int[specialties.size()];

                            for (int i = 0; i < specialties.size(); i++) {

                                HttpUtils.Specialty specialty = specialties.get(i);

                                items[i] = specialty.name;

                                ids[i] = Integer.valueOf(specialty.id);

                                if (Integer.valueOf(specialty.status) == 0) {

                                    checkedItems[i] = false;

                                } else {

                                    checkedItems[i] = true;

                                }

                            }

                            AlertDialog dialog = new AlertDialog.Builder(AccountActivity.this)
                                    .setTitle("我的特长")
                                    .setMultiChoiceItems(items, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {

                                            // Keeps checkedItems in step with the dialog so the OK
                                            // handler reads the final choices.
                                            checkedItems[whichButton] = isChecked;

                                        }

                                    })
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                            StringBuffer sb = new StringBuffer();

                                            List<Integer> itemIds = new ArrayList<Integer>();

                                            // Example: with items A, B and C having ids 3, 5 and
                                            // 9, and B and C checked, itemIds becomes [5, 9] and
                                            // serviceStr becomes "B , C , ".
                                            for (int i = 0; i < checkedItems.length; i++) {

                                                if (checkedItems[i]) {

                                                    itemIds.add(ids[i]);

                                                    serviceStr += items[i] + " , ";

                                                }

                                            }

                                            for (int i = 0; i < itemIds.size(); i++) {

                                                int id = itemIds.get(i);

                                                // Every id but the last gets a trailing comma, so
                                                // [5, 9] sends "5,9"; no checked item sends "".
                                                sb.append(i == itemIds.size() - 1 ? "" + id : id + ",");

                                            }

                                            new AsyncTask<String, Void, String>() {

                                                @Override
                                                protected String doInBackground(String... params) {
                                                    return HttpUtils.setUserInfo(params[0], params[1], params[2], params[3]);
                                                }

                                                @Override
                                                protected void onPostExecute(String s) {

                                                    if (!TextUtils.isEmpty(s)) {

                                                        // The label text, trailing separator included, is
                                                        // shown only after a non-empty server reply.
                                                        tvService.setText(serviceStr);

                                                        Toast.makeText(AccountActivity.this, "修改成功", Toast.LENGTH_LONG).show();

                                                    } else {

                                                        Toast.makeText(AccountActivity.this, "修改失败", Toast.LENGTH_LONG).show();

                                                    }

                                                }

                                            }.execute("", "", "", sb.toString());

                                        }
                                    })
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        // Cancel sends nothing, and the shown specialties stay as
                                        // they were.
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                        }
                                    })
                                    .create();

                            dialog.show();

                        }

                    }

                }.execute();

                break;

            case R.id.activity_account_auth_layout:

                startActivity(new Intent(this, AuthListActivity.class));

                break;

            // The phone row opens LoginActivity in TYPE_PHONE mode and slides it up.
            case R.id.activity_account_phone_layout:

                startActivity(new Intent(this, LoginActivity.class).putExtra("type", LoginActivity.TYPE_PHONE));

                overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

                break;

            default:
                break;

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK results are handled; any other result code also skips
        // super.onActivityResult.
        if (Activity.RESULT_OK == resultCode) {

            switch (requestCode) {
                case selectCode:

                    // The picked content URI is resolved to a file path through the DATA column,
                    // and only paths ending in jpg or png go on to cropping; others are dropped
                    // without notice.
                    Uri uri = data.getData();

                    String[] projection = {MediaStore.Images.Media.DATA};

                    Cursor cursor = getContentResolver().query(uri, projection, null, null, null);

                    if (cursor != null && cursor.moveToFirst()) {

                        String pathStr = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

                        if (!TextUtils.isEmpty(pathStr) && (pathStr.endsWith("jpg") || pathStr.endsWith("png"))) {

                            doCropPhoto(uri);

                        }
                    }

                    if (cursor != null) {

                        cursor.close();

                    }
                    break;

                case cameraCode:

                    // Crops the file the camera wrote to.
                    doCropPhoto(Uri.fromFile(tempFile));

                    break;

                case picCode:

                    if (data != null) {

                        // With return-data set in the crop intent, the cropped image comes back as
                        // a Bitmap under "data".
                        Bitmap photoPic = data.getParcelableExtra("data");

                        if (photoPic != null) {

                            new AsyncTask<Bitmap, Void, String>() {

                                @Override
                                protected void onPreExecute() {

                                    // The upload progress dialog reuses the shared field, so
                                    // onDestroy dismisses whichever was shown last.
                                    dialog = ProgressDialog.show(AccountActivity.this, null, "正在上传头像,请稍后...");

                                }

                                @Override
                                protected String doInBackground(Bitmap... params) {
                                    return HttpUtils.setUserAvatar(params[0]);
                                }

                                @Override
                                protected void onPostExecute(String s) {

                                    dialog.dismiss();

                                    if (!TextUtils.isEmpty(s)) {

                                        // The server reply is taken as the new avatar value,
                                        // stored, and shown; an empty reply leaves the old avatar.
                                        LocalsTrip.setAvatar(s);

                                        LocalsTrip.displayAvatar(s, avatar);

                                    }

                                }

                            }.execute(photoPic);

                        }
                    }

                    break;

                case nameCode:

                    if (data != null) {

                        // Only the displayed text is updated here; no server call is made for name
                        // or introduction.
                        tvName.setText(data.getStringExtra("param"));

                    }

                    break;

                case introductionCode:

                    if (data != null) {

                        tvMe.setText(data.getStringExtra("param"));

                    }

                    break;

                default:
                    break;

            }

            super.onActivityResult(requestCode, resultCode, data);

        }

    }

    private String getPhotoFileName() {

        Date date = new Date(System.currentTimeMillis());

        // The quoted IMG is literal, giving names of the form IMG_yyyyMMdd_HHmmss.jpg.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");

        return dateFormat.format(date) + ".jpg";

    }

    protected void doCropPhoto(Uri data) {

        Intent intent = getCropImageIntent(data);

        startActivityForResult(intent, picCode);

    }

    public static Intent getCropImageIntent(Uri uri) {

        // Requests a square crop scaled to 200 by 200 pixels and returned inline as a bitmap
        // instead of saved to a file.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);

        return intent;

    }

}

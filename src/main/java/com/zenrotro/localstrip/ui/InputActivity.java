/*
 * Provides one text-entry screen reused for five purposes: asking a question, sending feedback,
 * changing the nickname, changing the self-introduction and replying. The type extra picks the
 * action-bar title, the input hint and, for the nickname, a length limit. The action_settings menu
 * item then calls the matching edit method if the trimmed text is not blank. Each edit method
 * sends the text to the server on an AsyncTask and, on success, finishes the screen; all but
 * feedback also set RESULT_OK with the submitted or returned text for the caller.
 */
package com.zenrotro.localstrip.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.zenrotro.localstrip.LocalsTrip;
import com.zenrotro.localstrip.R;
import com.zenrotro.localstrip.util.HttpUtils;

public class InputActivity extends Activity {
    /**
     * Values for the type extra; any other value, including the default 0, leaves the title null
     * and the hint unset, and the submit action does nothing.
     */
    public static final int TYPE_ADVISORY = 1;
    public static final int TYPE_NICKNAME = 2;
    public static final int TYPE_INTRODUCTION = 3;
    public static final int TYPE_BUG = 4;
    public static final int TYPE_REPLY = 5;

    public static final String EXTRA_TYPE = "type";
    /**
     * EXTRA_PARAM carries the single string the advisory request sends, and is also the key under
     * which nickname and introduction results go back; EXTRA_PARAMS carries the array the reply
     * request reads.
     */
    public static final String EXTRA_PARAM = "param";
    public static final String EXTRA_PARAMS = "params";

    private int type;
    private String title;
    private String param;
    /**
     * Read only by editReply, which needs at least two entries.
     */
    private String params[];

    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        setContentView(R.layout.activity_input);
        input = (EditText) findViewById(R.id.activity_input_edit);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        type = getIntent().getIntExtra(EXTRA_TYPE, 0);
        param = getIntent().getStringExtra(EXTRA_PARAM);
        params = getIntent().getStringArrayExtra(EXTRA_PARAMS);
        switch (type) {
            case TYPE_ADVISORY:
                title = "我要咨询";
                input.setHint("有什么不了解的可以问");
                break;
            case TYPE_BUG:
                title = "意见反馈";
                input.setHint("帮助我们做的更好");
                break;
            case TYPE_NICKNAME:
                this.title = "修改昵称";
                input.setHint("修改自己的昵称");
                // Caps the nickname field at 7 characters while typing.
                input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
                break;
            case TYPE_INTRODUCTION:
                this.title = "关于我";
                input.setHint("修改自己的介绍");
                break;
            case TYPE_REPLY:
                this.title = "回复";
                input.setHint("回复他们的问题");
                break;
        }
        getActionBar().setTitle(title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.input, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_settings:
                switch (type) {
                    case TYPE_NICKNAME:
                        // Each branch checks the trimmed text, so input that is empty or only
                        // whitespace is silently ignored and the screen stays open.
                        if (!TextUtils.isEmpty(input.getText().toString().trim())) {
                            editNickName();
                        }
                        break;
                    case TYPE_INTRODUCTION:
                        if (!TextUtils.isEmpty(input.getText().toString().trim())) {
                            editIntroduction();
                        }
                        break;
                    case TYPE_ADVISORY:
                        if (!TextUtils.isEmpty(input.getText().toString().trim())) {
                            editAdvisory();
                        }
                        break;
                    case TYPE_BUG:
                        if (!TextUtils.isEmpty(input.getText().toString().trim())) {
                            editBug();
                        }
                        break;
                    case TYPE_REPLY:
                        if (!TextUtils.isEmpty(input.getText().toString().trim())) {
                            editReply();
                        }
                        break;
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void editBug() {
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                // Sends the text untrimmed; a true result counts as success.
                return HttpUtils.feedBack(params[0]);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    finish();
                    Toast.makeText(InputActivity.this, "感谢您的反馈", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(InputActivity.this, "反馈失败了", Toast.LENGTH_LONG).show();
                }
            }
        }.execute(input.getText().toString());
    }

    private void editAdvisory() {
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                // The first argument is the caller's EXTRA_PARAM value and the second is the
                // untrimmed text.
                return HttpUtils.addAdvisory(params[0], params[1]);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    // Hands the field's text back to the caller under the advisory key, so the
                    // caller receives what was submitted.
                    setResult(Activity.RESULT_OK, new Intent().putExtra("advisory", input.getText().toString()));
                    finish();
                    Toast.makeText(InputActivity.this, "咨询成功", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(InputActivity.this, "咨询失败了", Toast.LENGTH_LONG).show();
                }
            }
        }.execute(param, input.getText().toString());
    }

    private void editNickName() {
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                // setUserInfo takes four values and each edit fills one slot, leaving the others
                // empty: the nickname goes first here, and the introduction goes third in
                // editIntroduction.
                return HttpUtils.setUserInfo(params[0], params[1], params[2], params[3]);
            }

            @Override
            protected void onPostExecute(String result) {
                // A non-empty returned string means success, and that string, not the typed text,
                // is saved through LocalsTrip.setName and handed back to the caller.
                if (!TextUtils.isEmpty(result)) {
                    LocalsTrip.setName(result);
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_PARAM, result);
                    setResult(RESULT_OK, intent);
                    finish();
                    Toast.makeText(InputActivity.this, "修改成功", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(InputActivity.this, "修改失败", Toast.LENGTH_LONG).show();
                }
            }
        }.execute(input.getText().toString().trim(), "", "", "");
    }

    private void editIntroduction() {
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                return HttpUtils.setUserInfo(params[0], params[1], params[2], params[3]);
            }

            @Override
            protected void onPostExecute(String result) {
                // Same success rule as editNickName, but the returned text is only passed back,
                // not stored through LocalsTrip.
                if (!TextUtils.isEmpty(result)) {
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_PARAM, result);
                    setResult(RESULT_OK, intent);
                    finish();
                    Toast.makeText(InputActivity.this, "修改成功", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(InputActivity.this, "修改失败", Toast.LENGTH_LONG).show();
                }
            }
        }.execute("", "", input.getText().toString().trim(), "");
    }

    private void editReply() {
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                // Argument order follows execute below: params[0], the trimmed text, then
                // params[1].
                return HttpUtils.addReply(params[0], params[1], params[2]);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    // The reply extra carries the field text as typed, while the request sent it
                    // trimmed.
                    setResult(Activity.RESULT_OK, new Intent().putExtra("reply", input.getText().toString()));
                    finish();
                    Toast.makeText(InputActivity.this, "回复成功", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(InputActivity.this, "回复失败了", Toast.LENGTH_LONG).show();
                }
            }
        }.execute(params[0], input.getText().toString().trim(), params[1]);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
}

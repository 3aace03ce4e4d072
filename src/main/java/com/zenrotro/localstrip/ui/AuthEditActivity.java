/*
 * Takes a card number and submits an authentication request, reusing the input layout. The "title"
 * extra (default 1) indexes both TYPES, the type string sent to setAuth, and TITLES, the bar
 * title. The menu action sends the trimmed text in the background and toasts the outcome. The
 * screen closes only when the request succeeded.
 */
package com.zenrotro.localstrip.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.zenrotro.localstrip.R;
import com.zenrotro.localstrip.util.HttpUtils;

/**
 * Asks for an authentication: "title" 1 identity, 2 student, 3 guide, 4 driver, with the number of
 * its card. The request then waits for the review.
 */
public class AuthEditActivity extends Activity {

    /**
     * TYPES and TITLES are parallel arrays. Indexes 1 to 4 match the values of the "title" extra,
     * and index 0 holds blanks.
     */
    private static final String[] TYPES = { "", "identity", "student", "guide", "driver" };
    private static final String[] TITLES = { "", "身份认证", "学生认证", "导游认证", "司机认证" };

    private int type;
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input);
        // The value must lie from 0 to 4 to index TITLES and TYPES.
        type = getIntent().getIntExtra("title", 1);
        input = (EditText) findViewById(R.id.activity_input_edit);
        input.setHint("证件号码");
        getActionBar().setTitle(TITLES[type]);
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.input, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_settings:
                // Empty or whitespace-only input sends nothing, but the menu item still counts as
                // handled.
                if (!TextUtils.isEmpty(input.getText().toString().trim())) {
                    // params[0] is the type name and params[1] the trimmed number, in the order
                    // they are passed to execute.
                    new AsyncTask<String, Void, Boolean>() {
                        @Override
                        protected Boolean doInBackground(String... params) {
                            return HttpUtils.setAuth(params[0], params[1]);
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {
                            Toast.makeText(AuthEditActivity.this, result ? "已提交，请等待审核" : "提交失败", Toast.LENGTH_LONG).show();
                            if (result) {
                                finish();
                            }
                        }
                    }.execute(TYPES[type], input.getText().toString().trim());
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}

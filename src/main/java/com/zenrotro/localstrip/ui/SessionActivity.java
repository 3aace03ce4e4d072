/*
 * Shows one message session whose id, name and avatar arrive as intent extras, with its list
 * driven by a SessionAdapter built from that id. On creation every provider row for the session is
 * marked read. Sending a message first inserts it into the SMS content provider, then posts it
 * with HttpUtils.send on a background thread. A menu entry reports the session through
 * HttpUtils.report after confirmation. Session id "0" gets no input bar.
 */
package com.zenrotro.localstrip.ui;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.zenrotro.localstrip.LocalsTrip;
import com.zenrotro.localstrip.R;
import com.zenrotro.localstrip.providers.SMSProvider;
import com.zenrotro.localstrip.ui.adapter.SessionAdapter;
import com.zenrotro.localstrip.util.HttpUtils;
import com.zenrotro.localstrip.util.LogUtils;

public class SessionActivity extends FragmentActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private ListView listView;
    private View inputView;
    private EditText input;
    private BaseAdapter adapter;
    /**
     * Copied from the intent once in onCreate and reused for each message this screen inserts, so
     * an outgoing row carries the same session fields as the screen.
     */
    private String id;
    private String name;
    private String avatar;

    /**
     * Intent keys a caller must fill; a missing extra leaves the matching field null.
     */
    public static final String EXTRA_SESSION_ID = "session_id";
    public static final String EXTRA_SESSION_NAME = "session_name";
    public static final String EXTRA_SESSION_AVATAR = "session_avatar";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        setContentView(R.layout.activity_session);

        name = getIntent().getStringExtra(EXTRA_SESSION_NAME);
        id = getIntent().getStringExtra(EXTRA_SESSION_ID);
        avatar = getIntent().getStringExtra(EXTRA_SESSION_AVATAR);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(name);

        listView = (ListView) findViewById(R.id.activity_session_list);
        inputView = findViewById(R.id.activity_session_btn_layout);
        // The adapter is keyed by the session id only, so the list it shows is chosen by id, not
        // by name or avatar.
        adapter = new SessionAdapter(id);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        input = (EditText) findViewById(R.id.activity_session_input);
        findViewById(R.id.activity_session_send_btn).setOnClickListener(this);

        // mark all messages of this session as read
        ContentValues values = new ContentValues();
        values.put("unread", 0);
        // Runs on the UI thread and touches only rows whose session_id column equals this screen's
        // id.
        getContentResolver().update(SMSProvider.SMS_URI, values, "session_id = ?", new String[]{id});

        // In landscape the window pans rather than resizes when the keyboard opens, keeping the
        // focused input field on screen.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        // The "0" session is read-only here: hiding the input bar also hides the send button, so
        // sendMsg can never run for it.
        if("0".equals(id)){
            inputView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.session, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_settings:
                // The dialog asks to confirm a report; only the positive button does any work.
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle("确定举报")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The report request is network work, so it runs in
                                // doInBackground, and the toast is shown from onPostExecute on the
                                // UI thread with the success or failure text.
                                new AsyncTask<String , Void ,Boolean>(){

                                    @Override
                                    protected Boolean doInBackground(String... params) {
                                        // params[0] is the session id passed to execute below.
                                        return HttpUtils.report(params[0]);
                                    }

                                    @Override
                                    protected void onPostExecute(Boolean aBoolean) {
                                        Toast.makeText(SessionActivity.this,aBoolean ?"举报成功" : "举报失败" ,Toast.LENGTH_LONG).show();
                                    }
                                }.execute(id);
                            }})
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).create();
                dialog.show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Tapping a message row has no effect.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_session_send_btn:
                sendMsg();
                break;
            default:
                break;
        }
    }

    private void sendMsg() {
        // The input is cleared before the emptiness check, so text that was only whitespace is
        // removed as well and nothing is sent for it.
        final String content = input.getText().toString().trim();
        input.setText("");

        if(!TextUtils.isEmpty(content)){
            new AsyncTask<String ,Void ,Boolean>(){

                @Override
                protected Boolean doInBackground(String... params) {
                    // The local row is written before the network call, so the message is stored
                    // whatever the send result is.
                    ContentValues values = new ContentValues();
                    values.put("who_id", LocalsTrip.getUid());
                    values.put("who_name", LocalsTrip.getName());
                    values.put("who_avatar", LocalsTrip.getAvatar());
                    values.put("session_id", id);
                    values.put("session_name", name);
                    values.put("session_avatar", avatar);
                    values.put("body", content);
                    // Wall-clock milliseconds at the moment of sending.
                    values.put("time", System.currentTimeMillis());
                    values.put("type", "text");
                    getContentResolver().insert(SMSProvider.SMS_URI, values);

                    // Arguments in execute order: session id, trimmed text, and the type "text".
                    return HttpUtils.send(params[0],params[1],params[2]);
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    // The send result is only logged; the user sees no failure message.
                    LogUtils.LOGD(getClass(), "send msg result :"+aBoolean);
                }
            }.execute(id,content,"text");
            // Refreshes the list and moves the selection to its end so the newest entry comes into
            // view.
            adapter.notifyDataSetChanged();
            listView.setSelection(listView.getCount());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The left-push animation mirrors the right-push used when the screen opened.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
}

/*
 * Lists a play's advisories and lets the play's owner answer the unanswered ones. When the owner
 * clicks an advisory with an empty reply, InputActivity opens in reply mode with the advisory id
 * and the play id. When that screen returns OK, its Intent is passed on unchanged as this screen's
 * result. The list is then rebuilt with a new AdvisoryAdapter so the answer shows.
 */
package com.zenrotro.localstrip.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenrotro.localstrip.LocalsTrip;
import com.zenrotro.localstrip.util.HttpUtils;
import com.zenrotro.localstrip.ui.adapter.AdvisoryAdapter;

/**
 * A play's advisories ("pid"; "uid" its owner). The owner answers one not yet answered by
 * clicking it; the answer goes back to the play's screen as the result's "reply".
 */
public class AdvisoryActivity extends Activity implements AdapterView.OnItemClickListener {

    /**
     * Request code that links the InputActivity result back to onActivityResult.
     */
    private static final int replyCode = 128;

    private ListView list;
    private String pid;
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pid = getIntent().getStringExtra("pid");
        uid = getIntent().getStringExtra("uid");
        list = new ListView(this);
        list.setId(android.R.id.list);
        list.setOnItemClickListener(this);
        setContentView(list);
        list.setAdapter(new AdvisoryAdapter(pid, uid));
        getActionBar().setTitle("咨询");
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HttpUtils.Advisory advisory = (HttpUtils.Advisory) parent.getItemAtPosition(position);
        // The logged-in uid must equal the "uid" extra, so only the owner can reply. A click by
        // anyone else does nothing, and so does a click on an advisory that already has a reply.
        if (LocalsTrip.getUid().equals(uid) && TextUtils.isEmpty(advisory.replyContent)) {
            // EXTRA_PARAMS holds the advisory id first and the play id second.
            startActivityForResult(new Intent(this, InputActivity.class).putExtra(InputActivity.EXTRA_TYPE, InputActivity.TYPE_REPLY)
                    .putExtra(InputActivity.EXTRA_PARAMS, new String[] { advisory.id, pid }), replyCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == replyCode && resultCode == RESULT_OK) {
            // The reply's Intent is forwarded as this screen's result. A fresh adapter replaces
            // the old one so the list shows the new reply.
            setResult(RESULT_OK, data);
            list.setAdapter(new AdvisoryAdapter(pid, uid));
        }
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

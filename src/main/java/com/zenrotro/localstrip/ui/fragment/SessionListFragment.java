/*
 * Shows the SMS sessions, opens one on tap and deletes several at once through a modal
 * multi-choice mode. Within this file the adapter's cursor is set only by SessionsObserver: on
 * each change under SMS_URI it re-queries SMS_CONTACTS_URI newest first and swaps the result into
 * the adapter, and onDestroy unregisters it and closes the last cursor. Tapping a row starts
 * SessionActivity with that row's session id, name and avatar. ModeCallback records checked
 * positions in delPositions, and its delete action removes every SMS of each chosen session
 * through the content resolver.
 */
package com.zenrotro.localstrip.ui.fragment;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.zenrotro.localstrip.R;
import com.zenrotro.localstrip.providers.SMSProvider;
import com.zenrotro.localstrip.ui.SessionActivity;
import com.zenrotro.localstrip.ui.adapter.SessionListAdapter;
import com.zenrotro.localstrip.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class SessionListFragment extends ListFragment implements AdapterView.OnItemClickListener {

    private SessionListAdapter adapter;

    /**
     * Kept so that onPause can close an open selection.
     */
    private ActionMode actionMode;
    /**
     * Positions are held as strings so that remove(s) removes by value; with Integer elements,
     * remove(int) would remove by index instead.
     */
    private List<String> delPositions;
    private ContentObserver observer;

    public static SessionListFragment newInstance() {

        return new SessionListFragment();
    }

    public SessionListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created on the main thread, so the observer's onChange is delivered on the main thread;
        // handleMessage does nothing because the handler is used only for that dispatch.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

            }
        };

        adapter = new SessionListAdapter();
        //存储短信的数据库发生变化
        observer = new SessionsObserver(handler, adapter);
        // The true flag also reports changes to URIs beneath SMS_URI; the observer stays
        // registered until onDestroy.
        getActivity().getContentResolver().registerContentObserver(SMSProvider.SMS_URI, true, observer);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_session_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //多选ListView
        getListView().setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        // In this mode a long press starts an action mode driven by ModeCallback.
        getListView().setMultiChoiceModeListener(new ModeCallback());

        getListView().setOnItemClickListener(this);

        setListAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter item is a Cursor moved to the tapped row, so the three column names must
        // exist in the SMS_CONTACTS_URI query.
        Cursor cursor = (Cursor) parent.getItemAtPosition(position);
        String idStr = cursor.getString(cursor.getColumnIndex("session_id"));
        String nameStr = cursor.getString(cursor.getColumnIndex("session_name"));
        String avatarStr = cursor.getString(cursor.getColumnIndex("session_avatar"));
        Intent intent = new Intent(getActivity(), SessionActivity.class);
        intent.putExtra("session_id", idStr);
        intent.putExtra("session_name", nameStr);
        intent.putExtra("session_avatar", avatarStr);
        getActivity().startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().getContentResolver().unregisterContentObserver(observer);
        // Closes the last cursor that a data change loaded.
        adapter.changeCursor(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (actionMode != null) {
            // Finishing the mode calls onDestroyActionMode, which empties delPositions.
            actionMode.finish();
        }
    }

    private class SessionsObserver extends ContentObserver {
        private Handler handler;
        SessionListAdapter adapter;
        public SessionsObserver(Handler handler, SessionListAdapter adapter) {
            super(handler);
            this.handler = handler;
            this.adapter = adapter;
        }

        @Override
        public void onChange(boolean selfChange) {
            LogUtils.LOGD(SessionListFragment.class, "onChange()");
            // Sorting by "time desc" puts the newest session first; changeCursor closes the cursor
            // it replaces.
            Cursor cursor = getActivity().getContentResolver().query(SMSProvider.SMS_CONTACTS_URI, null, null, null, "time desc");
            adapter.changeCursor(cursor);
        }
    }

    private class ModeCallback implements AbsListView.MultiChoiceModeListener {

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {

            // Example: with 3 rows checked the subtitle reads "已选择 3"; unchecking the last one
            // clears it.
            int selectedCount = getListView().getCheckedItemCount();
            switch (selectedCount) {
                case 0:
                    mode.setSubtitle(null);
                    break;

                default:
                    mode.setSubtitle("已选择 " + selectedCount);
                    break;
            }

            if (delPositions == null) {
                delPositions = new ArrayList<String>();
            }

            // Example: checking row 4 adds "4" once, even if reported twice, and unchecking it
            // removes "4".
            String s = String.valueOf(position);
            if (checked) {
                if (!delPositions.contains(s)) {
                    delPositions.add(s);
                }
            } else {
                if (delPositions.contains(s)) {
                    delPositions.remove(s);
                }
            }
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            actionMode = mode;
            getActivity().getMenuInflater().inflate(R.menu.session_list, menu);
            mode.setTitle("删除记录");

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            if (item.getItemId() == R.id.session_list_del) {
                // Each stored position is looked up in the current cursor to get its session_id. A
                // change notification caused by a delete is posted to the main-thread handler and
                // runs only after this method returns, so the positions still match the cursor
                // during the loop.
                for (int i = 0; i < delPositions.size(); i++){
                    Cursor cursor = (Cursor) adapter.getItem(Integer.valueOf(delPositions.get(i)));
                    String idStr = cursor.getString(cursor.getColumnIndex("session_id"));
                    getActivity().getContentResolver().delete(SMSProvider.SMS_URI, "session_id = ?", new String[]{idStr});
                }

                mode.finish();
            }

            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // The null check covers a mode closed before any row was ever checked, when the list
            // was never created.
            if (delPositions != null)
                delPositions.clear();
        }
    }
}

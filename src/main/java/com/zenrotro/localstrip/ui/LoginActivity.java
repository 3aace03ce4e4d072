/*
 * Hosts the login screen as a LoginFragment, sliding in and out vertically. A type extra equal to
 * TYPE_PHONE builds the fragment through newInstance with a fixed label; any other value, or no
 * extra at all, uses the plain fragment.
 */
package com.zenrotro.localstrip.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import com.zenrotro.localstrip.R;
import com.zenrotro.localstrip.ui.fragment.LoginFragment;

public class LoginActivity extends FragmentActivity {
    public static final String EXTRA_TYPE = "type";

    public static final int TYPE_PHONE = 2;

    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
        setContentView(R.layout.activity_login);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        // A missing extra yields 1, which is not TYPE_PHONE, so the plain fragment is shown.
        type = getIntent().getIntExtra(EXTRA_TYPE, 1);
        if (type == TYPE_PHONE) {
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_login_fragment, LoginFragment.newInstance("验证旧手机号")).commit();
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_login_fragment, new LoginFragment()).commit();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The downward pair mirrors the upward slide used when onCreate opens the screen.
        overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
}

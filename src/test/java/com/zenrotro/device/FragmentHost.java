package com.zenrotro.device;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.zenrotro.localstrip.R;

/**
 * The device's plain screen for a fragment that the app gives no screen of its own: the support
 * Fragment that the "fragment" extra names fills it.
 */
public class FragmentHost extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.V2Theme);
		super.onCreate(savedInstanceState);
		FrameLayout frame = new FrameLayout(this);
		frame.setId(android.R.id.custom);
		setContentView(frame);
		try {
			Fragment fragment = (Fragment) Class.forName(getIntent().getStringExtra("fragment")).newInstance();
			getSupportFragmentManager().beginTransaction().add(android.R.id.custom, fragment).commitNow();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(e);
		}
	}
}

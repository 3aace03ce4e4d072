package com.zenrotro.device;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's shadows of TabHost, its TabSpec, ActivityGroup and TabActivity keep tabs without
 * starting them. These take their place and implement nothing, so the real classes run and start
 * each tab's activity (robolectric.properties names them).
 */
public class Tabs {

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(ActivityGroup.class)
	public static class Group extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class Activity extends Group {
	}
}

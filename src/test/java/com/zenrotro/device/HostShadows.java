package com.zenrotro.device;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.webkit.WebView;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowWebView;

/**
 * The device's part that Robolectric's own shadows lack (robolectric.properties names these).
 * Robolectric's shadows of TabHost, its TabSpec, ActivityGroup and TabActivity keep tabs without
 * starting them: these take their place and implement nothing, so the real classes run and start
 * each tab's activity. A WebView reports each page that it is given as loaded.
 */
public class HostShadows {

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

	@Implements(WebView.class)
	public static class Web extends ShadowWebView {
		@Implementation
		protected void loadUrl(String url) {
			performSuccessfulPageLoadClientCallbacks();
			super.loadUrl(url);
		}
	}
}

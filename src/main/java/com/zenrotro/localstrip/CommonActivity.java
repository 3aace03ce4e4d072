/*
 * Base activity whose commonBack sets up crash reporting, push registration for a signed-in user,
 * and the shared header back button that finishes the current screen.
 */
package com.zenrotro.localstrip;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.zenrotro.util.LocalStore;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.bugly.crashreport.CrashReport;

public class CommonActivity extends Activity {
	
	/**
	 * Must run after setContentView because it looks up common_back in the current layout; both
	 * subclasses here call it right after setting their layouts.
	 */
	protected void commonBack() {
		
		// 注册Crash上报
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        
        final LocalStore ls=new LocalStore();
        ls.setActivity(this);
        String userId = ls.getStringInfo("user_id");
        // Push registration is skipped when the stored user_id is "none"; otherwise the account is
        // the id prefixed with uid_, for example uid_42.
        if (!"none".equals(userId)){
        	Context context = getApplicationContext();
            XGPushManager.registerPush(context, "uid_"+userId); 
        }
        
        // 头部 导航返回的按钮    		
		LinearLayout imgBack = (LinearLayout) findViewById(R.id.common_back);
	    imgBack.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	CommonActivity.this.finish();
	            }
	        } );
	}

	
}

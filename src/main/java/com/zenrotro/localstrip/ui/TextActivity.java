/*
 * Shows a static information screen chosen by the "type" extra, defaulting to the about page. The
 * about type inflates a layout and fills in the installed version name. Every other type builds a
 * WebView as the whole content, with JavaScript on and file and content access off. The agreement
 * type loads a fixed page, the ads type loads the "param" URL only if it is an http or https
 * address, and the question type shows an empty WebView. The action-bar title comes from the type,
 * or from the "title" extra for ads.
 */
package com.zenrotro.localstrip.ui;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrotro.localstrip.R;

public class TextActivity extends Activity implements View.OnClickListener {

    /**
     * Values accepted for EXTRA_TYPE; an unknown value gets a blank WebView and a null title.
     */
    public static final int TYPE_ABOUT = 1;
    public static final int TYPE_AGREEMENT = 2;
    public static final int TYPE_QUESTION = 3;

    public static final int TYPE_ADS = 34;

    /**
     * EXTRA_TITLE and EXTRA_PARAM are read only when the type is TYPE_ADS.
     */
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_PARAM = "param";

    private int type;
    private String title;
    private WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

        // A missing extra falls back to the about page.
        type = getIntent().getIntExtra(EXTRA_TYPE, TYPE_ABOUT);
        if(type == TYPE_ABOUT){
            setContentView(R.layout.activity_text_about);
            findViewById(R.id.activity_text_about_update_layout).setOnClickListener(this);
            PackageInfo info;
            try {
                // Flag 0 asks for basic package info, which is enough for versionName.
                info = getPackageManager().getPackageInfo(getPackageName(), 0);
                ((TextView)findViewById(R.id.activity_text_about_version)).setText("版本V"+info.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                // If the lookup fails, the version view keeps its layout text.
                e.printStackTrace();
            }
        }else{
            // The WebView is built in code and is only created for non-about types, so the switch
            // below must not touch webView for TYPE_ABOUT.
            webView = new WebView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            webView.setLayoutParams(params);
            webView.getSettings().setJavaScriptEnabled(true);
            // Pages may run scripts but cannot read local files or content-provider URIs.
            webView.getSettings().setAllowFileAccess(false);
            webView.getSettings().setAllowContentAccess(false);
            setContentView(webView);
        }

        switch (type){
            case TYPE_ABOUT:
                title = "关于我们";
                break;
            case TYPE_AGREEMENT:
                title = "条款与协议";
                webView.loadUrl("http://m.travelsite.example/privacy/index");
                break;
            case TYPE_QUESTION:
                title = "常见问题";
                break;
            case TYPE_ADS:
                title = getIntent().getStringExtra(EXTRA_TITLE);
                String url = getIntent().getStringExtra(EXTRA_PARAM);
                // isNetworkUrl is true only for http and https strings, so a null or other URL
                // leaves the page blank.
                if (URLUtil.isNetworkUrl(url)) {
                    webView.loadUrl(url);
                }
                break;
            default:
                break;
        }

        // The home button is enabled so onOptionsItemSelected receives android.R.id.home.
        getActionBar().setTitle(title);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
}

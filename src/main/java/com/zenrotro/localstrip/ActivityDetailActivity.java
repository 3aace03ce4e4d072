/*
 * Shows one event activity's detail page in a WebView and lets the user sign up for it, collect
 * (bookmark) it, or share it to the WeChat timeline. The activity id comes from the launching
 * intent in onCreate, or from a tapped push notification in onResume. Either way, openWebView
 * loads the page, getActivityDetail fetches the title, description, member restriction, state and
 * picture, and checkCollect reads whether the activity is already collected. Each server call
 * wraps a signed request in RequestDataParam, serializes it with Gson limited to @Expose fields,
 * posts it as the "data" form field, and parses the reply with a plain Gson. The async callbacks
 * fill shared fields such as onlyMemberFree, isCheck and activityPicByteArray, which the sign-up,
 * collect and share click handlers read later.
 */
package com.zenrotro.localstrip;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zenrotro.api.RequestActivityList;
import com.zenrotro.api.RequestCheckCollect;
import com.zenrotro.api.RequestDataParam;
import com.zenrotro.api.RequestGetUserInfo;
import com.zenrotro.api.RequestOptionCollect;
import com.zenrotro.api.ResponseActivityList;
import com.zenrotro.api.ResponseDataParam;
import com.zenrotro.api.ResponseGetUserInfo;
import com.zenrotro.util.AsyncImageLoader;
import com.zenrotro.util.CommonApiHandler;
import com.zenrotro.util.CustomProgressDialog;
import com.zenrotro.util.LocalStore;
import com.zenrotro.util.Tools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.Map;

@SuppressLint("SetJavaScriptEnabled")
public class ActivityDetailActivity extends CommonActivity {

	/**
	 * Registered with the WeChat API before every share; if registration fails the share is
	 * abandoned.
	 */
	private static String appId = "YOUR_WECHAT_APP_ID";
	
	/**
	 * The activity id string is appended directly to this prefix to form the page URL; the share
	 * URL below is built the same way.
	 */
	private static String ActivityURL = "http://app.example/api/detail/activityDetail/activity_id/";
	private static String ShareActivityURL = "http://app.example/api/detail/activityShareDetail/activity_id/";
	private String activityId;
	private String activityTitle;
	private String activityDetail;
	/**
	 * The is_member_only value of the first returned activity. It stays null until the detail call
	 * succeeds, and while null sign-up is not restricted.
	 */
	private String onlyMemberFree;
	/**
	 * Card codes computed on each sign-up click: "0" no card, "1" VIP card only, "2" scard only,
	 * "3" both.
	 */
	private String memberType;
	/**
	 * post_param and reqDataParam are overwritten by each request builder, so they only hold the
	 * most recent request.
	 */
	RequestParams post_param;
	RequestDataParam reqDataParam;
	private String sessionKey;
	/**
	 * True when the server reports the activity as collected. It picks the cancel or add URL and
	 * flips only after a "0000" reply.
	 */
	private Boolean isCheck = false;
	/**
	 * Reused by every getActivityDetail call, which overwrites its id and sign each time.
	 */
	RequestActivityList reqActivityList = new RequestActivityList();
	/**
	 * Gates the share button; set only after the picture downloads into a non-null bitmap.
	 */
	private boolean isActivityPicLoaded = false;
	private byte[] activityPicByteArray;
	private WebView mWebView;
	CustomProgressDialog progressDialog;
	
	private Button btnSignupNone;
	private Button btnSignup;
	private String type;
	
	@Override
	protected void onResume() {
		// Returns a result only when the screen was opened by tapping an XG push; otherwise it is
		// null and the page loaded in onCreate stays.
		XGPushClickedResult click =XGPushManager.onActivityStarted(this);
		if(click!=null){
			Type xgMap = new TypeToken<Map<String,String>>(){}.getType();  
			Gson gson=new Gson();
			// The push custom content is parsed as a flat string map, and it must carry an
			// activity_id key.
			Map<String,String> xgCustomContent = gson.fromJson(click.getCustomContent(), xgMap);
			activityId = xgCustomContent.get("activity_id").toString();
			openWebView(activityId);
			// the named activity's own title, picture, member flag, state and collect
			isActivityPicLoaded = false;
			getActivityDetail();
			checkCollect();
		}
		
		// The buttons are looked up on every resume. getActivityDetail's callback toggles their
		// visibility, so it relies on these fields being set before its response arrives.
		btnSignupNone = (Button) this.findViewById(R.id.signup_2);
		btnSignup = (Button) this.findViewById(R.id.signup);
		btnSignup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LocalStore ls = new LocalStore();
				ls.setActivity(ActivityDetailActivity.this);
				
				RequestGetUserInfo reqUserInfo = new RequestGetUserInfo();
				// A stored "none" marks a logged-out user, who goes to the bad-session handling
				// instead of a user-info request.
				if(ls.getStringInfo("sessionkey").equals("none")) {
	            	CommonApiHandler.apiBadSessionKey(ActivityDetailActivity.this);
	            } else {
	            	reqUserInfo.setSessionkey(ls.getStringInfo("sessionkey"));
	    			reqUserInfo.setSign();

	    			RequestDataParam reqDataParam = new RequestDataParam();
	    			reqDataParam.setParam(reqUserInfo);
	    			reqDataParam.setRequest_id(getApplicationContext());

	    			GsonBuilder builder= new GsonBuilder().excludeFieldsWithoutExposeAnnotation();
	    			Gson gson = builder.create();
	    			
	    			RequestParams post_param = new RequestParams();
	    			post_param.put("data", gson.toJson(reqDataParam));
	    			
	    			AsyncHttpClient client = new AsyncHttpClient();
	    			client.post(reqUserInfo.getRequestUrl(), post_param, new AsyncHttpResponseHandler() {
	    				
	    				@Override
	    				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
	    					GsonBuilder builder= new GsonBuilder();
	    					Gson gson = builder.create();
	    					String res = new String(responseBody);
	    					Log.e("gson", res);
	    					@SuppressWarnings("rawtypes")
	    					ResponseGetUserInfo my_api = new ResponseGetUserInfo();
	    					my_api = gson.fromJson(res, ResponseGetUserInfo.class);
	    					// Code "8888" is handled as an expired session.
	    					if("8888".equals(my_api.getCode())) {
	    						CommonApiHandler.apiBadSessionKey(ActivityDetailActivity.this);
	    					} else {
	    						LocalStore ls = new LocalStore();
	    						ls.setActivity(ActivityDetailActivity.this);
	    						memberType = "0";
	    						//check vip card
	    						if(!my_api.getData().getVipcard_id().equals("0") && my_api.getData().getVipcard_id().length() == 12) {
	    							Log.i("card", "card" + my_api.getData().getVipcard_id());
	    							ls.setInfo("vip_card_id", my_api.getData().getVipcard_id());
	    							memberType = "1";
	    						}
	    						if(!my_api.getData().getScard_id().equals("0") && my_api.getData().getScard_id().length() == 12) {
	    							if(memberType.equals("1")) {
	    								memberType = "3";
	    							} else {
	    								memberType = "2";
	    							}
	    							ls.setInfo("scard_card_id", my_api.getData().getScard_id());
	    						}
	    						// "1" needs a VIP card (1 or 3), "2" needs an scard (2 or 3), and
	    						// "3" needs either card. For example, memberType "1" with
	    						// onlyMemberFree "2" is refused. Any other value allows everyone.
	    						if(onlyMemberFree != null) {
	    							if(onlyMemberFree.equals("1") && ( memberType.equals("2") || memberType.equals("0"))) {
	    								
	    								Toast.makeText(ActivityDetailActivity.this, "此为会员专属活动，您不能参与", Toast.LENGTH_SHORT).show();
	    								return;
	    							} else if(onlyMemberFree.equals("2") && ( memberType.equals("1")  || memberType.equals("0"))) {		
	    								Toast.makeText(ActivityDetailActivity.this, "此为会员专属活动，您不能参与", Toast.LENGTH_SHORT).show();
	    								return;
	    							} else if(onlyMemberFree.equals("3") && (memberType.equals("0"))) {
	    								Toast.makeText(ActivityDetailActivity.this, "此为会员专属活动，您不能参与", Toast.LENGTH_SHORT).show();
	    								return;
	    							}
	    						}
	    						// Passing the check opens the sign-up screen for the current
	    						// activity id.
	    						Intent theIntent = new Intent(ActivityDetailActivity.this, SignupAcitivity.class);
	    						Bundle theBundle = new Bundle();
	    						theBundle.putString("activity_id", activityId);
	    						theIntent.putExtras(theBundle);
	    						startActivity(theIntent);
	    					}
	    					
	    				}
	    				
	    				@Override
	    				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
	    					CommonApiHandler.httpBadNetwork(ActivityDetailActivity.this);
	    				}
	    				
	    			});
	            }
			}
		});
		// The superclass resume runs after the push check and listener setup.
		super.onResume();
	}

	/**
	 * Configures the shared WebView on each call, so a push-driven reload replaces the clients and
	 * interface set earlier.
	 */
	private void openWebView(String activityId) {
		this.mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setVerticalScrollBarEnabled(false);
		
		WebSettings mWebSettings = mWebView.getSettings();
		mWebSettings.setJavaScriptEnabled(true);

		// Exposes this object to page script as "detail", so the page can call
		// detail.callJavaMethod(). Only methods annotated with @JavascriptInterface are visible to
		// script.
		mWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void callJavaMethod() {
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:4000000000"));
                // 使用Intent.ACTION_DIAL则不会直接拨号
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }, "detail");
		
		final ProgressBar bar = (ProgressBar) findViewById(R.id.myProgressBar);      
		mWebView.setWebChromeClient(new WebChromeClient() {   
            @Override  
            public void onProgressChanged(WebView view, int newProgress) {   
	               // At 100 the bar hides and the dialog shown in onCreate is dismissed. Below 100
	               // the bar is shown again if a later navigation started after it was hidden.
	               if (newProgress == 100) {   
	                  bar.setVisibility(View.GONE);  
	                  progressDialog.dismiss();
	               } else {   
	                   if (View.GONE == bar.getVisibility()) {   
	                      bar.setVisibility(View.VISIBLE);   
	                   }   
	                   bar.setProgress(newProgress);   
	               }   
               super.onProgressChanged(view, newProgress);   
          }   
         });  
		mWebView.loadUrl(ActivityURL + activityId);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_detail);
		
		//common back
		super.commonBack();

		// Stays on screen until the WebView reports 100% progress.
		progressDialog = CustomProgressDialog.createDialog(this);
		progressDialog.show();
		
		//get session key
		LocalStore ls = new LocalStore();
		ls.setActivity(this);
		// When the user is logged out, sessionKey stays null. The collect click and checkCollect
		// both test for null or empty.
		if(!"none".equals(ls.getStringInfo("sessionkey"))) {
			sessionKey = ls.getStringInfo("sessionkey");
		}
		
		Intent theIntent = getIntent();
		Bundle theBundle = theIntent.getExtras();
		theBundle.get("type");
		// Without an activity_id nothing loads here, though a push click handled in onResume can
		// still supply one.
		if(theBundle.get("activity_id") != null) {
			activityId = theBundle.get("activity_id").toString();
			//webView
			openWebView(activityId);
			getActivityDetail();
			checkCollect();
		}
		
		LinearLayout add_collect = (LinearLayout) findViewById(R.id.add_collect);
		add_collect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//check if login
				if(sessionKey == null || sessionKey.equals("")) {
					Toast.makeText(ActivityDetailActivity.this, "请先登录后，再试", Toast.LENGTH_SHORT).show();
				} else {
					RequestOptionCollect reqOpCollect = new RequestOptionCollect();
					reqOpCollect.setActivity_id(activityId);
					reqOpCollect.setSessionkey(sessionKey);
					reqOpCollect.setSign();

					reqDataParam = new RequestDataParam();
					reqDataParam.setParam(reqOpCollect);
					reqDataParam.setRequest_id(getApplicationContext());

					GsonBuilder builder= new GsonBuilder().excludeFieldsWithoutExposeAnnotation();
					Gson gson = builder.create();
					post_param = new RequestParams();
					post_param.put("data", gson.toJson(reqDataParam));

					String reqUrl;
					// The current isCheck value decides whether this click cancels or adds the
					// collect.
					if(isCheck) {
						//取消收藏
						reqUrl = reqOpCollect.getCancelUrl();
					} else {
						//收藏
						reqUrl = reqOpCollect.getRequestUrl();
					}
					Log.i("request_url_chek", reqUrl);
					AsyncHttpClient client = new AsyncHttpClient();       
					client.post(reqUrl, post_param, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							GsonBuilder builder= new GsonBuilder();
							Gson gson = builder.create();
							String res = new String(responseBody);
							Log.i("gson check", res);
							@SuppressWarnings("rawtypes")
							ResponseDataParam my_api = new ResponseDataParam();
							my_api = gson.fromJson(res, ResponseDataParam.class);
							ToggleButton isCollect = (ToggleButton) findViewById(R.id.isCollect);
							String state = "0000";
							// Only "0000" counts as success. It flips isCheck and swaps the button
							// background; the ToggleButton's own checked state is not used.
							if(state.equals(my_api.getCode().toString())) {
								if(isCheck) {
									isCheck = false;
									Toast.makeText(ActivityDetailActivity.this, "取消成功", Toast.LENGTH_SHORT).show();
									isCollect.setBackgroundResource(R.drawable.baoming_shoucang);
								} else { 
									isCheck = true;
									Toast.makeText(ActivityDetailActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
									isCollect.setBackgroundResource(R.drawable.baoming_shoucanghou);
								}
							} else {
								Toast.makeText(ActivityDetailActivity.this, "操作失败，请重试", Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							CommonApiHandler.httpBadNetwork(ActivityDetailActivity.this);
						}

					});
				}
			}
		});

		LinearLayout add_share = (LinearLayout) findViewById(R.id.share);
		add_share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Until the picture has loaded, tapping share does nothing, because the WeChat
				// thumbnail needs activityPicByteArray.
				if(isActivityPicLoaded) {
					//share
					IWXAPI payApi = WXAPIFactory.createWXAPI(ActivityDetailActivity.this, null);
					if (null != payApi) {
					    // 将该app注册到微信
					    Boolean regRes = payApi.registerApp(appId);
					    if(!regRes) {
					    	Log.e("share", "reg app faild");
					    	return;
					    }
					}
					//分享链接
					WXWebpageObject webPage = new WXWebpageObject();
					webPage.webpageUrl = ShareActivityURL + activityId;
					
					WXMediaMessage wxMsg = new WXMediaMessage(webPage);
					wxMsg.thumbData = activityPicByteArray;
					wxMsg.title = activityTitle;
					wxMsg.description = activityDetail;
					SendMessageToWX.Req theReq =  new SendMessageToWX.Req();
					theReq.transaction = buildTransaction("share_timeline");
					theReq.message = wxMsg;
					// Posts to the WeChat timeline rather than to a chat.
					theReq.scene = SendMessageToWX.Req.WXSceneTimeline;
					
					Log.e("share", String.valueOf(payApi.sendReq(theReq)));
				}
			}
		});
	}
	
	/**
	 * Makes a request tag unique per share by joining the id, '@', the type and the current
	 * millis. For id "7", "share_timeline" and 1000 ms it returns "7@share_timeline1000".
	 */
	private String buildTransaction(String type) {
    	return (  activityId + '@' + type + System.currentTimeMillis() );
    }
	
	/**
	 * Only the activity id and sign are set on the shared request; no session key is sent.
	 */
	private void getActivityDetail() {
		
		reqActivityList.setActivity_id(activityId);
		reqActivityList.setSign();
		
		reqDataParam = new RequestDataParam();
		reqDataParam.setParam(reqActivityList);
		reqDataParam.setRequest_id(getApplicationContext());
		
		GsonBuilder builder= new GsonBuilder().excludeFieldsWithoutExposeAnnotation();
		Gson gson = builder.create();
		Log.i("Gson", gson.toJson(reqDataParam));
		post_param = new RequestParams();
		post_param.put("data", gson.toJson(reqDataParam));
		Log.i("request_url", reqActivityList.getRequestUrl());
		AsyncHttpClient client = new AsyncHttpClient();
		
		client.post(reqActivityList.getRequestUrl(), post_param, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				GsonBuilder builder= new GsonBuilder();
				Gson gson = builder.create();
				String res = new String(responseBody);
				Log.i("gson11", res);
				@SuppressWarnings("rawtypes")
				ResponseActivityList retActivityList = new ResponseActivityList();
				retActivityList = gson.fromJson(res, ResponseActivityList.class);
				// Only the first list entry is used. A null or empty list leaves the earlier
				// title, restriction and button visibility unchanged.
				if(retActivityList.getData().getActivity_list() != null && !retActivityList.getData().getActivity_list().isEmpty()) {
					activityTitle  = retActivityList.getData().getActivity_list().get(0).getActivity_name();
					activityDetail = retActivityList.getData().getActivity_list().get(0).getActivity_detail();
					onlyMemberFree = retActivityList.getData().getActivity_list().get(0).getIs_member_only();
					String state = retActivityList.getData().getActivity_list().get(0).getState();
					// State "3" swaps the active sign-up button for the alternate signup_2 button;
					// any other state shows the normal one.
					if(state.equals("3")) {
						btnSignup.setVisibility(View.GONE);
						btnSignupNone.setVisibility(View.VISIBLE);
					} else {
						btnSignup.setVisibility(View.VISIBLE);
						btnSignupNone.setVisibility(View.GONE);
					}
					
				}
				
				// The loader caches downloaded images as files under the app cache directory.
				AsyncImageLoader loader = new AsyncImageLoader(getApplicationContext());
				loader.setCache2File(true);
				loader.setCachedDir(getCacheDir().getAbsolutePath());
				
				// The download starts only when there is a first entry with a non-null picture
				// URL.
				if(retActivityList.getData().getActivity_list() != null && !retActivityList.getData().getActivity_list().isEmpty()
						&& retActivityList.getData().getActivity_list().get(0).getActivity_pic() != null) {
				
					loader.downloadImage(retActivityList.getData().getActivity_list().get(0).getActivity_pic(), false, new AsyncImageLoader.ImageCallback(){
						public void onImageLoaded(Bitmap bitmap, String imageUrl){
							if (bitmap != null) {
								// The bitmap is compressed to bytes with
								// Tools.compressBitmap(bitmap, 31) for the share thumbnail, and
								// only then is sharing enabled.
								activityPicByteArray = Tools.compressBitmap(bitmap, 31);
								isActivityPicLoaded = true;
							}
						}
					});
				}
						
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				CommonApiHandler.httpBadNetwork(ActivityDetailActivity.this);
			}
	
		});
	}
	
	/**
	 * When logged out this sends nothing, so isCheck keeps its current value and the button keeps
	 * its layout background.
	 */
	private void checkCollect() {
		if(sessionKey != null && !sessionKey.equals("")) {
			RequestCheckCollect reqCheck = new RequestCheckCollect();
			reqCheck.setActivity_id(activityId);
			reqCheck.setSessionkey(sessionKey);
			reqCheck.setSign();

			reqDataParam = new RequestDataParam();
			reqDataParam.setParam(reqCheck);
			reqDataParam.setRequest_id(getApplicationContext());

			GsonBuilder builder= new GsonBuilder().excludeFieldsWithoutExposeAnnotation();
			Gson gson = builder.create();
			post_param = new RequestParams();
			post_param.put("data", gson.toJson(reqDataParam));

			Log.i("request_url_chek", reqCheck.getRequestUrl());
			AsyncHttpClient client = new AsyncHttpClient();       
			client.post(reqCheck.getRequestUrl(), post_param, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					GsonBuilder builder= new GsonBuilder();
					Gson gson = builder.create();
					String res = new String(responseBody);
					Log.i("gson check", res);
					@SuppressWarnings("rawtypes")
					ResponseDataParam my_api = new ResponseDataParam();
					my_api = gson.fromJson(res, ResponseDataParam.class);
					ToggleButton isCollect = (ToggleButton) findViewById(R.id.isCollect);
					String state = "0000";
					// Here "0000" means the activity is already collected, and any other code is
					// treated as not collected.
					if(state.equals(my_api.getCode().toString())) {
						isCheck = true;
						isCollect.setBackgroundResource(R.drawable.baoming_shoucanghou);
					} else {
						isCheck = false;
						isCollect.setBackgroundResource(R.drawable.baoming_shoucang);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					CommonApiHandler.httpBadNetwork(ActivityDetailActivity.this);
				}

			});
		}
	}
	
	/**
	 * Loading each requested URL in the same view and returning true keeps every link inside this
	 * WebView instead of handing it to another app.
	 */
	class MyWebViewClient extends WebViewClient{ 
		
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
        }
    }
	
}

/*
 * Hosts the main screen as a TabHost whose tabs are switched by a radio group, and keeps the
 * message button's new-message icon up to date. onCreate builds one tab per class in
 * Constant.ConValue.mTabClassArray and checks the starting radio button; that button's listener
 * then selects the tab by tag. A receiver registered for the action
 * com.zenrotro.localstrip.MainActivity.MSG sets the red-dot flags and the icon. onResume checks
 * the third radio button when the screen was opened by tapping a push notification. The red-dot
 * and push flags are public static fields.
 */
package com.zenrotro.localstrip;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends TabActivity {

	private RadioGroup m_radioGroup;

	/**
	 * True while the message button shows the new-message icon, and while it is true the other
	 * buttons leave that icon alone. Checking RadioButton1 clears it.
	 */
	private boolean isMsgReddot = false;

	private TabHost m_tabHost;

	private RadioButton msgBtn;

	/**
	 * Set in onResume from the push notification's tabIndex key, or "0" when that key is absent.
	 */
	public static String tabIndex = "";

	/**
	 * Set true in onResume when the screen is opened from a push notification; nothing in this
	 * class resets it.
	 */
	public static Boolean isXige = false;

	/**
	 * Set when a broadcast carries msg_type TypeSystemMessage; like isNoticeMsgReddot below, it is
	 * never cleared in this class.
	 */
	public static boolean isSystemMsgReddot = false;

	public static boolean isNoticeMsgReddot = false;

	/**
	 * These are the msg_type values that the receiver compares against.
	 */
	static final String TypeSystemMessage = "1";

	static final String TypeNoticeMessage = "2";

	private MsgReceiver redDotReceiver;

	@Override
	protected void onDestroy() {
		Log.i("main", "main activity ondestroy");

		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(redDotReceiver);
		super.onDestroy();

	}

	@Override
	protected void onStop() {
		Log.i("main", "main activity onstop");

		super.onStop();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("main", "main activity onCreate");
		setContentView(R.layout.activity_main);
		msgBtn=(RadioButton) findViewById(R.id.RadioButton1); 
		Bundle bundle = this.getIntent().getBundleExtra("bundle");
		if (bundle != null) {
			// With a bundle, init opens its tabIndex, the first tab when it has none. Without a
			// bundle, the first tab is selected.
			int tab = bundle.getInt("tabIndex");

			if (tab >= 0) {
				init(tab);
			}
		} else {
			init(0);
		}

		// Registered after init, so m_tabHost, which onReceive reads, is already set.
		redDotReceiver = new MsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zenrotro.localstrip.MainActivity.MSG");
		registerReceiver(redDotReceiver, intentFilter);

	}

	public class MsgReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("XG", "on Receive");
			Bundle theBundle = intent.getExtras();
			// Any non-null msg_type, known or not, switches on the new-message icon; only the
			// values 1 and 2 set the static flags.
			if (theBundle.getString("msg_type") != null) {
				// system message
				if (theBundle.getString("msg_type").equals(TypeSystemMessage)) {

					isSystemMsgReddot = true;
					// notice message
				} else if (theBundle.getString("msg_type").equals(
						TypeNoticeMessage)) {

					isNoticeMsgReddot = true;
				}
				Log.i("XG", "isNoticeMsgReddot"
						+ String.valueOf(isNoticeMsgReddot));
				Log.i("XG", "isSystemMsgReddot"
						+ String.valueOf(isSystemMsgReddot));

				Resources res = m_tabHost.getResources();
				Drawable theImage = res.getDrawable(R.drawable.shouye_xiaoxi_new);
					msgBtn
							.setCompoundDrawablesWithIntrinsicBounds(null,
									theImage, null, null);

				isMsgReddot = true;

			}
		}

	}

	/**
	 * index is a child position in m_radioGroup, not a tab index. Checking that button fires the
	 * listener set in init, which picks the tab. Toggling a button that is already checked changes
	 * nothing.
	 */
	public void changeTab(int index) {
		((RadioButton) m_radioGroup.getChildAt(index)).toggle();
	}

	// init function
	private void init(int tabIndex) {

		m_tabHost = this.getTabHost();

		// 为TabHost添加标签
		int count = Constant.ConValue.mTabClassArray.length;

		// Each tab is tagged and labelled with mTextviewArray[i] and runs mTabClassArray[i] as its
		// content.
		for (int i = 0; i < count; i++) {
			TabHost.TabSpec tabSpec = m_tabHost.newTabSpec(Constant.ConValue.mTextviewArray[i])
					.setIndicator(Constant.ConValue.mTextviewArray[i])
					.setContent(getTabItemIntent(i));
			m_tabHost.addTab(tabSpec);
		}

		m_radioGroup = (RadioGroup) findViewById(R.id.main_radiogroup);
		m_radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						Resources res = m_tabHost.getResources();
						Drawable notClickedImage = res.getDrawable(R.drawable.shouye_xiaoxi);
						Drawable ClickedImage = res.getDrawable(R.drawable.shouye_xiaoxiok);
						
						// Buttons map to tab tags out of order: RadioButton0 opens [0],
						// RadioButton1 opens [1], RadioButton2 opens [2] and RadioButtonFree opens
						// [3].
						switch (checkedId) {
						case R.id.RadioButton0:
						
                            if(isMsgReddot==false){
                            	msgBtn
								.setCompoundDrawablesWithIntrinsicBounds(
										null, notClickedImage, null, null);
                            }
						
							
							m_tabHost
									.setCurrentTabByTag(Constant.ConValue.mTextviewArray[0]);
							break;
						case R.id.RadioButtonFree:
							if(isMsgReddot==false){
							msgBtn
							.setCompoundDrawablesWithIntrinsicBounds(
									null, notClickedImage, null, null);
							}
							
							m_tabHost
									.setCurrentTabByTag(Constant.ConValue.mTextviewArray[3]);
							break;
						// Choosing the message tab shows the selected icon and clears isMsgReddot,
						// so the other buttons may reset the icon afterwards.
						case R.id.RadioButton1:
							msgBtn
							.setCompoundDrawablesWithIntrinsicBounds(
									null, ClickedImage, null, null);
							m_tabHost
									.setCurrentTabByTag(Constant.ConValue.mTextviewArray[1]);
							isMsgReddot=false;
							break;
						case R.id.RadioButton2:
							
						   if(isMsgReddot==false){
							msgBtn
							.setCompoundDrawablesWithIntrinsicBounds(
									null, notClickedImage, null, null);
						   }
						    	
							m_tabHost
									.setCurrentTabByTag(Constant.ConValue.mTextviewArray[2]);
							break;
						default:
							break;
						}
					}
				});
		// 选中指定的标签
		((RadioButton) m_radioGroup.getChildAt(tabIndex)).toggle();
		
		
	}

	// Get the intent corresponding to the Tab
	private Intent getTabItemIntent(int index) {
		// Opens the activity class at index as the tab's content.
		Intent intent = new Intent(this, Constant.ConValue.mTabClassArray[index]);
		return intent;
	}

	@Override
	protected void onResume() {
		// 在onActivityStarted时先获取Intent，里面包含前一个Activity传入的内容
		XGPushClickedResult click = XGPushManager.onActivityStarted(this);

		if (click != null) {
			// 判断click的值是否为空，若不为空，则点击了信鸽推送的通知消息
			Type xgMap = new TypeToken<Map<String, String>>() {
			}.getType();
			Gson gson = new Gson();
			Map<String, String> xgMsgMap = gson.fromJson(
					click.getCustomContent(), xgMap);
			// Empty content reads as no keys.
			if (xgMsgMap == null) {
				xgMsgMap = new HashMap<String, String>();
			}

			// This is the index of a child in m_radioGroup to check, not a TabHost tab index.
			String mainIndex = "2";
			// Kept in a static field for other screens to read once the tab is shown; without one
			// the messages open on their first tab.
			tabIndex = xgMsgMap.containsKey("tabIndex") ? xgMsgMap.get("tabIndex") : "0";
			// 消息内容在 custom_content 里面
			isXige = true;
			// onCreate has added the tabs already: only the tab changes.
			changeTab(Integer.parseInt(mainIndex));
		}

		super.onResume();
	}

}

/*
 * Hosts the message tabs. init adds one tab per class in the constant arrays, each tagged and
 * labelled with the matching text, and a radio group switches between them. Selecting a button
 * moves the green background onto it and clears that tab's static red-dot flag in MainActivity.
 * onResume reads those flags to paint dot backgrounds and, when MainActivity.isXige is set,
 * selects the tab named by MainActivity.tabIndex.
 */
package com.zenrotro.localstrip;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

public class MessageMainActivity extends TabActivity{		
	private TabHost m_tabHost;    	
	private RadioGroup m_radioGroup;
	private RadioButton systemMsgBtn;
	private RadioButton noticeMsgBtn;
	private Drawable greenOnly;
	private Drawable greenAndDot;
	private Drawable dotOnly;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_main);
		systemMsgBtn = (RadioButton) findViewById(R.id.RadioButton0);
		noticeMsgBtn = (RadioButton) findViewById(R.id.RadioButton1);
		Resources res = getResources();
		greenOnly = res.getDrawable(R.drawable.xitong_beijing);
		greenAndDot = res.getDrawable(R.drawable.xitong_new_green);
		dotOnly = res.getDrawable(R.drawable.xitong_new);
		
        init(0);		       		
	}
	
	private void init(int tabIndex) {
		m_tabHost = getTabHost();
		// msgTextviewArray needs at least as many entries as msgTabClassArray, since entry i is
		// both the tag and the indicator of tab i.
		for (int i = 0, count = Constant.ConValue.msgTabClassArray.length; i < count; ++i) {			
			TabHost.TabSpec tabSpec = m_tabHost.newTabSpec(Constant.ConValue.msgTextviewArray[i]).setIndicator(
					Constant.ConValue.msgTextviewArray[i]).setContent(getTabItemIntent(i));
			m_tabHost.addTab(tabSpec);			
		}		
		
		m_radioGroup = (RadioGroup)findViewById(R.id.message_main_radiogroup);
		// The listener is set before the toggle below, so that first check runs it and selects tab
		// 0 with its background.
		m_radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId) {
					case R.id.RadioButton0:											
						systemMsgBtn.setBackground(greenOnly);
						noticeMsgBtn.setBackground(null);
						// Clearing the flag here stops onResume from drawing the dot again for a
						// tab already opened.
						if (MainActivity.isSystemMsgReddot) {
							MainActivity.isSystemMsgReddot = false;
						}
						m_tabHost.setCurrentTabByTag(Constant.ConValue.msgTextviewArray[0]);
						break;
					case R.id.RadioButton1:						
						systemMsgBtn.setBackground(null);
						noticeMsgBtn.setBackground(greenOnly);
						if (MainActivity.isNoticeMsgReddot) {
							MainActivity.isNoticeMsgReddot = false;
						}
						m_tabHost.setCurrentTabByTag(Constant.ConValue.msgTextviewArray[1]);						
						break;					
				} 
			} 
		}); 
		((RadioButton)m_radioGroup.getChildAt(tabIndex)).toggle();		
	}
	
	private Intent getTabItemIntent(int index){		
	       Intent intent = new Intent(this, Constant.ConValue.msgTabClassArray[index]);		       
	       return intent;							
	}					
	
	@Override
	protected void onResume() {
		if (MainActivity.isXige) {
			// Opens the tab that the push named; onCreate added the tabs. tabIndex must parse as an
			// integer naming a radio button child, or this throws.
			((RadioButton) m_radioGroup.getChildAt(Integer.parseInt(MainActivity.tabIndex))).toggle();
		}
		// The system flag wins: with both flags set, only the system button gets a dot and the
		// notice button keeps its background.
		if (MainActivity.isSystemMsgReddot) {
			systemMsgBtn.setBackground(greenAndDot);
		} else if (MainActivity.isNoticeMsgReddot) {
			systemMsgBtn.setBackground(greenOnly);
			noticeMsgBtn.setBackground(dotOnly);
		}
		super.onResume();
	}
}

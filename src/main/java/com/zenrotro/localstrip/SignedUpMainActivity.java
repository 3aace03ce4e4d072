/*
 * Hosts one tab per activity class in Constant.ConValue.hTabClassArray and switches between them
 * with a radio group. onCreate first wires the back area, then init builds the tabs, each tagged
 * and labelled with the matching hTextviewArray entry. The radio listener is attached before the
 * starting button is toggled, so checking that button also selects its tab. The starting index
 * comes from the "tab_index" extra.
 */
package com.zenrotro.localstrip;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;


public class SignedUpMainActivity extends TabActivity {
	
	private TabHost m_tabHost;
    // 3个RadioButton
    private RadioGroup m_radioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signed_up_main); 
        
        commonBack();
        
		
        Intent theIntent = getIntent();
		Bundle theBundle = theIntent.getExtras();
		
		if(theBundle != null){
			
			// Bundle.getInt returns 0 when "tab_index" is absent, so a bundle without it also
			// opens the first tab. The index must be a valid child position in the radio group.
			init(theBundle.getInt("tab_index"));
		}else{
			init(0);
		}
    }

    /**
     * 初始化Tab
     */
    private void init(int tabIndex) {
        m_tabHost = getTabHost();

        // 通过循环将Tab按钮添加进该Tabhost中
        int count = Constant.ConValue.hTabClassArray.length;
        // The count comes from the class array but also indexes hTextviewArray, so the label array
        // needs at least as many entries. Tags double as labels and must be distinct for
        // setCurrentTabByTag.
        for (int i = 0; i < count; i++) {
            TabHost.TabSpec tabSpec = m_tabHost.newTabSpec(Constant.ConValue.hTextviewArray[i]).setIndicator(Constant.ConValue.hTextviewArray[i]).setContent(getTabItemIntent(i));
            m_tabHost.addTab(tabSpec);
        }

        // 获取布局中的RadioGroup
        m_radioGroup = (RadioGroup) findViewById(R.id.signed_up_main_radiogroup);
        
        // 设置选中监听事件
        m_radioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Only RadioButton0 to RadioButton2 are mapped, to the first three tags.
                        // Any other id leaves the current tab unchanged.
                        switch (checkedId) {
                        case R.id.RadioButton0:
                        	m_tabHost.setCurrentTabByTag(Constant.ConValue.hTextviewArray[0]);
                            break;
                        case R.id.RadioButton1:
                        	m_tabHost.setCurrentTabByTag(Constant.ConValue.hTextviewArray[1]);
                            break;
                        case R.id.RadioButton2:
                        	m_tabHost.setCurrentTabByTag(Constant.ConValue.hTextviewArray[2]);
                            break;
                        default:
                            break;
                        }
                    }
                });
        
        ((RadioButton)m_radioGroup.getChildAt(tabIndex)).toggle();
    }

    /**
     * 通过index返回TabItem的Intent
     */
    private Intent getTabItemIntent(int index) {
        // Each tab's content is an Intent for the class at the same index, which the TabHost
        // starts inside that tab.
        Intent intent = new Intent(this,
                Constant.ConValue.hTabClassArray[index]);
        return intent;
    }
    
    /**
     * 返回操作
     */
    private void commonBack() {
    	// The clickable back area runs the same path as the hardware BACK key by calling
    	// onBackPressed.
    	LinearLayout imgBack = (LinearLayout) findViewById(R.id.common_back);
    	imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 模拟返回键: what the BACK key does; an app may not send the key itself
				onBackPressed();
			}
		});
    }
}

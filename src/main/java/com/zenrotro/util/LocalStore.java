/*
 * Wraps the private shared-preferences file "appinfo" for string and boolean settings, and commits
 * each write synchronously. setActivity or setContext must be called first to load the
 * preferences, since every other method reads the field they set.
 */
package com.zenrotro.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class LocalStore {

	
	private SharedPreferences m_pf;
	private SharedPreferences.Editor m_editor;
	
	public static final String PREF_FILE_NAME = "PrefFile";
	public LocalStore setActivity(Activity the_activity){
		
		m_pf = the_activity.getApplicationContext()
			       .getSharedPreferences("appinfo",
			        Context.MODE_PRIVATE);
		return this;
			
		
	}
	
	
	public LocalStore setContext(Context ct){
		
		m_pf = ct.getSharedPreferences("appinfo",
		        Context.MODE_PRIVATE);
		return this;

	}
	//保存全局信息
	public void setInfo(String key,String value) {
		// An empty string is not stored and leaves any old value in place; a null value throws on
		// isEmpty.
		if (!value.isEmpty()){
		
			m_editor= m_pf.edit();
			m_editor.putString(key, value);
			m_editor.commit();
		}
	}

	public void delInfo(String key){
		m_editor= m_pf.edit();
		m_editor.remove(key);
		m_editor.commit();
	}

	public void clearAll(){
		m_editor= m_pf.edit();
		m_editor.clear();
		m_editor.commit();
	}
	
	//保存全局信息
		public void setInfo(String key,boolean value) {
			
			
				m_editor= m_pf.edit();
				m_editor.putBoolean(key, value);
				m_editor.commit();
			
		}
		       
		public String getStringInfo(String key) {
	     // A missing key reads as "none", not null.
	     return 	m_pf.getString(key, "none");
		}
		
		public boolean getBoolInfo(String key){
			
			// A missing key reads as false.
			return m_pf.getBoolean(key, false);
		}
		

}

/*
 * Holds, as static fields, the tab bar labels and the activity class arrays for the home screen,
 * the signed-up list and the message screen.
 */
package com.zenrotro.localstrip;

public class Constant {
	/**
	 * The arrays are public and not final, so any caller can change their contents or replace
	 * them.
	 */
	public final static class ConValue{
		// 首页导航标签 
		public static String[] mTextviewArray = new String[] { "活动","免费","消息","我"};
		public static Class[] mTabClassArray = new Class[] { HomeActivity.class,MessageMainActivity.class,MyInfoActivity.class,FreeActivity.class};
		
		// 已报名活动 标签
		public static String[] hTextviewArray = new String[] { "全部", "进行中", "已结束"};
		public static Class[] hTabClassArray = new Class[] { SignedUpAllActivity.class,SignedUpInActivity.class,SignedUpEndActivity.class};
		
		// 消息 标签
		public static String[] msgTextviewArray = new String[] { "全部", "进行中", "已结束"};
		public static Class[] msgTabClassArray = new Class[] { MessageSystemActivity.class,MessageNoticeActivity.class};
		
	}
}

/*
 * Shows and hides one floating image view over the given activity. createView builds a FloatView,
 * which fills in the shared layout params, makes a click on it open SpecialActivity, and adds it
 * to the window manager; removeView takes it off again. The isDisplay flag makes a repeated call
 * do nothing until the other method has run.
 */
package com.zenrotro.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.zenrotro.localstrip.SpecialActivity;

public class FloatManager{  
	
	private WindowManager windowManager;  
	
	//提供布局文件宽高，对齐方式，位置信息等
    private WindowManager.LayoutParams windowParams;  
    private FloatView floatView;  
    private boolean isDisplay;
    
    public Activity context;  
    
    public FloatManager(Activity context) {  
        windowParams = new WindowManager.LayoutParams();  
        floatView = null;
        isDisplay = false;
        
        this.context = context;  
        windowManager = (WindowManager) context.getSystemService(Activity.WINDOW_SERVICE);  
    }  
    
    public void createView(){
    	if(!isDisplay){
    		// A new view is built on each show, so the click listener and the layout params setup
    		// run again every time.
    		floatView = new FloatView(context,windowParams,windowManager);
    		floatView.setOnClickListener(new View.OnClickListener() {  
                @Override  
                public void onClick(View v) {  
                	Intent it = new Intent(context,SpecialActivity.class);
                	context.startActivity(it);
                }  
            });
    		
    		
    		windowManager.addView(floatView, windowParams);  
    		isDisplay = true;
    	}
    }
    
    public void removeView(){
    	if(isDisplay){
    		windowManager.removeView(floatView);
    		isDisplay = false;
    	}
    }
}

/*
 * An image view that, while it is being built, fills in the window layout params passed to it so
 * the caller can add it as a floating window: a non-focusable, non-modal, full-screen overlay
 * sized to its image and placed at the bottom right.
 */
package com.zenrotro.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;

import com.zenrotro.localstrip.R;

public class FloatView extends ImageView{
	
	//默认悬浮窗图标
	private int defaultResource = R.drawable.float_light;
	
	public FloatView(final Context context,WindowManager.LayoutParams windowManagerParams,WindowManager windowManager) {
		super(context);
		
        windowManagerParams.type = LayoutParams.LAST_APPLICATION_WINDOW;
        //显示方式
        windowManagerParams.format = PixelFormat.RGBA_8888;
        //不获取焦点，窗口外的触摸交给后面的窗口，全屏显示
        windowManagerParams.flags = windowManagerParams.flags | LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL  
                | LayoutParams.FLAG_FULLSCREEN;
        windowManagerParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;

        // With bottom-right gravity, x and y count from the right and bottom edges, so the view
        // sits 20 pixels in from the right and 230 pixels up from the bottom.
        windowManagerParams.x = 20;  
        windowManagerParams.y = 230;  
        windowManagerParams.width = LayoutParams.WRAP_CONTENT;
        windowManagerParams.height = LayoutParams.WRAP_CONTENT;
        
        setImageResource(defaultResource);
	}
	
}

/*
 * Web view that sends every key except back through XWalkView's normal dispatch; the constructors
 * only forward to the matching superclass constructors.
 */
package com.belrolia;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import org.xwalk.core.XWalkView;

/**
 * Arc walk view
 * <pre>override key event: the back key is not dispatched</pre>
 */
public class arcWalkView extends XWalkView {

	public arcWalkView(Context context) {
		super(context);
	}
	
	public arcWalkView(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		
	}
	
	public arcWalkView(Context context, Activity activity) {
		
		super(context, activity);
	
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		
	    // False reports back as unhandled to whoever dispatched it.
	    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
	    	return false;
	    
	    return super.dispatchKeyEvent(event);

	}

}

/*
 * Custom view acting as a two-state check box: the constructor loads two drawable bitmaps and
 * registers the view as its own touch listener, touches flip a shared boolean, and drawing picks
 * one bitmap by that boolean. setChecked and isChecked write and read the same flag, and both
 * touch handling and setChecked call invalidate so the next draw matches the state.
 */
package com.belrolia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

public class arcCheckBox extends View implements View.OnTouchListener
{
    private boolean mStatus;
    private Bitmap slipper_btn;
    private Bitmap bg_on;
    private Bitmap bg_off;
    
    public arcCheckBox(Context context){
		super(context);
		mStatus = false;
		// init must run before any draw, since onDraw dereferences both bitmaps.
		init();
	}

    public void init(){
        bg_on=BitmapFactory.decodeResource(this.getResources(),R.drawable.btn_check);
        bg_off=BitmapFactory.decodeResource(this.getResources(),R.drawable.btn_checked);
        
        setOnTouchListener(this);
    }

    // Each press toggles the checked state and consumes the event
    @Override
    public boolean onTouch(View v,MotionEvent event){
        switch(event.getAction()){
        case MotionEvent.ACTION_DOWN:
            // Only ACTION_DOWN toggles, so one tap (down, then up) flips the state once, not
            // twice.
            mStatus =! mStatus;
            break;
        }
        invalidate();
        // Returning true consumes the event, so the view keeps receiving the rest of the gesture.
        return true;
    }

    // Checked state draws bg_off (btn_checked), unchecked draws bg_on (btn_check), stretched to the view
    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        Paint paint=new Paint();

        int w=this.getWidth();
        int h=this.getHeight();
        if(mStatus)
        {
            Rect src=new Rect(0,0,bg_off.getWidth(),bg_off.getHeight());
            Rect dst=new Rect(0,0,w,h);
            canvas.drawBitmap(bg_off,src,dst,paint);
        }
        else
        {
            Rect src=new Rect(0,0,bg_on.getWidth(),bg_on.getHeight());
            Rect dst=new Rect(0,0,w,h);
            canvas.drawBitmap(bg_on,src,dst,paint);
        }
    }

    public void setChecked(boolean status)
    {
    	mStatus = status;
    	invalidate();
    }
    
    public boolean isChecked()
    {
    	return mStatus;
    }
}

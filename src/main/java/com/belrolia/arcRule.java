/*
 * Draws a background bitmap near the top of the screen. When the given text contains an sms=
 * parameter, it writes that value over the bitmap in blue, splitting long values onto two lines.
 * The drawing objects and text metrics live in static fields shared by all instances.
 */
package com.belrolia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsoluteLayout;

class arcRule extends View { 
 
    static AbsoluteLayout gLayout=null; 
    static Context gContext=null; 
    static Paint gPaint=null; 
    static Canvas gCanvas=null; 
    /**
     * gCx and gCy are recomputed on every draw as the average letter width and the line height for
     * gFont.
     */
    static int gFont=16; 
    static int gCx=20; 
    static int gCy=16; 
 
    String gBuffer=null; 
 
    /**
     * The constructor writes the static layout and context, so the newest instance's values are
     * used by every draw.
     */
    public arcRule(Context context,String _data,AbsoluteLayout _layout) { 
       super(context); 
       this.gBuffer=_data; 
       this.gLayout=_layout; 
       this.gContext=context; 
    } 
 
    @Override 
    protected void onDraw(Canvas canvas) { 
    	gCanvas=canvas; 
    	 gPaint=new Paint(Paint.ANTI_ALIAS_FLAG); 
    	  
    	 Typeface aFace=Typeface.create(Typeface.DEFAULT, Typeface.NORMAL); 
    	 gPaint.setTypeface(aFace); 
    	 gPaint.setTextSize(gFont); 
    	 Paint.FontMetrics aMetrics=gPaint.getFontMetrics(); 
    	 // Average width of one lowercase letter: the alphabet's measured width divided by 26.
    	 gCx=(int)gPaint.measureText("abcdefghijklmnopqrstuvwxyz")/26; 
    	 // ascent is negative, so this is its magnitude plus descent.
    	 gCy=0-(int)aMetrics.ascent+(int)aMetrics.descent; 
    	  
         Bitmap gBitmap  = BitmapFactory.decodeResource(gContext.getResources(), R.drawable.rule_bg);
         int iBmpw = gBitmap.getWidth(); 
         int iBmph = gBitmap.getHeight(); 
         
         DisplayMetrics dm = gContext.getResources().getDisplayMetrics();
         int iScreenw = dm.widthPixels; 
         int iScreenh = dm.heightPixels; 
         Rect sr = new Rect(0,0,iBmpw,iBmph); 
         // The bitmap is centered horizontally and always stretched between y 3 and 143, whatever
         // its height.
         Rect dt = new Rect((iScreenw-iBmpw)/2, 3,(iScreenw-iBmpw)/2+iBmpw,143); 
         gCanvas.drawBitmap(gBitmap, sr, dt,gPaint); 
 
         // "&sms=" is preferred over "?sms="; the message is the text after the five-character
         // key.
         int n=gBuffer.indexOf("&sms="); 
         if (n==-1) 
               n=gBuffer.indexOf("?sms="); 
         System.out.println("gBuffer: "+gBuffer); 
         if (n!=-1){ 
        	 gPaint.setARGB(255, 0, 0, 255); 
 
            String msg=gBuffer.substring(n+5); 
            int x=(iScreenw-iBmpw)/2+iBmpw/8; 
            int y=iBmph/3; 
            int len=msg.length(); 
            // Up to 13 characters fit on one line. A longer message shows its first 12 characters,
            // then the rest 24 px lower.
            if (len<=13) 
                gCanvas.drawText(msg,x, y, gPaint); 
            else 
            { 
               gCanvas.drawText(msg, 0,12,x, y, gPaint); 
               y+=2*12; 
               gCanvas.drawText(msg,12,len, x, y, gPaint); 
            }      
         } 
    } 
 }

/*
 * Bridges a native application to Android drawing and widgets through one custom View whose state
 * is entirely static. onDraw stores the frame's canvas in gCanvas, creates the shared gPaint on
 * first use, then either paints a splash or intermission screen itself or calls native appOnDraw,
 * which calls back into the public drawing methods here. Controls are added to the static
 * AbsoluteLayout gLayout, and each creation method returns the new child's index; later setters
 * and getters address the control by that index. User events become Messages on belrolia.gHandler
 * carrying the control id in what. Web pages push strings into gWebviewVal, which _GDIWebpage(int)
 * drains, and text crosses the native boundary as GB2312 byte arrays.
 */
package com.belrolia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.AbsoluteLayout.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.TimePicker;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkJavascriptResult;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

/**
 * Every field is static, so all instances share one canvas, paint, layout and cache, and each
 * constructor call overwrites them. The drawing helpers only work while gCanvas and gPaint have
 * been set by a prior onDraw.
 */
class arcMain extends View {
    /**
     * Native handle passed back to appOnDraw. It is set by the constructor and read on every
     * status-3 frame that has no intermission.
     */
    static long gApplication= 0;
    /**
     * Canvas of the most recent onDraw. A helper called before the first frame finds it null, and
     * one called between frames draws on the last canvas handed in.
     */
    static Canvas gCanvas= null;
    /**
     * Single-entry cache used by _gBitmap: the last non-resource bitmap decoded, together with the
     * path it came from in gBitname.
     */
    static Bitmap gBitmap= null;
    static String gBitname= null;
    /**
     * Bitmap decoded once for the first path containing "resource". Later resource paths return
     * this same bitmap even when they name a different file.
     */
    static Bitmap gResource= null;
    /**
     * Created lazily in onDraw and shared by every draw and measure call, so each helper leaves
     * its colour, style, width and text size behind for the next.
     */
    static Paint gPaint= null; 	

    /**
     * Current text size in pixels. SetFont sets it to gFontMap plus the requested size.
     */
    static int gFont= 16;
    /**
     * Fill colour for rectangles. The value -1 selects the outline-only branch in _gRectangle and
     * _gRoundRect.
     */
    static int gBrush= -1;
    static int gPenW= 1;
    static int gPenC= 0xFF000000;
    /**
     * Average character width and line height of the current font, in pixels. SetFont and the
     * first onDraw recompute them from gPaint metrics.
     */
    static int gCx= 20;
    static int gCy= 16;
    /**
     * Offset added to every font size the native side requests. For example, size 10 becomes a 16
     * px text size.
     */
    static int gFontMap= 6;
    /**
     * Distance from the top of a row to the text baseline. DrawText adds it plus 2 to each row's
     * y.
     */
    static int gAscent= 14;
    /**
     * Last _type passed to SetFont. The value 4 makes DrawText lay text along the outline of its
     * box instead of in rows.
     */
    static int gAngle= 0;

    /**
     * Parent of every control created here. The returned indices are positions in this layout, so
     * removing a child shifts the indices of all later children.
     */
    static AbsoluteLayout gLayout=null;
   static Context gContext= null;
    static String gBuffer= null;
    /**
     * Set by the pages' global() bridge call and written into gEnv[12] when the next inline page
     * is loaded.
     */
    static String gWebviewBuffer="";
    /**
     * Initial web view scale in percent. A value of 0 or less switches zoom support off instead.
     */
    static int gWebviewZoom=100;

    /**
     * FIFO queue of strings sent by pages. It is filled on the gHandler thread and drained one
     * entry at a time by _GDIWebpage(int).
     */
    static Queue<String> gWebviewVal;

    /**
     * Stores the native handle, layout and context in the statics and starts a fresh, empty web
     * message queue, dropping anything an earlier instance had queued.
     */
    public arcMain(Context context, long _app, AbsoluteLayout _layout) {
        super(context);
        gApplication= _app; 
        gLayout= _layout;
        gContext=context;
        gWebviewVal=new LinkedList<String>();
        this.setDrawingCacheEnabled(true);
    }

    public static native void appOnDraw(long _app);

    /**
     * Returns a decoded bitmap for a GB2312 path. Paths containing "resource" use the gResource
     * cache, a repeat of the last path uses gBitmap, and any other path replaces gBitmap. The
     * caller never owns the result.
     */
    public Bitmap _gBitmap(byte[] _file)
    {
        // A ".jpg" or similar name is swapped for a ".png" sibling when that file exists. For
        // example, "/d/a.jpg" becomes "/d/a.png". The last three characters are assumed to be the
        // extension.
        String fname= changeCharset(_file,"GB2312");
        String lowfname= fname.toLowerCase();
        String png= fname.substring(0,fname.length()-3);
        png= png+"png";
        File f=new File(png);
        if (f.exists()) 
        {
            fname=png;
            lowfname= fname.toLowerCase();
        }

        Bitmap aJpg= null;
        // Drawable lookup uses the file name without folder or its last four characters. For
        // example, "/x/img/bg.png" looks up "bg". An id of 0 means there is no such drawable.
        int id= gContext.getResources().getIdentifier(fname.substring(fname.lastIndexOf('/')+1,fname.length()-4),"drawable","com.belrolia");
        // The test is case-insensitive because lowfname is the lower-cased path. Any folder or
        // file whose name contains "resource" takes this branch.
        if (lowfname.indexOf("resource")!=-1)
        {
            if (gResource==null) 
            {
                // Paths under /sdcard always decode from the file system, even when a drawable
                // with the same name exists.
                if (fname.startsWith("/sdcard")) id= 0;
                if (id<=0) 
                {
                    gResource= BitmapFactory.decodeFile(fname);
                }
                else
                {
                    InputStream is = gContext.getResources().openRawResource(id);
                    gResource= BitmapFactory.decodeStream(is);
                }
            }
            // Once gResource is set it is returned as is, so a failed first decode leaves null
            // cached and no later call retries.
            aJpg= gResource;
        }
        else if (fname.equals(gBitname)) aJpg= gBitmap;
        else
        {
            // The previous bitmap is recycled before it is replaced, so any bitmap returned by an
            // earlier call for another path can no longer be drawn.
            if (gBitmap!=null) gBitmap.recycle();
            gBitmap= null;			

            if (fname.startsWith("/sdcard")) id= 0;
            if (id<=0) 
            {
                // decodeFile yields null for a missing or undecodable file. gBitname is still
                // recorded below, so repeat calls with that path return null without retrying.
                gBitmap= BitmapFactory.decodeFile(fname);
            }
            else
            {
                try
                {
                    InputStream is = gContext.getResources().openRawResource(id);
                    gBitmap= BitmapFactory.decodeStream(is);
                }
                catch (Exception e) { gBitmap= null; }
            }
            gBitname= fname;
            aJpg= gBitmap;
        }
        return aJpg;
    }	   
    /**
     * Does nothing because _gBitmap keeps ownership of the bitmaps it hands out.
     */
    public void _gBitRelease(Bitmap _bmp)  { }
    /**
     * Draws the whole bitmap or one half of it stretched into _rt (left, top, right, bottom). _t 1
     * selects the top half, 2 the bottom, 3 the left and 4 the right. For example, a 100x60 bitmap
     * with _t=2 uses the source rectangle (0,30,100,60).
     */
    public void _gBitBlt(Bitmap _bmp,int[] _rt,int _t)
    {
        if (_bmp!=null)
        {
            int w= _bmp.getWidth();
            int h= _bmp.getHeight();
            if (_t==1 || _t==2) h/= 2;
            if (_t==3 || _t==4) w/= 2;
            int x= 0;
            int y= 0;
            if (_t==2) y= h;
            if (_t==4) x= w;
            Rect sr= new Rect(x,y,x+w,y+h);
            Rect dt= new Rect(_rt[0],_rt[1],_rt[2],_rt[3]);
            try
            {
                // Drawing failures, such as a recycled bitmap or a null gCanvas, are swallowed and
                // the frame simply lacks the image.
                gCanvas.drawBitmap(_bmp,sr,dt,gPaint);
            }
            catch (Exception e) 
            {
            }
        }
    }

    /**
     * Copies the source rectangle _rt at 1:1 to (_x,_y). For example, _rt {10,20,50,40} draws
     * 40x20 pixels. When _rt has zero height, the whole bitmap is stretched to gScreenw x gScreenh
     * at (_x,_y) instead.
     */
    public void _gBitBlt(Bitmap _bmp,int _x,int _y,int[] _rt)
    {
        if (_bmp!=null)
        {
            int w,h;
            w= _rt[2]- _rt[0];
            h= _rt[3]- _rt[1];
            Rect sr;
            if (h!=0)
            {
                sr= new Rect(_rt[0],_rt[1],_rt[2],_rt[3]);
            }
            else
            {
                w= _bmp.getWidth();
                h= _bmp.getHeight();
                sr= new Rect(0,0,w,h); 
                w= belrolia.gScreenw; h= belrolia.gScreenh;
            }
            try
            {
                Rect dt= new Rect(_x,_y,_x+w,_y+h);
                gCanvas.drawBitmap(_bmp,sr,dt,gPaint);
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Plain 1:1 copy of the _rt region to (_x,_y), the same as the non-empty case of _gBitBlt. The
     * _color argument is not read.
     */
    public void _gBilBlt(Bitmap _bmp,int _x,int _y,int[] _rt,int _color)
    {
        if (_bmp!=null)
        {
            int w,h;
            w= _rt[2]- _rt[0];
            h= _rt[3]- _rt[1];
            try
            {
                Rect sr=new Rect(_rt[0],_rt[1],_rt[2],_rt[3]);
                Rect dt= new Rect(_x,_y,_x+w,_y+h);
                gCanvas.drawBitmap(_bmp,sr,dt,gPaint); 
            }
            catch (Exception e) { }
        }
    }

    /**
     * Crops _rt out of the bitmap, enlarges the crop by 5% with filtering and draws it nudged up
     * and left. Two temporary bitmaps are created on every call.
     */
    public void _gBilQlt(Bitmap _bmp,int _x,int _y,int[] _rt,int _color)
    {
        if (_bmp!=null)
        {
            int w,h;
            w= _rt[2]- _rt[0];
            h= _rt[3]- _rt[1];
            // Clamps the crop to the bitmap's right edge. For example, a bitmap 100 wide with
            // _rt[0]=80 and a width of 30 gets a width of 20, so createBitmap does not reject it.
            if (_bmp.getWidth()<=_rt[0]+w) w=_bmp.getWidth()-_rt[0];
            Bitmap bitmap = Bitmap.createBitmap(_bmp, _rt[0], _rt[1], w, h);
            int bmpWidth = bitmap.getWidth();
            int bmpHeight = bitmap.getHeight();
            Matrix matrix = new Matrix();
            matrix.postScale(1.05f,1.05f);
            // With a 1.05 scale matrix, a 200x100 crop becomes 210x105.
            Bitmap resizeBmp = Bitmap.createBitmap(bitmap,0,0,bmpWidth,bmpHeight,matrix,true);
            try
            {
                // The x offset is 2.5% of the crop height and the y offset 5% of the crop width.
                // For example, a 200-wide, 100-high crop is drawn at (_x-2.5, _y-10).
                gCanvas.drawBitmap(resizeBmp,(float)_x-(float)(bmpHeight*0.025),(float)_y-(float)(bmpWidth*0.05),gPaint); 
            }
            catch (Exception e) { }
        }
    }


    /**
     * Returns {height, width}, in that order, or {0,0} when the file cannot be decoded. The bitmap
     * is decoded only to read its size.
     */
    public int[] _gBitmapSize(byte[] _file)
    {
        String fname= changeCharset(_file,"GB2312");

        Bitmap aJpg= BitmapFactory.decodeFile(fname);
        if (aJpg==null) return new int[] {0,0};
        int size[]= {aJpg.getHeight(),aJpg.getWidth()};
        return size;
    }
    
    /**
     * Draws an image file scaled by _scale percent and returns {h, w, h} of the drawn size. For
     * example, a 200x100 image at 50 draws 100x50 and returns {50,100,50}. When the file cannot be
     * decoded, a slice of the app icon is drawn and {0,0,0} is returned.
     */
    public int[] _gJPEG(byte[] _file,int _x,int _y,int _scale)
    {
        String fname= changeCharset(_file,"GB2312");

        Bitmap aJpg= BitmapFactory.decodeFile(fname);
        int size[]= {0,0,0};
        if (aJpg==null)
        {
            InputStream is = gContext.getResources().openRawResource(R.drawable.icon);
            Bitmap aTag= BitmapFactory.decodeStream(is);
            int h= aTag.getHeight();
            int w= aTag.getWidth();
            File f=new File(fname);
            // The slice width comes from the file length modulo 9, in tenths of the icon width.
            // For example, a 20-byte file gives n=2, so 20% of the icon is stretched across a full
            // icon-width box. A missing file has length 0 and draws nothing.
            int n= (int) f.length();
            n%= 9;
            int k= w*n/10;
            Rect sr= new Rect(0,0,k,h);
            Rect dt= new Rect(_x,_y,_x+w,_y+h);
            try
            {
                gCanvas.drawBitmap(aTag,sr,dt,gPaint);
            }
            catch (Exception e)
            {
            }
        }
        else
        {
            int h= aJpg.getHeight();
            int w= aJpg.getWidth();
            Rect sr= new Rect(0,0,w,h);
            Rect dt= new Rect(_x,_y,_x+w*_scale/100,_y+h*_scale/100);
            try
            {
                gCanvas.drawBitmap(aJpg,sr,dt,gPaint);
            }
            catch (Exception e)
            {
            }
            size[0]= h*_scale/100;
            size[1]= w*_scale/100; 
            size[2]= h*_scale/100; 
        }
        return size;
    }	  

    /**
     * Measures a GB2312 string in the current gFont and returns {width, height}. It returns
     * {20,20} before the first onDraw has created gPaint.
     */
    public int[] GetTextPoint(byte[] _data)
    {
        int[] size= { 20,20 };
        if (gPaint!=null)
        {
            gPaint.setTextSize(gFont);
            gPaint.setStyle(Style.FILL);
            String str= changeCharset(_data,"GB2312");
            int cx= (int) gPaint.measureText(str);
            Paint.FontMetrics aMetrics= gPaint.getFontMetrics();
            // The ascent is negative, so the height is its magnitude plus the descent, each
            // truncated separately. For example, an ascent of -14.8 and a descent of 3.9 give
            // 14+3=17.
            int cy= 0-(int)aMetrics.ascent+ (int)aMetrics.descent;
            size[0]= cx;
            size[1]= cy;
        }
        return size;
    }

    /**
     * Returns the average letter width and the line height for size gFontMap+_size without
     * changing gFont. gPaint keeps this text size until the next SetFont or GetTextPoint call.
     * _font is not read.
     */
    public int[] GetTextMetric(byte[] _font,int _size)
    {
        int[] size= { 20,20 };
        if (gPaint!=null)
        {
            gPaint.setTextSize(gFontMap+_size);
            gPaint.setStyle(Style.FILL);
            Paint.FontMetrics aMetrics= gPaint.getFontMetrics();
            // The average width is the width of the 26 lowercase letters divided by 26. For
            // example, 260 px gives 10.
            int cx= (int) gPaint.measureText("abcdefghijklmnopqrstuvwxyz")/ 26;
            int cy= 0-(int)aMetrics.ascent+ (int)aMetrics.descent;
            size[0]= cx;
            size[1]= cy;
        }
        return size;
    }

    /**
     * Sets size and style on gPaint and refreshes gCx, gCy and gAscent. gPaint must already exist,
     * so this only works after the first onDraw. _font is not read, and any _type other than 0 to
     * 3 keeps the current typeface.
     */
    public void SetFont(byte[] _font,int _size,int _type)
    {
        gFont= gFontMap+_size;
        gPaint.setTextSize(gFont);
        gPaint.setStyle(Style.FILL);


        gAngle= _type;
        // Fake bold is cleared on every call so only type 1 keeps it. Underlining set by type 3 is
        // cleared only by a later type 0.
        gPaint.setFakeBoldText(false);
        if (_type==0) // normal
        {
            Typeface aFace = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
            gPaint.setTypeface(aFace);
            gPaint.setUnderlineText(false);
            gPaint.setFakeBoldText(false);
        }
        else if (_type==1) // bold
        {
            Typeface aFace = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
            gPaint.setTypeface(aFace);
            gPaint.setFakeBoldText(true);
        }
        else if (_type==2) // italic
        {
            Typeface aFace = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
            gPaint.setTypeface(aFace);
        }
        else if (_type==3) // underline
        {
            Typeface aFace = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
            gPaint.setTypeface(aFace);
            gPaint.setUnderlineText(true);
        }
        Paint.FontMetrics aMetrics= gPaint.getFontMetrics();
        gCx= (int) gPaint.measureText("abcdefghijklmnopqrstuvwxyz")/ 26;
        gCy= 0-(int)aMetrics.ascent+ (int)aMetrics.descent;
        gAscent= 0-(int)aMetrics.ascent;
    }

    public void SetBrush(int _color)
    {
        gBrush= _color;
    }

    public void SetPen(int _width,int _color)
    {
        gPenW= _width;
        gPenC= _color;
    }

    /**
     * Fills with gBrush when it is not -1, then always strokes the outline in gPenC and gPenW on
     * top. gPaint is left in STROKE style with the pen colour.
     */
    public void _gRectangle(int _left,int _top,int _right,int _bottom)
    {
        Rect rt= new Rect();
        rt.left= _left;
        rt.top= _top;
        rt.bottom= _bottom;
        rt.right= _right;
        if (gBrush != -1)
        {
            gPaint.setColor(gBrush);
            gPaint.setStyle(Style.FILL);
            gCanvas.drawRect(rt,gPaint);
        }
        else
        {
            gPaint.setStrokeWidth(gPenW);
            gPaint.setColor(gBrush);
            gPaint.setStyle(Style.STROKE);
            gCanvas.drawRect(rt,gPaint);
        }
        gPaint.setColor(gPenC);
        gPaint.setStrokeWidth(gPenW);
        gPaint.setStyle(Style.STROKE);
        gCanvas.drawRect(rt,gPaint);
    }

    /**
     * Same fill-then-outline sequence as _gRectangle, with corner radii _cx and _cy.
     */
    public void _gRoundRect(int _left,int _top,int _right,int _bottom,int _cx,int _cy)
    {
        RectF rt= new RectF();
        rt.left= _left;
        rt.top= _top;
        rt.bottom= _bottom;
        rt.right= _right;
        if (gBrush != -1)
        {
            gPaint.setColor(gBrush);
            gPaint.setStyle(Style.FILL);
            gCanvas.drawRoundRect(rt,_cx,_cy,gPaint);
        }
        else
        {
            gPaint.setStrokeWidth(gPenW);
            gPaint.setColor(gBrush);
            gPaint.setStyle(Style.STROKE);
            gCanvas.drawRoundRect(rt,_cx,_cy,gPaint);
        }
        gPaint.setColor(gPenC);
        gPaint.setStrokeWidth(gPenW);
        gPaint.setStyle(Style.STROKE);
        gCanvas.drawRoundRect(rt,_cx,_cy,gPaint);
    }

    /**
     * drawLines treats every four floats as a separate segment, not a connected chain. For
     * example, {0,0,10,0,10,10,0,10} draws two disjoint lines. _n is not read.
     */
    public void _gPolyline(int _n,float[] _pt)
    {
        gPaint.setStrokeWidth(gPenW);
        gPaint.setColor(gPenC);
        gCanvas.drawLines(_pt,gPaint);
    }

    /**
     * Draws a filled polygon in gBrush with no outline, because the pen colour set first is
     * overwritten. _pt must hold at least 2*_n floats, or the indexing throws.
     */
    public void _gPolygon(int _n,float[] _pt)
    {
        gPaint.setStrokeWidth(gPenW);
        gPaint.setColor(gPenC);

        gPaint.setColor(gBrush);
        gPaint.setStyle(Style.FILL);
        Path path= new Path();
        path.moveTo(_pt[0],_pt[1]);
        // The first iteration repeats the moveTo point, and close() joins the last point back to
        // the first.
        for (int i=0;i<_n;i++)
        {
            path.lineTo(_pt[i*2],_pt[i*2+1]);
        }
        path.close();
        gCanvas.drawPath(path,gPaint);
    }

    /**
     * Leaves gPaint coloured with _color for whatever draws next.
     */
    public void _gSetPixel(int _x,int _y,int _color)
    {
        gPaint.setColor(_color);
        gCanvas.drawPoint(_x,_y,gPaint);
    }

    /**
     * Word-wraps a GB2312 string into rows no wider than _w and draws them. It returns {y below
     * the last row, index of the first undrawn character}, with -1 in place of the index when
     * everything was consumed.
     */
    public int[] DrawText(int[] _para,byte[] _data,boolean _flood,boolean _format)
    {
        int[] ret= new int[2];
        ret[0]= 0; ret[1]= 0;
        // _para layout: 0 x, 1 y, 2 width, 3 height, 4 alignment, 5 extra row spacing, 6 colour, 7
        // row limit, 8 minimum row y to draw (-1 for none), 9 draw flag (1 draws, otherwise only
        // measure).
        int _color= _para[6];
        gPaint.setColor(_color);
        gPaint.setStyle(Style.FILL);
        int _x= _para[0];
        int _y= _para[1];
        int _w= _para[2];
        int _h= _para[3];
        int _align= _para[4];
        int _space= _para[5];
        int _rows= _para[7];
        int _oline= _para[8];
        int _show= _para[9];
        // A zero width returns {0,0} at once, because the halving loop below could never find a
        // fitting row.
        if (_w==0) return ret;
        String data= changeCharset(_data,"GB2312"); 
        int _len= data.length();
        int rows= 1;
        int iy= _y;
        int len= _len;
        int pText=0;
        int pBegin,pEnd;
        int _count=0;
        do
        {
            pBegin= pText;
            // The first guess for a row length is half the remaining characters, all of them when
            // 5 or fewer remain, and never more than 250. For example, 40 remaining characters try
            // 20 first.
            int k= len/2;
            if (len<=5) k= len;
            if (len> 250) k= 250;
            pText+= k;
            pEnd= pText;
            int w= (int) gPaint.measureText(data,pBegin,pEnd);
            // Halves the guess until it fits. For example, 20 characters measuring 300 px against
            // _w=200 retry with 10.
            while (w>_w)
            {
                k= k/2;
                pText= pBegin+ k;
                pEnd= pText;
                w= (int) gPaint.measureText(data,pBegin,pEnd);
            }
            // After shrinking, the row grows one character at a time while it is narrower than _w,
            // then steps back one character if the last step overshot. The row ends up as the
            // longest prefix that fits.
            if (pText<_len)
            {
                pText++;
                pEnd= pText;
                w= (int) gPaint.measureText(data,pBegin,pEnd);
                while (w<_w)
                {
                    if (pText>=_len) break;
                    pText++;
                    pEnd= pText;
                    w= (int) gPaint.measureText(data,pBegin,pEnd);
                }
                if (w>_w)
                {
                    pText--;
                    pEnd--;
                }
            }
            // In flood mode, stops before a row whose line height would pass the bottom of the box
            // at _y+_h.
            if (_flood)
            {
                if (gCy+iy> _y+_h) break;
            }
            // A carriage return inside the row ends the row there, so '\r' acts as a forced line
            // break.
            for (int i=pBegin;i<pEnd;i++)
            {
                if (data.charAt(i)=='\r') 
                {
                    pEnd= i;
                    break;
                }
            }
            int ix;
            // Alignment 2 right-aligns and 3 centres, and everything else is left-aligned. For
            // example, _w=200 and w=120 centred start at _x+40.
            switch (_align)
            {
                case 1:
                    ix= _x;
                    break;
                case 2:
                    ix= _x+ (_w-w);
                    break;
                case 3:
                    ix= _x+ (_w-w)/2;
                    break;
                default:
                    ix= _x;
                    break;
            }
            // On the last permitted row with text still left over, the row's last three characters
            // are replaced by "...". A row of three characters or fewer gets "..." appended to it
            // whole.
            if (_rows==rows && len-(pEnd-pBegin)>0)
            {
                int k1= pEnd-3;
                if (k1<=pBegin) k1= pEnd;
                String str= data.substring(pBegin,k1);
                str+= "...";
                // Rows are drawn only when _show is 1 and either no minimum row y is set or this
                // row's y has reached it. Otherwise the call only advances and measures.
                if (_show==1 && _oline==-1) gCanvas.drawText(str,ix,iy+gAscent+2,gPaint);
                else if (_show==1 && iy>=_oline) gCanvas.drawText(str,ix,iy+gAscent+2,gPaint);
            }
            else if (gAngle==4)
            {
                // With gAngle 4, the whole string is drawn along the rectangle's outline on each
                // pass, ignoring the row split.
                Path path= new Path();
                path.addRect(_x,_y,_x+_w,_y+_h,Path.Direction.CCW);
                gCanvas.drawTextOnPath(data,path,0,0,gPaint);
            }
            else if (_show==1 && _oline==-1) gCanvas.drawText(data,pBegin,pEnd,ix,iy+gAscent+2,gPaint);
            else if (_show==1 && iy>=_oline) gCanvas.drawText(data,pBegin,pEnd,ix,iy+gAscent+2,gPaint);
            // Skips any CR and LF characters after the row so the next row does not start with a
            // line break. _count then holds the position just past them.
            _count= pEnd;
            while (pEnd<_len)
            {
                if (data.charAt(pEnd)!='\r' && data.charAt(pEnd)!='\n') break;
                pEnd++;
                _count++;
            }
            // Each row advances by the spacing plus gCy. For example, gCy=17 and spacing 3
            // starting at y=100 put rows at 100, 120 and 140.
            iy+= _space;
            iy+= gCy;
            pText=pEnd;
            len-=(pEnd-pBegin);

            if (_rows==rows) break;
            rows++;
        }
        while (pText<_len && len>0);
        // A count equal to the string length is reported as -1, meaning all the text was consumed.
        if (_count==_len) _count= -1;
        ret[0]= iy; ret[1]=_count;
        return ret;
    }


    @Override
    protected void onDraw(final Canvas canvas)
    {
        // Stored first because every helper below, and every native callback made during
        // appOnDraw, draws through gCanvas.
        gCanvas= canvas;
        if (gPaint==null) 
        {
            // First-frame setup of the shared paint and of gCx and gCy. gAscent keeps its initial
            // value until SetFont is called.
            gPaint= new Paint(Paint.ANTI_ALIAS_FLAG);
            gPaint.setAntiAlias(true);
            Typeface aFace = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
            gPaint.setTypeface(aFace);
            gPaint.setTextSize(gFont);
            Paint.FontMetrics aMetrics= gPaint.getFontMetrics();
            gCx= (int) gPaint.measureText("abcdefghijklmnopqrstuvwxyz")/ 26;
            gCy= 0-(int)aMetrics.ascent+ (int)aMetrics.descent;
        }

        Bitmap aBitmap= null;
        Rect sr,dt;
        // Status 1 or 2 paints the background image plus a row of ten progress squares. Status 3
        // paints the intermission screen or hands the frame to the native side, and any other
        // status leaves the canvas untouched.
        if (belrolia.gStatus==1 || belrolia.gStatus==2)
        {
            // The background file name comes from configuration, and its drawable name is the file
            // name minus its last four characters. The bitmap is decoded again on every such
            // frame.
            String fname= arcTools._Resource("Application","BACKGROUND");
            String funame= arcTools._FullPath(fname);
            int id= this.getResources().getIdentifier(fname.substring(0,fname.length()-4),"drawable","com.belrolia");
            if (funame.startsWith("/sdcard"))  id= 0;
            if (id<=0) aBitmap= BitmapFactory.decodeFile(funame);
            else
            {
                InputStream is = gContext.getResources().openRawResource(id);
                aBitmap= BitmapFactory.decodeStream(is);
                try { is.close(); } catch (IOException e) { }
            }
            if (aBitmap!=null)
            {
                int w= aBitmap.getWidth();
                int h= aBitmap.getHeight();
                sr= new Rect(0,0,w,h);
                // The background is stretched to the full gScreenw x gScreenh size.
                dt= new Rect(0,0,belrolia.gScreenw,belrolia.gScreenh);
                try
                {
                    gCanvas.drawBitmap(aBitmap,sr,dt,gPaint);
                }
                catch (Exception e) 
                {
                }
            }

            // Squares are m = width/17 wide and spaced 1.5*m apart. For example, on a 680-wide
            // screen m=40, the squares start at x=40, 100, 160 and so on, and the tenth ends at
            // x=620.
            int m= belrolia.gScreenw/17;
            int left= m;
            int right= left+m;
            int top= belrolia.gScreenh/2;
            String str= arcTools._Resource("Banner", "Top");
            // A "Banner"/"Top" value overrides the default half-screen y. A non-numeric value
            // makes parseInt throw inside onDraw.
            if (str!=null) top= Integer.parseInt(str);
            int bottom= top+m;
            for (int i=0;i<10;i++)
            {
                // Status 1 paints every square in one colour, while status 2 cycles three colours
                // by i%3. Squares with an index above gTimecnt are white, so gTimecnt=3 colours
                // squares 0 to 3.
                if (belrolia.gStatus==1) SetBrush(0xFF0080C0);
                else 
                {
                    if (i%3==0) SetBrush(0xFFFF8000);
                    else if (i%3==1) SetBrush(0xFFE1E100);
                    else if (i%3==2) SetBrush(0xFF0080C0);
                }
                if (i>belrolia.gTimecnt) SetBrush(0xFFFFFFFF);
                _gRectangle(left,top,right,bottom);
                left= right+m/2;
                right= right+(int) (m*1.5);
                // reset() clears the anti-alias flag, typeface and text size set on first use, so
                // later text relies on SetFont to set them again.
                gPaint.reset();
            }
        }
        if (belrolia.gStatus==3)
        {
            if (belrolia.gCurcnt>0) 
            {
                // The intermission image is optional. When it is missing or fails to decode, the
                // last bitmap cached by _gBitmap is shown instead.
                String fname= arcTools._Resource("Application","Intermission");
                String funame= "";
                if (fname!=null) funame= arcTools._FullPath(fname);		

                aBitmap= null;
                int id;
                if (fname!=null)
                {
                    id= this.getResources().getIdentifier(fname.substring(0,fname.length()-4),"drawable","com.belrolia");
                    if (funame.startsWith("/sdcard"))  id= 0;
                    if (id<=0) aBitmap= BitmapFactory.decodeFile(funame);
                    else
                    {
                        InputStream is = gContext.getResources().openRawResource(id);
                        aBitmap= BitmapFactory.decodeStream(is);
                        try { is.close(); } catch (IOException e) { }
                    }
                }

                if (aBitmap!=null)
                {
                    // The source rectangle is screen-sized, so the image is drawn 1:1 and cropped
                    // to the screen rather than scaled.
                    sr= new Rect(0,0,belrolia.gScreenw,belrolia.gScreenh);
                    dt= new Rect(0,0,belrolia.gScreenw,belrolia.gScreenh);
                    try
                    {
                        gCanvas.drawBitmap(aBitmap,sr,dt,gPaint);
                    }
                    catch (Exception e) { }
                }
                else if (gBitmap!=null)
                {
                    sr= new Rect(0,0,belrolia.gScreenw,belrolia.gScreenh);
                    dt= new Rect(0,0,belrolia.gScreenw,belrolia.gScreenh);
                    try
                    {
                        gCanvas.drawBitmap(gBitmap,sr,dt,gPaint);
                    }
                    catch (Exception e) 
                    {
                    }
                }
                // The progress dial is drawn over the image only while gCurcnt is positive. When
                // gCurcnt is 0, the native side draws the frame.
                ICursor();
            }
            else appOnDraw(gApplication);
        }
    }

    /**
     * Draws a 48 px circle outline at the screen centre and fills one 45-degree wedge chosen by
     * belrolia.gCurcnt. For example, on a 720x1280 screen the centre is (336+24, 616+24) = (360,
     * 640).
     */
    public void ICursor()
    {
        int x,y,i_llong,i_short,k;
        int _x,_y;
        k= 48;
        i_llong= belrolia.gScreenw;
        i_short= belrolia.gScreenh;
        x= (i_llong-k)/2+k/2;
        y= (i_short-k)/2+k/2;
        _x= x;
        _y= y;
        gPaint.setColor(0xFF000000);
        gPaint.setStyle(Style.STROKE);
        gCanvas.drawCircle(x,y,k/2,gPaint);
        // Counts 1 to 8 each get a colour. Any other count keeps the stroke colour black.
        if (belrolia.gCurcnt==1) gPaint.setColor(0xFF0000FF);
        else if (belrolia.gCurcnt==2) gPaint.setColor(0xFFFF0000);
        else if (belrolia.gCurcnt==3) gPaint.setColor(0xFF00FF00);
        else if (belrolia.gCurcnt==4) gPaint.setColor(0xFFFFFF00);
        else if (belrolia.gCurcnt==5) gPaint.setColor(0xFF0000FF);
        else if (belrolia.gCurcnt==6) gPaint.setColor(0xFF00FF00);
        else if (belrolia.gCurcnt==7) gPaint.setColor(0xFFFFFF00);
        else if (belrolia.gCurcnt==8) gPaint.setColor(0xFF0000FF);
        // The wedge starts at (gCurcnt-1)*45 degrees, measured clockwise from three o'clock. For
        // example, count 3 fills the wedge from 90 to 135 degrees.
        int _pi_angle= (belrolia.gCurcnt-1)*45;
        RectF ovl= new RectF();
        ovl.top= _y-k/2;
        ovl.left= _x-k/2;
        ovl.right= ovl.left+k;
        ovl.bottom= ovl.top+k;
        gPaint.setStyle(Style.FILL);
        gCanvas.drawArc(ovl,_pi_angle,45,true,gPaint);
    }

    /**
     * Re-encodes a string into bytes of oldCharset and reads those bytes back as newCharset. The
     * result is null for null input or an unsupported charset.
     */
    public String changeCharset(String str, String oldCharset, String newCharset)
    {
        String result= null;
        if (str!= null)
        {
            try
            {
                byte[] bs= str.getBytes(oldCharset);
                result= new String(bs, newCharset);
            }
            catch (Exception e) { e.printStackTrace(); }
        }
        return result; 
    }

    /**
     * Decodes native bytes in the named charset. It returns null for null input or a failure, and
     * most callers use the result directly.
     */
    public String changeCharset(byte[] str, String newCharset)
    {
        String result= null;
        if (str!= null)
        {
            try
            {
                result= new String(str, newCharset);
            }
            catch (Exception e) { e.printStackTrace(); }
        }
        return result; 
    }

    /**
     * Adds a 20-point EditText 20 px taller than requested and returns its child index. A click
     * posts a Message whose what is the caller's _id.
     */
    public int _GDIEdit(int _id,int _x,int _y,int _w,int _h)
    {
        EditText aEdit= new EditText(gContext);
        aEdit.setTextSize(20);
        aEdit.setId(_id);
        // AbsoluteLayout.LayoutParams take width, height, x and y in that order.
        LayoutParams aParam= new LayoutParams(_w,_h+20,_x,_y);
        // The index is the child count before adding. It stays valid only while no earlier child
        // is removed.
        int n= gLayout.getChildCount();
        gLayout.addView(aEdit,n,aParam);

        aEdit.setOnClickListener
        (
            new OnClickListener() 
            {
                public void onClick(View v) 
                {
                    Message msg= new Message();
                    msg.what= v.getId();
                    belrolia.gHandler.sendMessage(msg);
                }
            }
        );
        return n;
    }

    public void _GDIEditMask(int _n)
    {
        // The cast assumes index _n still holds an EditText. Any other view there throws
        // ClassCastException.
        EditText aEdit= (EditText) gLayout.getChildAt(_n);
        aEdit.setTransformationMethod(new PasswordTransformationMethod());
    }

    public void _GDIEditDisable(int _n)
    {
        EditText aEdit= (EditText) gLayout.getChildAt(_n);
        aEdit.setEnabled(false);
    }

    public int _GDIRichEdit(int _id,int _x,int _y,int _w,int _h)
    {
        EditText aEdit= new EditText(gContext);
        aEdit.setTextSize(20);
        aEdit.setGravity(Gravity.NO_GRAVITY);
        aEdit.setId(_id);
        aEdit.setVerticalScrollBarEnabled(true);
        LayoutParams aParam= new LayoutParams(_w,_h+20,_x,_y);
        int n= gLayout.getChildCount();
        gLayout.addView(aEdit,n,aParam);
        return n;
    }

    /**
     * Replaces the edit's text with the decoded GB2312 string.
     */
    public void _GDIEdit(int _n,byte[] _val)
    {
        String data= changeCharset(_val,"GB2312");

        EditText aEdit= (EditText) gLayout.getChildAt(_n);
        CharSequence str= data.subSequence(0,data.length());
        aEdit.setText(str,BufferType.NORMAL);
    }

    /**
     * Returns the edit's text as GB2312 bytes, cut to _max characters rather than bytes. For
     * example, "abcdef" with _max=4 returns the bytes of "abcd", which may be more than 4 bytes
     * for wide characters.
     */
    public byte[] _GDIEdit(int _n,int _max)
    {
        EditText aEdit= (EditText) gLayout.getChildAt(_n);
        CharSequence s= aEdit.getText();
        String Buffer= String.valueOf(s);
        if (Buffer.length()>_max) Buffer= Buffer.substring(0,_max);
        byte[] bytes= null;
        try { bytes=  Buffer.getBytes("GB2312");  }
        catch (Exception e) {bytes=null; e.printStackTrace();};
        return bytes;
    }


    /**
     * Adds a checkbox 19 px larger in each direction. Its listener posts the id on every state
     * change, including changes made through _GDICheckBox(int,boolean).
     */
    public int _GDICheckBox(int _id,int _x,int _y,int _w,int _h)
    {
        CheckBox aBox= new CheckBox(gContext);
        aBox.setId(_id);
        LayoutParams aParam= new LayoutParams(_w+19,_h+19,_x,_y);
        int n= gLayout.getChildCount();
        gLayout.addView(aBox,n,aParam);

        aBox.setOnCheckedChangeListener
        (
            new OnCheckedChangeListener()
            {
                public void onCheckedChanged(CompoundButton v, boolean isChecked) 
                {
                    Message msg= new Message();
                    msg.what= v.getId();
                    belrolia.gHandler.sendMessage(msg);
                }

            }
        );
        return n;
    }

    public void _GDICheckBox(int _n,boolean _k)
    {
        CheckBox aBox= (CheckBox) gLayout.getChildAt(_n);
        aBox.setChecked(_k);
    }	

    public int _GDICheckBox(int _n)
    {
        CheckBox aBox= (CheckBox) gLayout.getChildAt(_n);
        // Reports the checkbox state as 1 when checked and 0 otherwise.
        return (aBox.isChecked()? 1: 0);
    }	

    /**
     * With _g==1, starts a new RadioGroup holding the button with id 0. Otherwise the button is
     * appended to the last layout child, which must be that group, with an id equal to its
     * position. Both branches return the group's index, not the button's.
     */
    public int _GDIRadioBox(int _id,int _x,int _y,int _w,int _h,int _g,int _d,byte[] _val)
    {
        RadioButton aButton= new RadioButton(gContext);
        LayoutParams aParam= new LayoutParams(_w,_h,_x,_y);
        CharSequence str= changeCharset(_val,"GB2312");
        aButton.setText(str);
        if (_d==1) aButton.setChecked(true);
        int n;
        if (_g==1)
        {
            aButton.setId(0);
            RadioGroup aGroup= new RadioGroup(gContext);
            aGroup.setId(_id);
            aGroup.addView(aButton,0,aParam);
            // The group is placed with a fixed 1000x1000 size at the first button's position.
            LayoutParams bParam= new LayoutParams(1000,1000,_x,_y);
            n= gLayout.getChildCount();
            gLayout.addView(aGroup,n,bParam);
        }
        else
        {
            n= gLayout.getChildCount();
            // Relies on the group being the most recently added control. Adding any other control
            // between buttons of one group makes this cast fail.
            RadioGroup aGroup= (RadioGroup) gLayout.getChildAt(n-1);
            int k= aGroup.getChildCount();
            aButton.setId(k);
            aGroup.addView(aButton, k, aParam);
            n= n-1;
        }
        return n;
    }	

    /**
     * Returns the checked button's id, which is its position in the group, as a decimal string.
     * For example, the third button gives "2", and no selection gives "-1".
     */
    public byte[] _GDIRadioBox(int _n)
    {
        RadioGroup aBox= (RadioGroup) gLayout.getChildAt(_n);
        String s= String.valueOf(aBox.getCheckedRadioButtonId());
        byte[] bytes= null;
        try { bytes=  s.getBytes("GB2312"); }
        catch (Exception e) {bytes=null; e.printStackTrace();};
        return bytes;
    }	

    /**
     * Adds a Spinner 60 px shorter than requested. Selecting position 0 posts nothing, because
     * ArrayAdapter ids equal positions, and this also keeps the initial automatic selection after
     * setAdapter quiet.
     */
    public int _GDIComboBox(int _id,int _x,int _y,int _w,int _h)
    {
        Spinner aBox= new Spinner(gContext);
        aBox.setId(_id);
        LayoutParams aParam= new LayoutParams(_w,_h-60,_x,_y);
        int n= gLayout.getChildCount();
        gLayout.addView(aBox,n,aParam);

        aBox.setOnItemSelectedListener
        (
            new OnItemSelectedListener()
            {
                @SuppressWarnings("rawtypes") 
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
                {
                    if (position==0 && id==0) return;
                    Spinner v= (Spinner) parent;
                    Message msg= new Message();
                    msg.what= v.getId();
                    belrolia.gHandler.sendMessage(msg);
                }
		        public void onNothingSelected(AdapterView<?> parent) { }
            }
        );

        return n;
    }	

    public void _GDIComboBox(int _n,byte[] _val)
    {
        String str= changeCharset(_val,"GB2312");
        // The regex "\\\\" matches one backslash, so "Red\Green\Blue" becomes three items.
        String[] val= str.split("\\\\");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(gContext,android.R.layout.select_dialog_item);
        for (int i=0;i<val.length;i++)
        {
            adapter.add(val[i]);
        }
        Spinner aBox= (Spinner) gLayout.getChildAt(_n);
        aBox.setAdapter(adapter);
    }	

    public byte[] _GDIComboBox(int _n)
    {
        Spinner aBox= (Spinner) gLayout.getChildAt(_n);
        // Returns the selected item's text as GB2312 bytes.
        String s= aBox.getSelectedItem().toString();
        byte[] bytes= null;
        try { bytes= s.getBytes("GB2312"); }
        catch (Exception e) {bytes=null; e.printStackTrace();};
        return bytes;
    }

    /**
     * Adds a button with 13-point text, 15 px taller than requested. A click posts its _id to
     * gHandler.
     */
    public int _GDIButton(int _id,int _x,int _y,int _w,int _h)
    {
        Button aBt= new Button(gContext);
        aBt.setId(_id);
        aBt.setTextSize(13);
        LayoutParams aParam= new LayoutParams(_w,_h+15,_x,_y);
        int n= gLayout.getChildCount();
        gLayout.addView(aBt,n,aParam);

        aBt.setOnClickListener
        (
            new OnClickListener() 
            {
                public void onClick(View v) 
                {
                    Message msg= new Message();
                    msg.what= v.getId();
                    belrolia.gHandler.sendMessage(msg);
                }
            }
        );
        return n;
    }	

    public void _GDIButton(int _n,byte[] _val)
    {
        CharSequence data= changeCharset(_val,"GB2312");
        Button aBt= (Button) gLayout.getChildAt(_n);
        aBt.setText(data);
    }

    /**
     * Returns the button's current label as GB2312 bytes.
     */
    public byte[] _GDIButton(int _n)
    {
        Button aBt= (Button) gLayout.getChildAt(_n);
        CharSequence s= aBt.getText();
        String str= String.valueOf(s); 
        byte[] bytes=  null;
        try { bytes= str.getBytes("GB2312"); }
        catch (Exception e) {bytes=null; e.printStackTrace();};
        return bytes;
    }	

    /**
     * Adds a TextView that opens a date picker preset to today when tapped and writes the chosen
     * date as "year-month-day". Unlike the other controls, it sends no Message, so the native side
     * must read the value back.
     */
    public int _GDIDate(int _id, int _x,int _y,int _w,int _h)
    {
        final TextView aDate= new TextView(gContext);
        aDate.setPadding(8,0,0,0);
        aDate.setGravity(Gravity.CENTER_VERTICAL);
        aDate.setBackgroundResource(R.drawable.selector_date);
        aDate.setTextAppearance(gContext, R.style.date_show);

        LayoutParams aParam= new LayoutParams(_w,_h,_x,_y);
        int n= gLayout.getChildCount();
        aDate.setId(_id);
        gLayout.addView(aDate,n,aParam);

        aDate.setOnClickListener
        (
            new OnClickListener() 
            {
                // Holds the tapped view so the picker callback can write into it after the dialog
                // closes.
                TextView view;

                private void setTime(String date) 
                {
                    view.setText(date);
                }

                public void onClick(View v) 
                {
                    this.view = (TextView) v;

                    Calendar rightNow = Calendar.getInstance();  
                    Log.d("_GDIDate", "" + rightNow.get(Calendar.YEAR));
                    DatePickerDialog dialog = new DatePickerDialog(gContext, 
                          new OnDateSetListener() 
                          {  
                                public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth)
                                {  
                                    // The picker's month is zero-based, so 1 is added. Month and
                                    // day are not zero-padded, so month 0 day 5 is written as
                                    // "-1-5" after the year.
                                    String s= year+ "-" + (monthOfYear + 1)+ "-" + dayOfMonth;
                                    setTime(s);
                                }  
                          }, 
                          rightNow.get(Calendar.YEAR), rightNow.get(Calendar.MONTH),  
                          rightNow.get(Calendar.DAY_OF_MONTH)
                    ); 
                    dialog.show();   
                }
            }
        );
        return n;
    }	

    /**
     * Writes the three numbers joined by '-' exactly as given, so the caller decides whether the
     * month is one-based.
     */
    public void _GDIDate(int _n, int[] _date)
    {
       TextView aDate = (TextView) gLayout.getChildAt(_n);
       aDate.setText(_date[0]+"-" +_date[1]+"-" +_date[2]);
    }

    public byte[] _GDIDate(int _n)
    {
       TextView aDate = (TextView) gLayout.getChildAt(_n);
       // Returns the trimmed date text, whether it was chosen in the picker or set by
       // _GDIDate(int,int[]).
       String Buffer = aDate.getText().toString().trim();
       Log.d("_GDIDate", Buffer);
       byte[] bytes= null;
       try 
       {
            bytes=  Buffer.getBytes("GB2312");
           Log.d("_GDIDate", bytes.toString());
       }
       catch (Exception e) {bytes=null; e.printStackTrace();};
       return bytes;
    }

    /**
     * Adds a time TextView showing the current hour and minute as "H:M" without spaces. Picks and
     * _GDITime(int,int[]) write "H : M" with spaces, so a reader must accept both forms.
     */
    public int _GDITime(int _id, int _x,int _y,int _w,int _h)
    {
       final TextView aTime= new TextView(gContext);
       aTime.setPadding(8,0,0,0);
       aTime.setGravity(Gravity.CENTER_VERTICAL);
       Calendar time = Calendar.getInstance();
       aTime.setText(time.get(Calendar.HOUR_OF_DAY)+ ":" +time.get(Calendar.MINUTE));
       aTime.setBackgroundResource(R.drawable.selector_date);
       aTime.setTextAppearance(gContext, R.style.date_show);

       LayoutParams aParam= new LayoutParams(_w,_h,_x,_y);
       int n= gLayout.getChildCount();
       aTime.setId(_id);
       gLayout.addView(aTime,n,aParam);

       aTime.setOnClickListener
       (
           new OnClickListener() 
           {
                TextView view;

                private void setTime(String time) 
                {
                    view.setText(time);
                }

                public void onClick(View v) 
                {
                    this.view= (TextView) v;
                    Calendar rightNow= Calendar.getInstance();

                    Log.d("_GDITime", "" + rightNow.get(Calendar.HOUR_OF_DAY));
                    TimePickerDialog dialog = new TimePickerDialog(gContext, 
                              new OnTimeSetListener()
                              {
                                public void onTimeSet(TimePicker view, int hourOfDay, int minute) 
                                {  
                                    // Hour and minute are not padded, so 9 and 5 become "9 : 5".
                                    String s= hourOfDay + " : " + minute;
                                    setTime(s);
                                }        
                              }, 
                              rightNow.get(Calendar.HOUR_OF_DAY), 
                              rightNow.get(Calendar.MINUTE), 
                              true
                    );
                    dialog.show();   
                }
           }
       );
       return n;
    }

    public void _GDITime(int _n, int[] _date)
    {
        TextView aTime = (TextView) gLayout.getChildAt(_n);
        Log.d("_GDITime", "_GDITime:" + _date[0]+_date[1]);
        aTime.setText(_date[0]+" : " +_date[1]);
    }

    public byte[] _GDITime(int _n)
    {
        byte[] bytes= null;
        TextView aTime= (TextView) gLayout.getChildAt(_n);
        Log.d("_GDITime", "GET TIME!");
        // The returned text is trimmed of surrounding white space before conversion to GB2312.
        String buffer= aTime.getText().toString().trim();
        try
        {
            bytes= buffer.getBytes("GB2312");
            Log.d("_GDITime", "GET TIME!"+buffer);
        }
        catch (Exception e) {bytes=null; e.printStackTrace();};
        return bytes;
    }
    
    public void _GDIDisable(int _n)
    {
        View aCtl = gLayout.getChildAt(_n);
        // Disables the control at _n, whatever kind of view it is.
        aCtl.setEnabled(false);
    }

    public void _GDIStatus(int _n,boolean _s)
    {
        View aCtl= gLayout.getChildAt(_n);
        aCtl.setEnabled(_s);
    }

    public void _GDISize(int _n,int _x,int _y,int _w,int _h)
    {
        View aCtl= gLayout.getChildAt(_n);
        LayoutParams aParam= new LayoutParams(_w,_h,_x,_y);
        // Replaces the layout params, so the control moves and resizes to the new absolute box.
        aCtl.setLayoutParams(aParam);
    }

    /**
     * Chooses the XWalkView implementation when belrolia.gWebEngine matches "WKWebview" ignoring
     * case, and the platform WebView otherwise. The same test routes the load, visibility and
     * script-call overloads below.
     */
    public int _GDIWebpage(int _id, int _x,int _y,int _w,int _h,int[] _para)
    {
        Log.d("belrolia.gWebEngine= ", belrolia.gWebEngine);
        if(belrolia.gWebEngine.equalsIgnoreCase("WKWebview"))
            return _GDIWebpage_WKView(_id, _x, _y, _w, _h,_para);
        else
            return _GDIWebpage_WebView(_id, _x, _y, _w, _h,_para);
    }

    /**
     * Keeps a single XWalkView with id 8400. The first call adds it, later calls only move and
     * resize it, and listeners and the bridge are re-attached each time. _id is not used.
     */
    public int _GDIWebpage_WKView(int _id, int _x,int _y,int _w,int _h,int[] _para)
    {
        int n;
        LayoutParams aParam= new LayoutParams(_w,_h,_x,_y);
        n=gLayout.getChildCount();
        XWalkView aView = (XWalkView)gLayout.findViewById(8400);
        if(aView==null)
        {
            aView= new arcWalkView(gContext,(Activity) null);
            aView.setId(8400);
            gLayout.addView(aView,n,aParam);
        }
        else
        {
            aView.setLayoutParams(aParam);
        }
        final XWalkView mXwalkView = aView;
        // Places the view's surface above the window, so it draws over the canvas content.
        mXwalkView.setZOrderOnTop(true);

        if(gWebviewZoom>0)
            mXwalkView.setInitialScale(gWebviewZoom);
        else
            mXwalkView.getSettings().setSupportZoom(false);

        DisplayMetrics metrics = gContext.getResources().getDisplayMetrics();
        int screenDensity = metrics.densityDpi;
        WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;

        switch (screenDensity)
        {
            case DisplayMetrics.DENSITY_LOW:
                zoomDensity = ZoomDensity.CLOSE;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                zoomDensity = ZoomDensity.MEDIUM;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                zoomDensity = ZoomDensity.FAR;
                break;
        }

        mXwalkView.requestFocus();
        // _para[0]==1 hides the vertical scroll bar, and _para[1]==1 turns pinch zoom and the
        // built-in zoom controls on.
        if(_para[0]==1)
        {
            mXwalkView.setVerticalScrollBarEnabled(false);
        }
        else
        {
            mXwalkView.setVerticalScrollBarEnabled(true);
            mXwalkView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        }

        if(_para[1]==1)
        {
            mXwalkView.getSettings().setSupportZoom(true);
            mXwalkView.getSettings().setBuiltInZoomControls(true);
        }
        else
        {
            mXwalkView.getSettings().setSupportZoom(false);
            mXwalkView.getSettings().setBuiltInZoomControls(false);
        }

        mXwalkView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                  return true;  //屏蔽长按事件
               }
        });

        // Page alerts are shown by JsAlert. The end of every page load sends message 8011 to
        // gHandler.
        mXwalkView.setUIClient(new XWalkUIClient(mXwalkView) {
                   @Override
                   public boolean onJsAlert(XWalkView view, String url, String message, XWalkJavascriptResult result) {
                                return JsAlert(view,  url,message,result);
                   }

                @Override
                public void onPageLoadStarted(XWalkView view, String url) {
                    //开始加载
                }

                @Override
                public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {
                    //加载停止

                    Message message = new Message();
                    message.what = 8011;
                    belrolia.gHandler.sendMessage(message);
                }
            });

        // Exposes this object to page script as "mastudio". Every method re-posts its work to
        // gHandler, so queue and state changes happen on that handler's thread rather than the
        // bridge thread.
        mXwalkView.addJavascriptInterface(new Object()
        {
            @JavascriptInterface
            public void post(final String str)
            {
                belrolia.gHandler.post(new Runnable()
                {
                    public void run()
                    {
                        gWebviewVal.add(str);
                        Message message= new Message();
                        message.what= 8080;
                        belrolia.gHandler.sendMessage(message);
                    }
                });
            }

            @JavascriptInterface
            public void global(final String str)
            {
                belrolia.gHandler.post(new Runnable()
                {
                    public void run()
                    {
                        gWebviewBuffer= str;
                    }
                });
            }

            @JavascriptInterface
            public void call(final String str)
            {
                belrolia.gHandler.post(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            JSONObject obj = new JSONObject(str);
                            String task = obj.getString("Task");
                            if(task != null)
                            {
                                jsEngine.parseJs_WKView(str,mXwalkView,gContext);
                                return;
                            }
                        }
                        catch (JSONException e1)
                        {
                            e1.printStackTrace();
                        }
                        gWebviewVal.add(str);
                        Message message= new Message();
                        message.what= 8080;
                        belrolia.gHandler.sendMessage(message);
                    }
                });
            }

            @JavascriptInterface
            public void callAndroidView(final String str)
            {
                belrolia.gHandler.post(new Runnable()
                {
                    public void run()
                    {
                        jsEngine.parseJs_WKView(str,mXwalkView,gContext);
                    }
                });
            }

            @JavascriptInterface
            public void plugin(final String str)
            {
                belrolia.gHandler.post(new Runnable()
                {
                    public void run()
                    {
                        String cmd = arcTools._split(str, ":", 1);
                        String param = arcTools._split(str, ":", 2);
                        if(cmd.equals("link"))
                        {
                            gWebviewVal.add(str);
                            Message message= new Message();
                            message.what= 8080;
                            belrolia.gHandler.sendMessage(message);
                        }
                        else
                            arcTools._Shell(cmd.getBytes(),param.getBytes());
                    }
                });
            }
        }, "mastudio");

        // Returns the view's real position, which differs from n when the shared view already
        // existed.
        n=gLayout.indexOfChild(aView);
        return n;
    }

    public void _GDIWebpage(int _n,byte[] _val)
    {
        if(belrolia.gWebEngine.equalsIgnoreCase("WKWebview"))
            _GDIWebpage_WKView(_n, _val);
        else
            _GDIWebpage_WebView(_n, _val);
    }

    /**
     * Absolute http, https and file URLs are loaded directly. Anything else is treated as HTML and
     * preceded by a script that fills gEnv with the work path, package, server, port, user, gIMEI,
     * platform, enabled flag and screen size. gEnv[6] is left unset.
     */
    public void _GDIWebpage_WKView(int _n,byte[] _val)
    {
        String data= changeCharset(_val,"GB2312");
        String js= "";
        String webDir= arcTools._WorkPath();
        String url= "http://"+belrolia.gServer+ ":"+String.valueOf(belrolia.gPort)+"/" ;

        js= "<!DOCTYPE html><script type=\"text/javascript\">";
        js+= "var gEnv= new Array(20); ";
        js+= "gEnv[0]= \""+ webDir+ "\"; ";
        js+= "gEnv[1]= \"com.belrolia\"; ";
        js+= "gEnv[2]= \""+ belrolia.gServer+ "\"; ";
        js+= "gEnv[3]= \""+ belrolia.gPort+ "\"; ";
        js+= "gEnv[4]= \""+ belrolia.gUser+ "\"; ";
        js+= "gEnv[5]= \""+ belrolia.gIMEI+ "\"; ";
        js+= "gEnv[7]= \""+ "android"+ "\"; ";
        js+= "gEnv[8]= \""+ "1"+ "\"; ";
        js+= "gEnv[9]= \""+ belrolia.gScreenw+ "\"; ";
        js+= "gEnv[10]= \""+ belrolia.gScreenh+ "\"; ";
        js+= "gEnv[11]= \""+ "1"+ "\"; ";
        // gWebviewBuffer is placed between quotes as is, so it must not contain a double quote or
        // the generated script breaks.
        js+= "gEnv[12]= \""+ gWebviewBuffer+ "\"; ";
        js+= "</script>";

        XWalkView aView= (XWalkView) gLayout.getChildAt(_n);

        try
        {
            if (data.indexOf("http://")==0 || data.indexOf("https://")==0)
            {
                aView.loadUrl(data);
            }
            else if (data.indexOf("file://")==0)
            {
                aView.loadUrl(data);
            }
            else
            {
                data= js+ data;
                if(data.indexOf("XMLHttpRequest")>0)
                    aView.loadDataWithBaseURL(url,data,"text/html","utf-8",null);
                else
                    aView.loadDataWithBaseURL("content://com.belrolia",data,"text/html","utf-8",null);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void _GDIWebpage(int _n, boolean _s)
    {
        if (belrolia.gWebEngine.equalsIgnoreCase("WKWebview"))
            _GDIWebpage_WKView(_n, _s);
        else
            _GDIWebpage_WebView(_n, _s);
    }


    /**
     * _s true hides the view with INVISIBLE, which keeps its space in the layout, and false shows
     * it again.
     */
    public void _GDIWebpage_WKView(int _n, boolean _s)
    {
        XWalkView aView= (XWalkView) gLayout.getChildAt(_n);
        try
        {
            if (_s)
            {
                aView.setVisibility(View.INVISIBLE);
                aView.setFocusable(true);
            }
            else
            {
                aView.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    public void _GDIWebpage(int _n,byte[] _fun,byte[] _param)
    {
        if(belrolia.gWebEngine.equalsIgnoreCase("WKWebview"))
            _GDIWebpage_WKView(_n,_fun,_param);
        else
            _GDIWebpage_WebView(_n, _fun, _param);
    }

    /**
     * Calls a page function with one escaped string argument by loading a javascript: URL. For
     * example, fun "show" and param "a" load "javascript:show('a')". The returned byte array is
     * always empty, because no result is read back.
     */
    public byte[] _GDIWebpage_WKView(int _n,byte[] _fun,byte[] _param)
    {
        String jsfun= changeCharset(_fun,"GB2312");
        String jsparam= changeCharset(_param,"GB2312");
        if (jsparam==null) jsparam="";
        XWalkView aView= (XWalkView) gLayout.getChildAt(_n);
        String js= "javascript:";
        js+= jsfun;
        js+= "('";
        js+= belrolia.jsEscape(jsparam);
        js+= "')";
        aView.loadUrl(js);
        byte[] bytes= null;
        try { bytes= "".getBytes("GB2312"); }
        catch (Exception e) {bytes=null; e.printStackTrace();};
        return bytes;
    }

    /**
     * Removes and returns the oldest queued page string as GB2312 bytes, or null when the queue is
     * empty.
     */
    public byte[] _GDIWebpage(int _n)
    {
        byte[] bs= null;
        try
        {
            String str = gWebviewVal.poll();
            if(str!=null)
                bs = str.getBytes("GB2312");
        }
        catch (Exception e) { e.printStackTrace();}
        return bs;
    }

    /**
     * Shows a page alert in a custom dialog 80% of the screen wide. Returning true tells XWalkView
     * that the dialog will settle the result.
     */
    private boolean JsAlert(XWalkView view, String url, String message, final XWalkJavascriptResult result)
    {
        View v = LayoutInflater.from(gContext).inflate(R.layout.dlg_confirm, null);
        TextView confirm = (TextView)v.findViewById(R.id.btn_comfirm);
        TextView cancel = (TextView)v.findViewById(R.id.btn_cancel);
        TextView content = (TextView)v.findViewById(R.id.content);
        content.setText(message);
        final Dialog dialog = new Dialog(gContext);
        dialog.setContentView(v);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.alpha = 0.85f;
        lp.dimAmount = 0.0f; //去背景遮盖
        dialog.getWindow().setAttributes(lp);
        // FLAG_DIM_BEHIND is added, but with dimAmount 0 nothing behind the dialog is visibly
        // darkened.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                result.confirm();
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                result.cancel();
                dialog.dismiss();
            }
        });


        DisplayMetrics dm = gContext.getResources().getDisplayMetrics();
        int displayWidth = dm.widthPixels;
        int displayHeight = dm.heightPixels;
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); //获取对话框当前的参数值
        p.width = (int)(displayWidth*0.8); //宽度设置为屏幕的0.8
        // Tall screens get 576 px plus 12% of the height beyond 1920. For example, 2400 gives
        // 576+57.6, so 633 px, while a 1280-high screen gets 30%, which is 384 px.
        if(displayHeight >= 1920)
         p.height = (int)(576+(displayHeight-1920)*0.12);
        else
            p.height = (int)(displayHeight*0.3);
        // Touches outside the dialog do not close it, so the script result is settled only through
        // one of the two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setAttributes(p);
        dialog.show();

        return true;
    }

    /*
    * changeByteToInt
    * return : int[]
    * use to change buffer to int
    * */
    private int[] _ChangeByteToInt(byte[] buffer)
    {
        // Parses a comma-separated GB2312 list of integers. For example, "3,14,7" becomes
        // {3,14,7}. An empty item or a space makes parseInt throw NumberFormatException.
        String data= changeCharset(buffer,"GB2312");
        int k=0;
        // Counting commas first sizes the array to the comma count plus one.
        for (int i=0; i<data.length();i++) if (data.charAt(i)==',') k++;
        int[] result= new int[k+1];
        for (int i=0;i<k+1;i++)
        {
            if (i==k)
                result[i]= Integer.parseInt(data);
            else
            {
                result[i]= Integer.parseInt(data.substring(0,data.indexOf(",")));
                data= data.substring(data.indexOf(",")+1);
            }
        }
        return result;
    }


    /*
    * _GDIDevice
    * public int _GDIDevice(_id,int _x,int _y,_w,_h,byte[] _name,byte[] _mark,byte[] _ctl,byte[] _tid)
    * _id :button id
    * return :button index
    * */
    public int _GDIDevice(int _id, int _x,int _y,int _w,int _h, byte[] _name, byte[] _mark, byte[] _ctl, byte[] _tid)
    {
        // _ctl is a comma list read as: 0 label, 1 text size, 3 x, 4 y, 5 width, 6 height. Item 2
        // is not read, and fewer than seven items throw ArrayIndexOutOfBoundsException.
        final String data= changeCharset(_name,"GB2312");
        String data1= changeCharset(_ctl,"GB2312");
        final  String datalist[]= data1.split(",");
        final String text=datalist[0];

        final float size= Float.parseFloat(datalist[1]);
        final int btn_x;
        if(datalist[3].endsWith("%")) {
            // A trailing '%' makes the value a share of the screen size. For example, "10%" on a
            // 720-wide screen gives x=72, while a plain "50" is used as pixels.
            btn_x= belrolia.gScreenw * Integer.parseInt(datalist[3].substring(0,datalist[3].indexOf("%")))/100;
        }
        else{
            btn_x= Integer.parseInt(datalist[3]);
        }
        final int btn_y;
        if(datalist[4].endsWith("%")) {
            btn_y = belrolia.gScreenh * Integer.parseInt(datalist[4].substring(0,datalist[4].indexOf("%")))/100;
        }
        else{
            btn_y=  Integer.parseInt(datalist[4]);
        }
        final int btn_w;
        if(datalist[5].endsWith("%")) {
            btn_w= belrolia.gScreenw * Integer.parseInt(datalist[5].substring(0,datalist[5].indexOf("%")))/100;
        }
        else{
            btn_w= Integer.parseInt(datalist[5]);
        }
        final int btn_h;
        if(datalist[6].endsWith("%")) {
            btn_h= belrolia.gScreenh * Integer.parseInt(datalist[6].substring(0,datalist[6].indexOf("%")))/100;
        }
        else{
            btn_h= Integer.parseInt(datalist[6]);
        }

        Button aButton = new Button(gContext);
        aButton.setSingleLine();
        aButton.setText(text);
        aButton.setTextSize(size);
        // The button is placed by the parsed values, 15 px taller, while the intent below still
        // carries the raw _x, _y, _w and _h arguments.
        LayoutParams aParam= new LayoutParams(btn_w,btn_h+15,btn_x,btn_y);
        int n= gLayout.getChildCount();
        aButton.setId(_id);
        gLayout.addView(aButton,n,aParam);

        aButton.setOnClickListener
                (
                        new OnClickListener()
                        {
                            public void onClick(View v)
                            {
                                // The mark is read when clicked. "bloodpressure" and "bloodsugar"
                                // (any case) replace the action, and other marks keep
                                // "com.belrolia.app.device". The intent also carries the device
                                // name, the raw geometry, the parsed _tid list and the mark bytes.
                                String mark = changeCharset(_mark,"GB2312").toLowerCase();
                                Intent intent = new Intent("com.belrolia.app.device");
                                if (mark.equals("bloodpressure"))
                                    intent.setAction("com.belrolia.device.bloodpressure");
                                else if(mark.equals("bloodsugar"))
                                    intent.setAction("com.belrolia.device.bloodsugar");
                                intent.putExtra("deviceName", data);
                                intent.putExtra("_w",_w);
                                intent.putExtra("_h",_h);
                                intent.putExtra("_x",_x);
                                intent.putExtra("_y",_y);
                                intent.putExtra("index",_ChangeByteToInt(_tid));
                                intent.putExtra("remark",_mark);
                                gContext.startActivity(intent);
                            }
                        }
                );

        return n;
    }

    /**
     * Destroys and removes only platform WebView children and leaves every other control,
     * including XWalkView. It walks from the last index down so each removal shifts only indices
     * already visited, though indices held by the native side for later controls still shift.
     */
    public void _GDIClear()
    {
        for (int n=gLayout.getChildCount()-1; n>=0; n--)
        {
            View aView= gLayout.getChildAt(n);
            if (aView instanceof WebView)
            {
                WebView view= (WebView) aView;
                view.destroy();
                gLayout.removeViewAt(n);
            }
        }
    }

    public void _GDIEnabled(boolean b)
    {
        // The loop stops before index 0, so the first child is never changed.
        for (int n=gLayout.getChildCount()-1; n>0; n--)
        {
            View aView= gLayout.getChildAt(n);
            if (aView instanceof XWalkView)
            {
                XWalkView view= (XWalkView) aView;
                // XWalkView children are not disabled. Instead their page's gEnv[8] is set to "1"
                // or "0" for the page script to honour.
                String js= "javascript: gEnv[8]= \"";
                if (b)
                    js+= "1";
                else
                    js+= "0";
                js+= "\"; ";
                view.evaluateJavascript(js,null);
            }
            else
            {
                aView.setEnabled(b);
                aView.setClickable(b);
            }
        }
    }
    
    /**
     * Creates a new platform WebView on every call with JavaScript on and a transparent
     * background. It adds the view at the end of the layout under _id and returns its index.
     */
    public int _GDIWebpage_WebView(int _id, int _x,int _y,int _w,int _h,int[] _para)
    {
        int n;

        LayoutParams aParam= new LayoutParams(_w,_h,_x,_y);
        n= gLayout.getChildCount();
        WebView aView= new WebView(gContext)
        {
        };
        aView.clearHistory();
        aView.clearView();
        aView.getSettings().setJavaScriptEnabled(true);
        aView.setBackgroundColor(Color.TRANSPARENT);

        Random random=new Random();
        int id=1000;
        for(int i=0;i<10;i++)
        {
            id+= Math.abs(random.nextInt())%10;
        }
        aView.setId(id);
        if(gWebviewZoom>0)
            aView.setInitialScale(gWebviewZoom);
        else
            aView.getSettings().setSupportZoom(false);

        DisplayMetrics metrics = gContext.getResources().getDisplayMetrics();
        int screenDensity = metrics.densityDpi;

        ZoomDensity zoomDensity = ZoomDensity.MEDIUM;
        switch (screenDensity)
        {
            case DisplayMetrics.DENSITY_LOW:
                zoomDensity = ZoomDensity.CLOSE;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                zoomDensity = ZoomDensity.MEDIUM;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                zoomDensity = ZoomDensity.FAR;
                break;
        }

        // Default zoom follows the screen density: low uses CLOSE, high uses FAR, and medium or
        // any other density uses MEDIUM.
        aView.getSettings().setDefaultZoom(zoomDensity);
        aView.requestFocus();

        if(_para[0]==1)
        {
            aView.setVerticalScrollBarEnabled(false);
        }
        else
        {
            aView.setVerticalScrollBarEnabled(true);
            aView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        }

        if(_para[1]==1)
        {
            aView.getSettings().setSupportZoom(true);
            aView.getSettings().setBuiltInZoomControls(true);
        }
        else
        {
            aView.getSettings().setSupportZoom(false);
            aView.getSettings().setBuiltInZoomControls(false);
        }

        aView.setWebViewClient
        (
            new WebViewClient()
            {
                // tel: links are left to the WebView's default handling. Every other link sends
                // 8010 and is loaded in this same view.
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    if (url.startsWith("tel:"))
                    {
                        return false;
                    }
                    else
                    {
                        Message message= new Message();
                        message.what= 8010;
                        belrolia.gHandler.sendMessage(message);
                        view.loadUrl(url);
                    }
                    return true ;
                }
                public void onPageStarted(WebView view,String url,Bitmap bmp)
                {
                    super.onPageStarted(view, url, bmp);
                }
                // Sends the same 8011 page-finished message as the XWalkView path.
                public void onPageFinished(WebView view, String s){
                    Message message= new Message();
                    message.what= 8011;
                    belrolia.gHandler.sendMessage(message);
                    super.onPageFinished(view, s);
                }

                // Load errors are ignored, so the native side still receives 8011 when loading
                // ends.
                public void onReceivedError (WebView view,int errorCode, String description, String failingUrl)
                {
                }
            }
        );

        aView.setWebChromeClient(
        new WebChromeClient()
        {
            @Override
            public boolean onJsAlert(WebView view,String url,String message,JsResult result){
                AlertDialog.Builder builder = new AlertDialog.Builder(gContext);
                builder.setTitle("信息");
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                });

                builder.setCancelable(false);
                builder.create();
                builder.show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(gContext);
                builder.setTitle("确认");
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which){
                        result.confirm();
                    }
                });

                builder.setNeutralButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        });

                builder.setCancelable(false);
                builder.create();
                builder.show();
                return true;
            }
        });

        // Same "mastudio" bridge as the XWalkView path, annotated with
        // android.webkit.JavascriptInterface so WebView exposes the methods to script. The only
        // difference is that jsEngine receives this WebView.
        aView.addJavascriptInterface(new Object()
        {
            @android.webkit.JavascriptInterface
            public void post(final String str)
            {
                belrolia.gHandler.post(new Runnable()
                {
                    public void run()
                    {
                        gWebviewVal.add(str);
                        Message message= new Message();
                        message.what= 8080;
                        belrolia.gHandler.sendMessage(message);
                    }
                });
            }

            @android.webkit.JavascriptInterface
            public void global(final String str)
            {
                belrolia.gHandler.post(new Runnable()
                {
                    public void run()
                    {
                        gWebviewBuffer= str;
                    }
                });
            }

            @android.webkit.JavascriptInterface
            public void call(final String str)
            {
                belrolia.gHandler.post(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            JSONObject obj = new JSONObject(str);
                            String task = obj.getString("Task");
                            if(task != null)
                            {
                                jsEngine.parseJs_WebView(str,aView,gContext);
                                return;
                            }
                        }
                        catch (JSONException e1)
                        {
                            e1.printStackTrace();
                        }
                        gWebviewVal.add(str);
                        Message message= new Message();
                        message.what= 8080;
                        belrolia.gHandler.sendMessage(message);
                    }
                });
            }

            @android.webkit.JavascriptInterface
            public void callAndroidView(final String str)
            {
                belrolia.gHandler.post(new Runnable()
                {
                    public void run()
                    {
                        jsEngine.parseJs_WebView(str,aView,gContext);
                    }
                });
            }

            @android.webkit.JavascriptInterface
            public void plugin(final String str)
            {
                belrolia.gHandler.post(new Runnable()
                {
                    public void run()
                    {
                        String cmd = arcTools._split(str, ":", 1);
                        String param = arcTools._split(str, ":", 2);
                        if(cmd.equals("link"))
                        {
                            gWebviewVal.add(str);
                            Message message= new Message();
                            message.what= 8080;
                            belrolia.gHandler.sendMessage(message);
                        }
                        else
                            arcTools._Shell(cmd.getBytes(),param.getBytes());
                    }
                });
            }

        }, "mastudio");

        // The caller's _id is set after the view is configured, and the view is inserted at the
        // index n captured before creation.
        aView.setId(_id);
        gLayout.addView(aView,n,aParam);
        return n;
    }

    /**
     * Same URL-or-inline-HTML split and gEnv prelude as the XWalkView loader. Here the base URL
     * becomes the server only when a specific script name appears within the first 2047 characters
     * of the content.
     */
    public void _GDIWebpage_WebView(int _n,byte[] _val)
    {
        String data= changeCharset(_val,"GB2312");
        String js= "";

        String webDir= arcTools._WorkPath();

        js= "<!DOCTYPE html><script type=\"text/javascript\">";
        
        js+= "var gEnv= new Array(20); ";
        js+= "gEnv[0]= \""+ webDir+ "\"; ";
        js+= "gEnv[1]= \"com.belrolia\"; ";
        js+= "gEnv[2]= \""+ belrolia.gServer+ "\"; ";
        js+= "gEnv[3]= \""+ belrolia.gPort+ "\"; ";
        js+= "gEnv[4]= \""+ belrolia.gUser+ "\"; ";
        js+= "gEnv[5]= \""+ belrolia.gIMEI+ "\"; ";
        js+= "gEnv[7]= \""+ "android"+ "\"; ";
        js+= "gEnv[8]= \""+ "1"+ "\"; ";
        js+= "gEnv[9]= \""+ belrolia.gScreenw+ "\"; ";
        js+= "gEnv[10]= \""+ belrolia.gScreenh+ "\"; ";
        js+= "gEnv[11]= \""+ "1"+ "\"; ";
        js+= "gEnv[12]= \""+ gWebviewBuffer+ "\"; ";
        js+= "</script>";

        WebView aView=  (WebView) gLayout.getChildAt(_n);

        try 
        { 
            if (data.indexOf("http://")==0 || data.indexOf("https://")==0)
            {
                aView.loadUrl(data);
            }
            else if (data.indexOf("file://")==0)
            {
                aView.loadUrl(data);
            }
            else
            {
                // sub is data minus its last character, capped at 2047 characters. Empty data
                // makes substring(0,-1) throw, the catch below swallows it, and nothing is loaded.
                int len= data.length();
                if (len>2048) len=2048;
                String sub= data.substring(0,len-1);
                data= js+ data;
                if (sub.indexOf("baidu.map.1.5.js")==-1)
                    aView.loadDataWithBaseURL("content://com.belrolia",data,"text/html","utf-8",null);
                else
                    aView.loadDataWithBaseURL("http://"+belrolia.gServer,data,"text/html","utf-8",null);
            }
        }
        catch (Exception e) { e.printStackTrace(); }
    }
 
    public void _GDIWebpage_WebView(int _n, boolean _s)
    {
        // Same show and hide rule as the XWalkView version, for a platform WebView at index _n.
        WebView aView= (WebView) gLayout.getChildAt(_n);
        try 
        {
			if (_s)
			{
	            aView.setVisibility(View.INVISIBLE);
	            aView.setFocusable(true);
			}
			else
			{
	            aView.setVisibility(View.VISIBLE);				
			}
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Same javascript: URL call as the XWalkView version. Any page result is discarded, and an
     * empty GB2312 array is returned.
     */
    public byte[] _GDIWebpage_WebView(int _n,byte[] _fun,byte[] _param)
    {
        String jsfun= changeCharset(_fun,"GB2312");
        String jsparam= changeCharset(_param,"GB2312");
        if (jsparam==null) jsparam="";
        WebView aView= (WebView) gLayout.getChildAt(_n);
        String js= "javascript:";
        js+= jsfun;
        js+= "('";
        js+= belrolia.jsEscape(jsparam);
        js+= "')";
        aView.loadUrl(js); 
        byte[] bytes= null;
        try { bytes= "".getBytes("GB2312"); }
        catch (Exception e) {bytes=null; e.printStackTrace();};
        return bytes;
    }
}

/*
 * Runs a native application engine from the belrolia library inside one Activity. Java measures
 * the screen, reads launch arguments and stored or resource settings, and passes device details,
 * connection parameters and UI events to static native methods keyed by the gApplication handle.
 * Startup goes onCreate → InitResource (which may extract drawables on a worker thread) →
 * onCreated, and then either straight to OnConnect or to Initial, which shows a setup or login
 * view. OnConnect builds the drawing view, configures a native device object, checks the license
 * and connects, while a one-second timer posts status messages until OnStartup sets gStatus to 3.
 * From then on, touches, flings and D-pad keys go to the engine, and loss of the network runs
 * OnQuit, which reconnects with bOffline/bResume set so that OnStartup returns to login. Nearly
 * all state is held in static fields shared with gHandler, the views and the worker threads.
 */
package com.belrolia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrolia.common.BadgeUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

public class belrolia extends Activity implements View.OnTouchListener,GestureDetector.OnGestureListener {
	static final String TAG="MAStudio ";
	static arcSetup   m_setup=null;
	static arcLogin   m_login=null;
	static arcMain    m_main=null;
	/**
	 * Phase of the session: 0 after onCreate, 1 once OnConnect has called appConnect, 2 after
	 * OnLogin, 3 once OnStartup or OnResumed has run. Input, redraws, commands and idle calls
	 * reach the engine only at 3, and the status timers dispatch only below 3.
	 */
	static int        gStatus=0;     
	static long       gApplication=0;            
	public static      arcHandler gHandler=null;         
	/**
	 * Root layout that OnConnect creates to hold m_main at child index 0.
	 */
	static AbsoluteLayout gLayout=null;
	static String gServer=null;         
	/**
	 * Defaults to 8400; onArgv, onWakeUp or Initial overwrite it from argv, config.dat or
	 * resources.
	 */
	static int  gPort=8400;
	static String gUser=null;
	static String gPwd=null;
	/**
	 * Sent to the device object as PARAM in GB2312 bytes; OnConnect supplies a fixed default when
	 * it is still null.
	 */
	static String gLogpam=null;
	public     static String gIMEI=null;  
	/**
	 * Target taken from the link= part of argv. When gParam is null, the link bytes are also
	 * passed as the parameter bytes to appStart.
	 */
	static String gLink=null;
	static String gParam=null;
	static Timer  gTimer=null;          
	/**
	 * Count of one-second ticks since the last reset in OnConnect, OnLogin, OnStartup or
	 * OnExit(String).
	 */
	static int    gTimecnt=0;           
	static arcCursor gCursor=null;
	static int    gCurcnt=0;
    public static int    gScreenw=0;
    /**
     * Display height, reduced by the status bar once OnConnect has run; this is the drawing-area
     * height passed to devRECT and to the main view's layout params.
     */
    public static int    gScreenh=0;
    public static int    gStatusbarh=0;
    static Intent  gIntent=null;
    /**
     * Slot [0] selects how StartIntent launches gIntent ("syncIntent" or "camera"), [1] is the
     * target WebView id as text, [2] the JavaScript function name, and [3] the argument
     * callbackIntent passes to it.
     */
    static String[]  gIntentParam=null;
    /**
     * Loading dialog created once in onCreate. While it is non-null, CursorShow and CursorHiden
     * show and hide it instead of toggling gCursor.
     */
    static Dialog  gProgress=null;
    static String  gWebEngine=null;
    static GestureDetector gGesture=null;
    static int     gSDKVer=0;

	static{
	       // Loads the native library when the class loads, before any native method can be
	       // called; System.loadLibrary throws UnsatisfiedLinkError if the library is missing.
	       System.loadLibrary("belrolia"); 
   }
	
	/**
	 * Each run adds one tick and, while the session has not reached status 3, posts 1005 to
	 * gHandler.
	 */
	TimerTask StatusTask=new TimerTask(){
		@Override
		public void run() {
			gTimecnt++;
			if(gStatus<3){
				Dispatch(1005);
			}
		}
	};
	
	@Override
	protected void onNewIntent(Intent intent) {
		Log.d(TAG," onNewIntent ");

		  // Both extras arrive as byte arrays and are decoded as UTF-8; a missing extra leaves its
		  // string null, which onArgv treats as no arguments.
		  byte[] bt=intent.getByteArrayExtra("args");
	      String args=null;
	      if(bt!=null) args=arcTools.changeCharset(bt,"utf-8");
		  bt=intent.getByteArrayExtra("argv");
	      String argv=null;
	      if(bt!=null) argv=arcTools.changeCharset(bt,"utf-8");
		   super.onNewIntent(intent);
	      try{
	    	   // onArgv may overwrite gServer, gUser and gLink. Because gLink is static and is not
	    	   // cleared here, a link set by an earlier launch is also restarted through appStart.
	    	   onArgv(argv,args);
	    	   if(gLink!=null){
    	           // The engine receives link and parameter text as GB2312 bytes, the same
    	           // encoding OnStartup and OnLogin use.
    	           byte[] link=gLink.getBytes("GB2312");
			       byte[] paras=gLink.getBytes("GB2312");
			       if(gParam!=null) paras=gParam.getBytes("GB2312");
			       appStart(gApplication,link,paras); 
	    	   }
	      }catch(Exception e){e.printStackTrace();};
		  String act=intent.getAction();
		  // The connectivity check runs only when the new intent carries the connectivity-change
		  // action; other intents skip it.
		  if(act!=null&&act.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
			  onNetworkChange(intent);
		  }
		
	}
	
	/**
	 * Counts the device as offline only when both the mobile and the Wi-Fi network are
	 * disconnected; a null NetworkInfo counts as disconnected.
	 */
	private void onNetworkChange(Intent intent) {
		Log.d(TAG," onNetworkChange ");
		ConnectivityManager mConnMgr=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo gprs=mConnMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi=mConnMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if((gprs==null||!gprs.isConnected())&&(wifi==null||!wifi.isConnected())){
			// Records the drop so that the next connected event can set the flag back; OnQuit
			// itself decides whether to reconnect.
			connected=false;
			OnQuit("网络断线，是否重新连接登陆？");
		}else{
		    if(!connected){
	              connected=true;
	       }
	    }
	}
	
	@Override
	protected void onStart(){
		Log.d(TAG," onStart ");
		super.onStart();
		
	}
	
	
	@Override
	protected void onResume(){
		Log.d(TAG," onResume ");
	   // Only an established session (status 3) tries to reconnect when the activity comes back to
	   // the foreground.
	   if(gStatus==3) appDidBecomeActive();
		super.onResume();
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before any content view is set, so it comes first, right
		// after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Log.d(TAG," onCreate ");
		gStatus=0;
		// The handler is created before anything can call Dispatch, and the native application is
		// created before any native call uses gApplication.
		gHandler=new arcHandler(this);
	    gApplication=newApplication();
	    System.out.println("------------------BRAND---"+Build.BRAND);
	    gSDKVer = android.os.Build.VERSION.SDK_INT;
	    // GestureDetector(this) uses this activity as its listener, so onFling receives the events
	    // fed in from onTouch and onTouchEvent.
	    gGesture=new GestureDetector(this);
	    gProgress=dlgLoading(this,"正在加载中...");
	    // Takes the window background from a packaged bg_common drawable when one exists;
	    // otherwise it loads the extracted file at the path _FullPath returns.
	    int id=getResources().getIdentifier("bg_common","drawable","com.belrolia");
	    if(id<=0){
	    	String bmp=arcTools._FullPath("bg_common.png");
	    	getWindow().setBackgroundDrawable(Drawable.createFromPath(bmp));
	    }else{
	       Drawable bitmap=getResources().getDrawable(id);
	       getWindow().setBackgroundDrawable(bitmap);
	    }
        // A result of 1 means resources are already in place, so startup continues now. A result
        // of 0 means the extraction thread is still running and will post 8025 when it finishes,
        // so onCreated is not called here.
        int s=InitResource();                
        if(s==1)
        	onCreated();
	}
	
	 public boolean onWakeUp(){
		 
		 // Takes effect only for a launch whose intent has a "username" extra; it returns false
		 // when the intent lacks one, so onCreated falls back to argv or Initial.
		 Intent intent   = getIntent();
		 if(intent!=null){
			 String user=intent.getStringExtra("username");
			 String pwd  =intent.getStringExtra("password");
			 if(user==null) return false;
			 gUser=user;
			 gPwd=pwd;
			 }
		 // Server and port always come from resources on this path; only the credentials come from
		 // the intent.
		 gServer=arcTools._Resource("Default","Server");
		 // Integer.parseInt throws NumberFormatException if the Port resource is missing or not
		 // numeric, and nothing here catches it.
		 gPort=Integer.parseInt(arcTools._Resource("Default","Port"));
		 arcData aData=new arcData();
		 aData.setServer(gServer);
		 aData.setPort(String.valueOf(gPort));
		 aData.setUsername(gUser);
		 aData.setPassword(gPwd);
		     aData.setSave(true);
		     String  dat = arcTools._FullPath("config.dat");   
		    // Writing config.dat also means that a later Initial will find the file and go
		    // straight to the login view.
		    arcTools._saveArcData(dat,aData);
		    
		    DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();    
		    gScreenw = dm.widthPixels;       
		    gScreenh = dm.heightPixels; 
		    Log.d(TAG,TAG+" onWakeUp gScreenh: "+gScreenh);
		    Rect frame = new Rect();    
			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);    
			// frame.top can read 0 before the window has been laid out; OnConnect then falls back
			// to getBarHeight.
			gStatusbarh = frame.top;  
		    Log.d(TAG,TAG+" onWakeUp gStatusbarh: "+gStatusbarh);
		    // getMxBar returns only 0 or -1, so Math.max(...,0) subtracts 0 and gScreenh is left
		    // unchanged.
		    gScreenh=gScreenh-Math.max(getMxBar(),0);
		    OnConnect();
		     return true;
	 }
	
	public void onCreated(){
			
		    // Tries the three launch modes in order: intent credentials (onWakeUp), then argv with
		    // both server and link, and finally Initial's setup or login flow.
		    if(!onWakeUp()){
	    	Log.d(TAG," onCreated ");
	    	byte[] bt=getIntent().getByteArrayExtra("args");
	        String args=null;
	        if(bt!=null) args=arcTools.changeCharset(bt,"utf-8");
			bt=getIntent().getByteArrayExtra("argv");
			String argv=null;
			if(bt!=null) argv=arcTools.changeCharset(bt,"utf-8");
			if(argv!=null){
				    Log.d(TAG,"MAStudio : onCreate.onArgv: "+argv);
				    onArgv(argv,args);
			}; 
		  
			// A link launch needs both values from onArgv; a link given without a server part gets
			// gServer from config.dat or resources, so it usually takes this path too.
			if(gServer!=null&&gLink!=null){   //链接方式启动
				System.out.println("----"+gLink);
			    DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();    
			    gScreenw = dm.widthPixels;       
			    gScreenh = dm.heightPixels; 
			    gScreenh=gScreenh-Math.max(getMxBar(),0);
			   OnConnect();
                return ;
            }
    
            Log.d(TAG," onInital ");
            int n=Initial();
            // Initial returns 0 only in SkipLogin mode, where no view has been shown yet, so the
            // rest of startup is handed to the handler through 1003.
            if(n==0){
		        Message message = new Message();
		        message.what=1003; 
		        gHandler.sendMessage(message);
            }
		    }
	}
	
		
	@Override
	public void onDestroy() {
		Log.d(TAG," onDestroy ");
		  super.onDestroy();
	}
	
	
	  /**
	   * Writes every packaged drawable as an image file into the app's data directory the first
	   * time the app runs. The returned flag tells onCreate whether it may continue now (1) or
	   * must wait for the worker thread (0).
	   */
	  private int InitResource(){
		  int i=1;
		  
		  String proot=getApplicationContext().getFilesDir().getAbsolutePath();
		  // Removes the trailing "files" segment so that the files land in the parent directory,
		  // e.g. "/data/data/PKG/files" becomes "/data/data/PKG/" (the trailing slash stays).
		  proot=proot.substring(0, proot.length()-5);
		  final Field[] fields=R.drawable.class.getDeclaredFields(); 
		  // With no drawable fields there is nothing to extract, so startup continues at once.
		  if(fields.length==0) return i;
		  File file1=new File(proot+"icon_info.png");
		  File file2=new File(proot+"icon.png");
	      // The presence of either icon file marks extraction as already done, so it runs only
	      // when both are absent.
	      if(!file1.exists()&&!file2.exists()){
	    	  initDialog =dlgInstall(this,"系统初始化...");
			  initDialog.setCancelable(false);
			  initDialog.show();
			  WindowManager.LayoutParams lp = initDialog.getWindow().getAttributes(); 
			  lp.alpha = 0.7f; 
			  lp.gravity=Gravity.CENTER;
			  DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();    
			  int w = dm.widthPixels;       
			  int h = dm.heightPixels; 
			  // The install dialog is sized to 58% by 30% of the display, e.g. 626×576 on a
			  // 1080×1920 screen.
			  lp.width=w*58/100;
			  lp.height=h*30/100;
			  initDialog.getWindow().setAttributes(lp); 
	    	  // Decoding and re-encoding every drawable can take a while, so it runs off the UI
	    	  // thread while the non-cancelable dialog is shown.
	    	  new Thread(new Runnable(){
					public void run(){
						File file;
						String proot=getApplicationContext().getFilesDir().getAbsolutePath();
						proot=proot.substring(0, proot.length()-5);
						for(Field field:fields){   
							String fname=field.getName();
							// Looks up the resource id by field name within this application's own
							// package.
							int rid=getResources().getIdentifier(field.getName(),"drawable",getApplicationInfo().packageName);
							Bitmap bt=BitmapFactory.decodeResource(getResources(),rid);      
							// Drawables whose names start with "background_" are saved as JPEG at
							// quality 100. All others become PNG, for which the quality argument
							// has no effect because PNG is lossless.
							if(fname.startsWith("background_")){
								file=new File(proot+field.getName()+".jpg"); 
								try {
									FileOutputStream bos=new FileOutputStream(file);						
						    	    bt.compress(Bitmap.CompressFormat.JPEG,100,bos);
						    	    bos.flush();
						  		    bos.close();
								} catch (Exception e) {
									// Removes a partly written file so that a failed image does
									// not remain on disk as a truncated file.
									file.delete();
									e.printStackTrace();
								}
							}else{
							    file=new File(proot+field.getName()+".png"); 
							    
							    try {
								    FileOutputStream bos=new FileOutputStream(file);
								    bt.compress(Bitmap.CompressFormat.PNG,0,bos);
								    bos.flush();
								    bos.close();
							    } catch (Exception e) {
								    file.delete();
								    e.printStackTrace();
							    }      
							}
						}
						// Dismisses the dialog and posts 8025 only after the whole loop, so the
						// handler sees extraction as finished.
						initDialog.dismiss();
		                Message message = new Message();
		                message.what=8025; 
		                gHandler.sendMessage(message);
					 }
	    		}).start(); 
	    	 
	    	 i=0;
	       }
	      return i;
	 }
	  
	  /**
	   * Reads launch text that can contain a server part ("server=…") followed by a link part
	   * ("link=" or "&link="). It fills gServer, gPort, gUser, gPwd, gLink and gParam, and takes
	   * any value it does not find from config.dat or from resource defaults.
	   */
	  public void onArgv(String _argv,String _args){
	    Log.d(TAG," onArgv ");
	    if(_argv!=null){
	    	// The notice is shown before parsing; its cancel button ends the process, and its
	    	// confirm button only dismisses the dialog.
	    	Dialog dlg= dlgNotice(this,"您确定要处理吗？");
	    	dlg.show();
        	int n1=_argv.indexOf("server=");	  
        	// The search for "&link=" comes first so that the server part ends just before the
        	// ampersand; if it is not found, a bare "link=" is tried.
        	int n2=_argv.indexOf("&link=");	  
        	if(n2==-1)	n2=_argv.indexOf("link=");	  
	    	
        	int len=_argv.length();
        	String buffer="";
        	if(n1!=-1){
        	  // Takes the server part, running from "server=" up to the link part or, when there
        	  // is no link part, to the end of the string.
        	  buffer=_argv.substring(n1,(n2==-1)?len:n2);
	    	  // The server part is split at "?" into two pieces. The value after "=" in the first
	    	  // piece is split at ":" into host and port, and the value after "=" in the second
	    	  // piece is split at ":" into user and password.
	    	  String p1=arcTools._split(buffer,"?",1);
              String p2=arcTools._split(buffer,"?",2);
              String data=arcTools._split(p1,"=",2);
              gServer=arcTools._split(data,":",1);
              // Integer.parseInt throws if the port field is missing or not numeric, and nothing
              // in onArgv catches it.
              gPort=Integer.parseInt(arcTools._split(data,":",2));  
              data=arcTools._split(p2,"=",2);
              gUser=arcTools._split(data,":",1);
              gPwd=arcTools._split(data,":",2);
        	}else{
          	  // With a link but no server part, the saved connection in config.dat is used when it
          	  // exists; otherwise the resource server and port are used with a fixed user and an
          	  // empty password.
          	  if(n2!=-1){
          	     String dat = arcTools._FullPath("config.dat");   
        	     arcData aData = arcTools._getArcData(dat);
        	     if(aData!=null){
        	         gServer=aData.getServer();
        	         gPort=Integer.parseInt(aData.getPort());  
        	         gUser=aData.getUsername();
        	         gPwd=aData.getPassword(); 
        	     }else{
        	         gServer=arcTools._Resource("Default","Server");
        	         gPort=Integer.parseInt(arcTools._Resource("Default","Port")); 
        	         gUser="mas";
        	         gPwd="";
        	     }
          	  } 
        	} 
        	
        	if(n2!=-1){
        	   // The link part is split at "?" into the link text and gParam; the "link=" (5
        	   // characters) or "&link=" (6 characters) prefix is then removed.
        	   buffer=_argv.substring(n2);
        	   String p1=arcTools._split(buffer,"?",1);
        	   gParam=arcTools._split(buffer,"?",2);	
        	   if(p1.startsWith("link=")){
        		gLink=p1.substring(5);}
        	   else if(p1.startsWith("&link=")){
        		gLink=p1.substring(6);
        	   }
        	}
	    }
	  }
	  
	  /**
	   * Lets callers send an arbitrary key code straight to the engine, with no gStatus check.
	   */
	  public void onKeyDown(long _KeyCode){
		  OnKeydown(gApplication,_KeyCode);
	  }
	  
	  @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event){
		  
		 // Back always returns true. Before status 3, or when there is no main view, it asks
		 // whether to exit; otherwise it goes to the engine as DPAD_LEFT.
		 if(keyCode == KeyEvent.KEYCODE_BACK){
	    	if(gStatus!=3||m_main==null){
	    	  OnExit();
	    	}else{
		    	  OnKeydown(gApplication,KeyEvent.KEYCODE_DPAD_LEFT);
		      }
		    return true;
	      }	
	    
		 // D-pad keys are forwarded in status 3 but still fall through to super.onKeyDown, so the
		 // system also handles them.
		 if(gStatus==3&&m_main!=null){
	    		    if(keyCode==KeyEvent.KEYCODE_DPAD_LEFT){
	    			    Log.d("MASTUDIO"," b02 ");
		     			OnKeydown(gApplication,KeyEvent.KEYCODE_DPAD_LEFT);
		            }else
	    	    	  if(keyCode==KeyEvent.KEYCODE_DPAD_RIGHT){
		     			OnKeydown(gApplication,KeyEvent.KEYCODE_DPAD_RIGHT);
		     	      }
	    	    	  else
			          if(keyCode==KeyEvent.KEYCODE_DPAD_UP){
				     	OnKeydown(gApplication,KeyEvent.KEYCODE_DPAD_UP);
			          }
						else
						if(keyCode==KeyEvent.KEYCODE_DPAD_DOWN){
							OnKeydown(gApplication,KeyEvent.KEYCODE_DPAD_DOWN);
						}
						else
				        if(keyCode==KeyEvent.KEYCODE_DPAD_CENTER){
				          OnKeydown(gApplication,KeyEvent.KEYCODE_DPAD_CENTER);
				       }
	   }
	   return super.onKeyDown(keyCode, event);
  }
	  
	  /**
	   * Position and time saved at ACTION_DOWN, in the adjusted coordinates onTouchEvent computes,
	   * for click detection at ACTION_UP.
	   */
	  private long downRawx,downRawy;
	  private long downTime;
	  
	  @Override
	  public boolean onTouch(View v, MotionEvent event) {
		  
		  return gGesture.onTouchEvent(event);
	  }


	  /**
	   * Minimum travel in pixels and minimum speed in pixels per second before a fling is passed
	   * on.
	   */
	  private static final int FLING_MIN_DISTANCE = 50;
      private static final int FLING_MIN_VELOCITY = 200;
	  @Override
	  public boolean onFling(MotionEvent e1, MotionEvent e2, float x, float y)
      {
          
          // n is positive when horizontal travel is larger than vertical. For example, from
          // (300,400) to (180,430): n = 120 − 30 = 90, and with dx = 120 > 50 and enough speed
          // this is a left fling, type 1.
          int n=Math.abs((int)e1.getX()-(int)e2.getX())-Math.abs((int)e1.getY()-(int)e2.getY());
		  if(n>0 && e1.getX()-e2.getX()>FLING_MIN_DISTANCE && Math.abs(x)>FLING_MIN_VELOCITY)   
		  {   
			  // Before status 3 a fling is consumed but not forwarded. The type codes are 1 for
			  // left, 3 for right, 4 for up and 2 for down, always sent with the start point of
			  // the fling.
			  if(gStatus!=3) return true;
			  // Fling left   
                   OnGesture(gApplication,1,(long)e1.getX(),(long)e1.getY(),0);
			}else    
			if(   n>0  && e2.getX()-e1.getX()>FLING_MIN_DISTANCE && Math.abs(x)>FLING_MIN_VELOCITY)   
			{   
				 if(gStatus!=3) return true;
			// Fling right   
	                  OnGesture(gApplication,3,(long)e1.getX(),(long)e1.getY(),0);
		    }else
        	if(   e1.getY()-e2.getY()>FLING_MIN_DISTANCE&&Math.abs(y)>FLING_MIN_VELOCITY)   
			{   
        		 if(gStatus!=3) return true;
			// Fling up
	                  OnGesture(gApplication,4,(long)e1.getX(),(long)e1.getY(),0);
		    }else
		    if(   e2.getY()-e1.getY()>FLING_MIN_DISTANCE&&Math.abs(y)>FLING_MIN_VELOCITY)   
			{   
		    	 if(gStatus!=3) return true;
			// Fling down
		             OnGesture(gApplication,2,(long)e1.getX(),(long)e1.getY(),0);
		    }
		        // Returns true even when no branch matched, so the detector treats every fling as
		        // handled.
		        return true;
      }

	  @Override
	  public boolean onTouchEvent(MotionEvent event) {
		  
		  // An offline press gets only a toast; the block below is skipped because it requires
		  // !bOffline.
		  if(bOffline&&event.getAction()==MotionEvent.ACTION_DOWN){
			  Toast.makeText(this, "网络未准备好，请等待!",Toast.LENGTH_LONG).show();
		  }
		  
		  if((event.getAction() == MotionEvent.ACTION_DOWN||event.getAction()==MotionEvent.ACTION_MOVE||
				  event.getAction()==MotionEvent.ACTION_UP)&&gStatus==3&&!bOffline) {
			  long x=(long) event.getRawX();
	          long y=(long) event.getRawY();
	          Log.d(TAG," rawX : "+x+" rawY:"+y);
	          // On SDK 11 and later, y is moved into window coordinates by subtracting the status
	          // bar height, or 50 when it is unknown. A RawY resource then adds a fixed offset.
	          // For example, rawY 500 with gStatusbarh 72 gives 428, and RawY "10" gives 438.
	          if(gSDKVer>=11){
	        	  if(gStatusbarh==0) 
	        		   y=y-50;
	        	  else
	        	      y=y-gStatusbarh;    
	          }
	          String RawY=arcTools._Resource("Application", "RawY");
	          if(RawY!=null) y=y+Integer.parseInt(RawY);	         	          
	          if(event.getAction() == MotionEvent.ACTION_DOWN){
	              downTime = event.getEventTime();
	              downRawx=x;downRawy=y;
	          }
	         if(event.getAction() == MotionEvent.ACTION_UP){
	            Rect frame = new Rect();    
			    getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);    
			    int statusBarHeight = frame.top;    
			    int contentTop = getWindow().findViewById(android.R.id.content).getTop();    
			    int titleBarHeight = contentTop - statusBarHeight;    
				    long upTime = event.getEventTime();
				    // a short, nearly stationary press counts as a click
				    if((Math.abs(downRawx-x)<=20)&&(Math.abs(downRawy-y)<=20)&&(upTime-downTime < 300)){
			            // The title bar height is added back before the click goes to the engine.
			            // With content top 72 and status bar 72 it adds 0; ACTION_MOVE only passes
			            // through this block.
			            OnMouse(gApplication,x,y+titleBarHeight,1);
			        }
			}
		  }
	        // The detector always receives the event, even offline or before status 3, so that
	        // onFling can make its own status checks.
	        gGesture.onTouchEvent(event); 
		    return super.onTouchEvent(event); 
	    }
	  
	  /**
	   * A rectangle of all zeros redraws the whole view. Otherwise the area grows by one pixel on
	   * the left, top and bottom, e.g. (10,20,30,40) becomes (9,19,30,41). Nothing is drawn before
	   * status 3.
	   */
	  public void Invalidate(int _left,int _top,int _right,int _bottom){
		  if(gStatus!=3||m_main==null) return ;
		  if(_left==0&&_top==0&&_right==0&&_bottom==0){
	           m_main.invalidate();
		  }else{
		    m_main.invalidate(_left-1,_top-1,_right,_bottom+1);
		  }
		  Log.d(TAG," Inv 01 ");
	  }
	  
	  public void Invalidate(){
		  if(m_main!=null)m_main.invalidate();
		  Log.d(TAG," Inv 02 ");
	  }
	  
	  public void Invacursor(){
		  if(m_main!=null) {
			  m_main.invalidate();
		  }
		  Log.d(TAG," Inv 03 ");
	  }
	  
	  /**
	   * A fresh Message is used for each call because a Message that has been sent must not be
	   * reused while it is still queued.
	   */
	  public void Dispatch(int _msg){
	        Message msg = new Message();
            msg.what=_msg;                              
            gHandler.sendMessage(msg); 
	   }
	  
	  /**
	   * Measures the screen and chooses the first screen. It returns 0 in SkipLogin mode, where
	   * credentials come from resources and no view is shown, and 1 after showing a login or setup
	   * view.
	   */
	  public int  Initial(){
	    
		  DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();    
		  gScreenw = dm.widthPixels;       
		  gScreenh = dm.heightPixels;  
		    
		  Rect frame = new Rect();    
		  getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);    
		  gStatusbarh = frame.top;   
		  // When the window frame has no top offset yet, the status bar height is read from system
		  // dimensions by reflection instead.
		  if(gStatusbarh==0)
			 gStatusbarh = getSysBarHeight();
          gScreenh=gScreenh-Math.max(getMxBar(),0);
          
		  // Only the exact text "true", in any case, enables SkipLogin. Missing resources fall
		  // back to a loopback server, port 8400, and empty user and password.
		  String  str = arcTools._Resource("Application","SkipLogin");
			 if(str!=null&&str.equalsIgnoreCase("true")){
				 Log.d(TAG," SkipLogin ");
				 str=arcTools._Resource("Default","Server");
				 if(str!=null)
					 gServer=str;
				 else
					 gServer="127.0.0.1";
				 str=arcTools._Resource("Default","Port");
				 if(str!=null)
					 gPort=Integer.parseInt(str);
				 else
					 gPort=8400;
				 str=arcTools._Resource("Default","Phone");
				 if(str!=null)
					  gUser=str;
				 else
					  gUser="";
				 str=arcTools._Resource("Default","Pwd");
				 if(str!=null)
					  gPwd=str;
				 else
					  gPwd="";
				 
				 return 0;
			}else{
			   String  dat = arcTools._FullPath("config.dat");
			   boolean bFind=arcTools._FileExist(dat);
			   // A saved config.dat always leads to login. Without one, setup is skipped only when
			   // SkipSetup is "true".
			   if(bFind){
				  CreateLogin();               //Login
			   }else{
				 str = arcTools._Resource("Application","SkipSetup"); 
				 if(str==null)
					  CreateSetup();              //Setup
				 else if(str.equalsIgnoreCase("true"))
					  CreateLogin();               //Login
				 else
					  CreateSetup();              //Setup
			    }
			   // 10000 is the end of the window progress range, so any progress indicator shows as
			   // complete.
			   setProgress(10000);
			   return 1;
			} 
	 }
	  
	  /**
	   * Frees the old native application before creating a new one, then clears m_main so that
	   * key, redraw and exit checks behave as they do before the session.
	   */
	  public void ReLogin(String msg){
		  if(gApplication!=0)freeApplication(gApplication);
		  
		  gApplication=newApplication();             //NewApp
		  DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();    
		  gScreenw = dm.widthPixels;       
		  gScreenh = dm.heightPixels;  
		  gScreenh=gScreenh-Math.max(getMxBar(),0);
		   
		  m_main=null;
		  m_login=new arcLogin(this);         //Login
	   setContentView(m_login.getLayout(this)); 
	   if(msg!=null)
		  Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	 }
	  
	  public void CreateSetup(){
		  m_setup=new arcSetup(this);         //Setup
		  setContentView(m_setup.getLayout(this)); 
	   }
	  
	  public void CreateLogin(){
		  m_main=null;
		  m_login=new arcLogin(this);         //Login
		  setContentView(m_login.getLayout(this)); 
	   } 
	  
	  public void CreateMain(){
	      m_main=new arcMain(this,gApplication,gLayout); //Main
		  setContentView(m_main); 
	    }  
	  
	  /**
	   * Counts a network as usable when the active network is connected or still connecting; any
	   * exception from the service is treated as no network.
	   */
	  public boolean NetStatus(){
		   try {     
	           ConnectivityManager cm=
	                   (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	    
	           NetworkInfo netInfo=cm.getActiveNetworkInfo();
	           if(netInfo!=null && netInfo.isConnectedOrConnecting()){    
	           return true;    
	           }    
           } catch (Exception e) {    
                  return false;     
           }
		return false; 
	 }
	  
	  private boolean bResume=false;
	  private boolean bOffline=false;
	  private boolean connected=true;
	  
		
	  /**
	   * Reconnects only when OnQuit has flagged the session as offline and no reconnect is already
	   * in progress; setting bResume prevents a second attempt.
	   */
	  public void appDidBecomeActive(){	
		if(!NetStatus()){
	    	Toast.makeText(this, "网络未准备好，请等待!",Toast.LENGTH_LONG).show();
	    }else if(bOffline&&!bResume){
	    	bOffline=true;
			bResume=true;
	    	CursorShow();
	    	appConnect(gApplication,gServer,gPort);
	    }
	}

	  /**
	   * Runs once per outage: bOffline stops repeat calls and touch forwarding until OnResumed or
	   * OnStartup clears it.
	   */
	  public void OnQuit(String _msg){
		     if(gStatus==3&&!bOffline){
		    	  bOffline=true;
		    	  // Engine drawing is switched off until OnResumed turns it back on.
		    	  m_main._GDIEnabled(false);
		         if(!NetStatus()){
		        	Toast.makeText(this, "网络未准备好，请等待!",Toast.LENGTH_LONG).show();
		         }else{
		        	 bResume=true;
		        	 
		             // bResume is set before appConnect, so the OnStartup that follows returns to
		             // the login view instead of starting a new session.
		             CursorShow();
		   		     appConnect(gApplication,gServer,gPort);
		         }
		    }
     }
      
      /**
       * Reads the platform's internal status_bar_height dimension by reflection and converts it to
       * pixels; it returns 0 if any step fails.
       */
      public int getSysBarHeight(){
    	int x=0,sbar=0; 
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
		    Object obj = c.newInstance();
		    Field field = c.getField("status_bar_height");
		    x = Integer.parseInt(field.get(obj).toString());
		    sbar = getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
		    Log.e("belrolia", "get status bar height fail");
		    e1.printStackTrace();
		}
		return sbar;
      }
	  
	  /**
	   * Prefers the bar height stored in config.dat by OnConnect. Otherwise it uses getMxBar,
	   * mapping -1 to 0; h is only logged.
	   */
	  public static int getBarHeight(int h){
		int n=0;
	    String  dat = arcTools._FullPath("config.dat");
	    arcData aData=arcTools._getArcData(dat);
	    if(aData!=null)
	      n=aData.bar;
	    else{
		  n=getMxBar();
		  if(n==-1) {Log.d(TAG,"getBarHeight: gScreenh= "+h);n=0;}
		}
	    return n;
	  }
     
     /**
      * Returns 0 when the brand is Meizu (the 1152 case changes nothing) and -1 for every other
      * brand.
      */
     public static int getMxBar(){
       int i=0;
       String m=Build.BRAND;
       String v=android.os.Build.MODEL;
       Log.d(TAG," getMxBar "+m+" w= "+gScreenw+" model: "+v);
       if(m.equalsIgnoreCase("Meizu")){
         switch (gScreenw){
         case 1152:
           break;
         }
       }else{
         i=-1;
       }
	   return i;
	  }
   
	 
	public void OnLogin(){          //Login
		  try {
		    byte[] u=gUser.getBytes("GB2312");
		    byte[] p=gPwd.getBytes("GB2312");
		    appLogin(gApplication,u,p);
		    // gStatus becomes 2 only if encoding and appLogin return without an exception; a null
		    // gUser or gPwd leaves the status as it was.
		    gStatus=2;gTimecnt=0;
		} catch (Exception e) {
	    	    e.printStackTrace();
		}
	  }
	  
	  /**
	   * Ends a reconnect: it clears the offline flags, returns to status 3, enables drawing again
	   * and hides the busy indicator.
	   */
	  public void OnResumed(){
		  bResume=false;
		  bOffline=false;
		  gStatus=3;
		  m_main._GDIEnabled(true);
		  CursorHiden();
		  Invalidate();
      }
	  
	  /**
	   * Starts the push service when a Push/Server resource exists. A reconnect (bResume) goes
	   * back to appHome and the login view; otherwise the session is started and gStatus set to 3.
	   */
	  public void OnStartup(){
		  String pip=arcTools._Resource("Push","Server");
		  if(pip!=null){
			  Intent push = new Intent("com.belrolia.pushService");
			  push.setPackage(getPackageName());
			  startService(push);
		  }
		  if(bResume){
			  DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();    
			  gScreenw = dm.widthPixels;       
			  gScreenh = dm.heightPixels;  
			  gScreenh=gScreenh-Math.max(getMxBar(),0);
			  appHome(gApplication);
			  bResume=false;
			  bOffline=false;
			  CreateLogin();
		  }else{
			  // gTimer, which OnConnect creates, is cancelled here, so the status ticks stop once
			  // the session starts.
			  gTimer.cancel();
			  gTimecnt=0;
			  String m_ver=arcTools._Resource("Application", "Ver");
			  if(m_ver==null) m_ver="1.0";
			  // The version from resources, "1.0" if absent, is passed to the engine; a true
			  // result makes update show the upgrade prompt.
			  boolean rt=appUpgrade(gApplication,m_ver);
			  update(rt);
			  if(gLink==null)
				  appStartup(gApplication);
			  else{
				  try{
					  byte[] link=gLink.getBytes("GB2312");
					  byte[] para=gLink.getBytes("GB2312");
					  if(gParam!=null) para=gParam.getBytes("GB2312");
					  appStart(gApplication,link,para);
				  }catch(Exception e){
					  e.printStackTrace();
				  }
			  }
			  gStatus=3;
			  // The cursor timer is created only once per process and ticks every 300 ms; later
			  // startups reuse it.
			  if(gCursor==null){
				  gCursor=new arcCursor();
				  new Timer().scheduleAtFixedRate(gCursor,0,300);
			  }
			  BadgeUtil.m_count=0;
			  // Clears the launcher badge count both in BadgeUtil's counter and on the launcher.
			  BadgeUtil.resetBadgeCount(getApplicationContext());
		  }
	  }
	  
	  /**
	   * Sets up the drawing surface and the native engine, then connects. The steps are: measure
	   * the status bar, create the view, configure and apply a device object, check the license,
	   * choose the web engine, connect, and start the one-second status timer.
	   */
	  public void OnConnect(){     //Connect
	     Rect frame = new Rect();    
	     getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);    
	     gStatusbarh = frame.top; 
	     // A measured height is saved to config.dat so that later runs, where frame.top may still
	     // read 0, can get it back through getBarHeight.
	     if(gStatusbarh>0){
	    	 String  dat = arcTools._FullPath("config.dat");
	    	 arcData aData=arcTools._getArcData(dat); 
             if(aData==null) aData = new arcData();
	         aData.setBar(gStatusbarh);
	         arcTools._saveArcData(dat,aData);
	      }
	      
	      if(gStatusbarh==0) gStatusbarh=getBarHeight(gScreenh);
	      // For example, a 1920-pixel display with a 72-pixel status bar gives a drawing height of
	      // 1848.
	      gScreenh=gScreenh-gStatusbarh;

		  Log.d(TAG," Rect : gScreenh: "+gScreenh+"gStatusbarh: "+gStatusbarh);
    	  gLayout=new AbsoluteLayout(this);
          AbsoluteLayout.LayoutParams aParam=new AbsoluteLayout.LayoutParams(gScreenw,gScreenh, 0, 0);
          belrolia.m_main=new arcMain(this,gApplication,gLayout);
          // switch the view to a software layer where the API is available
		  try{    
			  // setLayerType is looked up by reflection. Where it exists, the view is switched to
			  // a software layer; where it does not, NoSuchMethodException is caught and the view
			  // stays as it is.
			  Method setLayerTypeMethod = belrolia.m_main.getClass().getMethod("setLayerType",new Class[]{int.class,Paint.class});    
			  if(setLayerTypeMethod!=null){    
				  setLayerTypeMethod.invoke(belrolia.m_main, new Object[]{View.LAYER_TYPE_SOFTWARE,null});    
			  }    
			    
		  }catch (NoSuchMethodException e){    
		        e.printStackTrace();    
			}catch (IllegalArgumentException e){    
		        e.printStackTrace();    
			}catch (IllegalAccessException e){    
		        e.printStackTrace();    
			}catch (InvocationTargetException e){    
		        e.printStackTrace();    
			}
          gLayout.addView(belrolia.m_main,0,aParam);
          setContentView(gLayout);
          // The zoom is stored for arcMain, defaulting to 0; a non-numeric value makes parseInt
          // throw.
          String wzoom=arcTools._Resource("Webpage","Zoom");
          if(wzoom==null)
        	  arcMain.gWebviewZoom=0;
          else
              arcMain.gWebviewZoom=Integer.parseInt(wzoom);
          
          // Every dev* setting must be applied before appInit reads the device, and freeDevice
          // runs only after appInit.
          long gdevice=newDevice();
          String m_workpath=arcTools._WorkPath();
          devROOT(gdevice,m_workpath);                          //WorkPath
          String m_ver=arcTools._Resource("Application", "Ver");
          if(m_ver==null) m_ver="1.0";
          devVER(gdevice,m_ver);                     //VER
          TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
          // Falls back to a fixed string of zeros when getDeviceId returns null. The value is also
          // kept in gIMEI, which is put into the upgrade URL.
          String m_imei = telephonyManager.getDeviceId();  
          if(m_imei==null)m_imei="000000000000";
          devIMEI(gdevice,m_imei);                             //IMEI
          gIMEI=m_imei;
          try {
			if(gLogpam==null) gLogpam="000000000001";
              byte[] Logpam=gLogpam.getBytes("GB2312");
		      devPARAM(gdevice,Logpam);                    //PARAM
		} catch (Exception e) {
			e.printStackTrace();
		};    
	      int[] result=new int[4];
	      result[0]=0;
	      result[1]=0;
	      result[2]=gScreenw;
	      result[3]=gScreenh;
		  // The drawing rectangle is left, top, right, bottom = 0, 0, gScreenw, gScreenh.
		  devRECT(gdevice,result);   //RECT
	      int[] keyboard=new int[5];
	      // Order of the keys the engine accepts: left, right, up, down, center, the same codes
	      // onKeyDown forwards.
	      keyboard[0]=KeyEvent.KEYCODE_DPAD_LEFT;
	      keyboard[1]=KeyEvent.KEYCODE_DPAD_RIGHT;
	      keyboard[2]=KeyEvent.KEYCODE_DPAD_UP;
	      keyboard[3]=KeyEvent.KEYCODE_DPAD_DOWN;
	      keyboard[4]=KeyEvent.KEYCODE_DPAD_CENTER;
		  devKEYBOARD(gdevice,keyboard);                     //KEYBOARD
		  String str=arcTools._Resource("Application", "Temp");
		  if(str==null)
		     devTEMP(gdevice,m_workpath);                      //TEMP
		  else
		     {
			   // A configured temp directory is created, with any missing parents, before it is
			   // passed to the device.
			   File file=new File(str);
			   if(!file.exists()) file.mkdirs();
			      devTEMP(gdevice,str);                      //TEMP
		     }
		  String license=arcTools._FullPath("license.dat");
		  devLICENSE(gdevice,license);                        //LICENSE
		    
		  appInit(gApplication,gdevice);                     //INITIAL
		  freeDevice(gdevice);
		  
		  // When the license check fails, the only way on is the OK button, which frees the engine
		  // and kills the process. Returning here skips appConnect, so gStatus stays at 0 and no
		  // status timer starts.
		  if(!appLicense(gApplication,m_imei,license)){         //verify
			  String msg="设备号["; 
				  msg=msg+m_imei;
				  msg=msg+"]许可未通过验证，请联系管理员。";
           new AlertDialog.Builder(this).setTitle("belrolia")
					.setMessage(msg)
					.setIcon(R.drawable.icon_info)
					.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog,   int whichButton) {
						 setResult(RESULT_OK);
					     OnFree();
				         finish();
					     android.os.Process.killProcess(android.os.Process.myPid());
					 }
				   }).show();
           return ;  
		  } ;
		  
		  
		  // Chosen once per process. When absent a default is used, recognised names are
		  // normalised without regard to case, and other values are kept unchanged.
		  if(gWebEngine==null) {
		    gWebEngine=arcTools._Resource("Application", "Engine");
		    if(gWebEngine==null)
		       gWebEngine="WKWebview";
		    else
		    if(gWebEngine.equalsIgnoreCase("wkwebview"))
		       gWebEngine="WKWebView";
		    else if (gWebEngine.equalsIgnoreCase("uiwebview"))
		    	   gWebEngine="UIWebView";
		    		     
	    	// getMxBar is not -1 only on Meizu devices, which therefore always get UIWebView.
	    	if(getMxBar()!=-1) gWebEngine="UIWebView"; 
		  }
		  
		  Log.d(TAG,"connect: "+gServer+":"+gPort);
		  appConnect(gApplication,gServer,gPort);                       //Connect
		  
		  gStatus=1;
	      gTimecnt=0;
		   // A daemon timer, so it does not keep the process alive. Its task counts ticks and
		   // posts 1005 every second until gStatus reaches 3.
		   gTimer = new Timer(true);
		   gTimer.scheduleAtFixedRate(new TimerTask(){
							 @Override
							public void run() {
								  gTimecnt++;
								  if(gStatus<3){
						           Dispatch(1005);
								  }
							}
				        },0,1000);
	  }
    
	 /**
	  * Engine entry points in the native library; each takes the handle from newApplication, or
	  * from newDevice for the dev* calls.
	  */
	 public static native long newApplication();
	 public static native void freeApplication(long app);
	 public static native void appConnect(long app,String server,int port);
	 public static native boolean appUpgrade(long app,String ver);
	 public static native String  appUpgradeVer(long app);
	 public static native void appInit(long app,long device);
	 public static native void appLogin(long app,byte[] user,byte[] pwd);
	 public static native void appStartup(long app);
	 public static native void appStart(long app,byte[] link,byte[] param);
	 public static native void appHome(long app);
	 public static native void appFormRelease(long app);
	 public static native void OnCommand(long app,long cmd,long act);
	 public static native void OnGesture(long app,long type,long x,long y,long extra);
	 public static native void OnMouse(long app,long x,long y,long action);
	 public static native void OnKeydown(long app,long keycode);
	 public static native void OnIdlesse(long app);
	 public static native void OnData(long app);
	 public static native boolean appLicense(long app,String imei,String license);
	 
	 public static native long newDevice();
	 public static native void freeDevice(long device);
	 public static native void devIMEI(long device,String imei);
	 public static native void devVER(long device,String ver);
     public static native void devROOT(long device,String root);
     public static native void devTEMP(long device,String path);
     public static native void devPARAM(long device,byte[] param);
     public static native void devLICENSE(long device,String license);
     public static native void devRECT(long device,int[] rect);
	 public static native void devKEYBOARD(long device,int[] keys);
	    
	    public void OnData(){               //Data
	    	CursorHiden();
	    	// The previous drawing is cleared only when no reconnect is in progress, so the screen
	    	// is kept while the session resumes.
	    	if(m_main!=null&&!bResume)
	    	   m_main._GDIClear();
	    	OnData(gApplication);
	    } 
	    
	 
	    public void OnCommand(int _cmd,int _act){
		    // Commands from the UI are dropped until the session reaches status 3.
		    if(gStatus==3)OnCommand(gApplication,_cmd,_act);
	    } 
	    
	    public void OnIdlesse(){
		    if(gStatus==3)OnIdlesse(gApplication);
	    }
	    
	    public void OnFree(){
	    	
	     // Resets the handle after freeing it so that a second OnFree, or ReLogin, does not free
	     // it again.
	     if(gApplication!=0)freeApplication(gApplication);
	     gApplication=0;
	     String m_workpath=arcTools._WorkPath();
	     
	     String str = arcTools._Resource("Application", "Temp");
		  if(str!=null){
			 File tmp=new File(str);
			 // If the configured temp directory does not exist, a tmp folder on the SD path is
			 // used instead; nothing is dumped when the temp path equals the work path.
			 if(!tmp.exists())str=arcTools.getSDPath()+"/tmp";
             if(!m_workpath.equals(str))arcTools._FileDump(str);
		  }
         Intent push = new Intent("com.belrolia.pushService");
         push.setPackage(getPackageName());
         String kp=arcTools._Resource("Push", "Keep");
         // The push service is stopped when Push/Keep is absent or "false"; any other value keeps
         // it running.
         if(kp==null){
           stopService(push);
         }
         else
         if(kp.equalsIgnoreCase("false")) 
		   stopService(push);
	   	}
	    
     public void OnExit(){
	  		
    	arcTools._Resource("Application", "Title");
    	Dialog dlg= dlgConfirm(this,"你确定要退出吗？");
    	dlg.show();
	  	}
	    
     public void OnExit(String _msg){

    	    	gTimecnt=0;
    	    	// Stops the status timer before asking, so no more 1005 messages arrive while the
    	    	// exit dialog is open.
    	    	if(gTimer!=null){gTimer.cancel();gTimer.purge();}
    	    	Dialog  dlg= dlgConfirm(this,_msg);
    	    	dlg.show();
		}
	    
	     public void update(boolean rt){
	    	   if (rt) {
					new AlertDialog.Builder(this)
							.setTitle(R.string.sys_update)
							.setMessage(R.string.found_newver)
							.setPositiveButton(R.string.yes,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int which)
										{  
											 // Deletes only the direct entries of the package's
											 // data directory, keeping config.ini. File.delete
											 // does not remove directories that still have
											 // contents.
											 File curfile = new File("/data/data/"+getPackageName());
											 for (File f:curfile.listFiles()) {
												 if(!f.getName().equals("config.ini"))
												 f.delete();
											 }
											 Intent intent = new Intent("com.belrolia.arcDownload");
											 // The download request goes to the current server and
											 // port with the device id as a query value, and is
											 // handled by the arcDownload activity action.
											 String url="http://"+gServer+":"+gPort+"/upgrade?IMEI="+gIMEI;
											 intent.putExtra("url", url);
											 intent.putExtra("method", "get");
											 startActivity(intent);
											 if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ECLAIR)
													overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
										}
									})
							.setNegativeButton(R.string.cancel,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int whichButton)
										{
											dialog.cancel(); 
										}
									}).create().show();
				}
		 }
	    
		 
		 public void CursorShow(){
		    	 if(gProgress==null){
                    // notifyAll may only be called while holding gCursor's monitor, otherwise
                    // IllegalMonitorStateException is thrown; it wakes any thread waiting on
                    // condition.
                    synchronized(gCursor){
			          gCursor.condition=true;
			          gCursor.notifyAll();                  //唤醒线程
		           }
		          Invalidate();
		       }else{
		    	   gProgress.show();
		       
					 WindowManager.LayoutParams lp = gProgress.getWindow().getAttributes(); 
					 lp.alpha = 0.7f; 
					 lp.gravity=Gravity.CENTER;
					 DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();    
					 int w = dm.widthPixels;       
					 int h = dm.heightPixels;  
					 // The progress dialog takes 70% of the width and 7% of the height, e.g.
					 // 756×134 on a 1080×1920 display.
					 lp.width=w*70/100;
					 lp.height=h*7/100;
					 gProgress.getWindow().setAttributes(lp);
		       } 
		 }
		 
		 public void CursorHiden(){
			    if(gProgress==null){
	   	     	     if(gCursor!=null){
		              synchronized(gCursor){
			            gCursor.condition=false;
			            gCursor.notifyAll();                  //唤醒线程
		               }	
	                  // The cursor counter is reset whenever the cursor is hidden, so the next
	                  // show starts from 0.
	                  gCurcnt=0;
	                 }
		        }else{
		          gProgress.hide();
		        }
		 }
		 
		 /**
		  * Launches the pending gIntent once. Without parameters it starts plainly. "syncIntent"
		  * starts it normally, "camera" starts it for result with request code 0, and other values
		  * launch nothing.
		  */
		 void StartIntent(){
			 if(gIntent!=null){
				 try{
					 if(gIntentParam==null)
						 startActivity(gIntent);
					 else{
						 if("syncIntent".equals(gIntentParam[0]))
							 startActivity(gIntent);
						 if("camera".equals(gIntentParam[0]))
							 startActivityForResult(gIntent,0);
					 }
				 }catch(Exception e){
					 e.printStackTrace();
					 Toast.makeText(this, "启动相关系统失败!",Toast.LENGTH_LONG).show();
				 }
				 // Cleared even when launching failed; gIntentParam is kept so that the result can
				 // be sent back to the web view.
				 gIntent=null;
			 }
		 }
		 
		 // escapes a value for use inside a single-quoted JavaScript string
		 static String jsEscape(String s){
			 // Backslashes are doubled first so that those added for quotes are not doubled again,
			 // e.g. O'Neil\x becomes O\'Neil\\x.
			 if(s==null) return null;
			 return s.replace("\\","\\\\").replace("'","\\'").replace("\n","\\n").replace("\r","\\r");
		 }
		 
		 /**
		  * Walks the children from last to first, stopping before child 0, and calls function [2]
		  * with argument [3] in the WebView whose id matches [1]. Each child at index 1 or higher
		  * is cast to WebView.
		  */
		 void callbackIntent(){
			 // child 0 is the main view, the web views follow it
			 for(int n=arcMain.gLayout.getChildCount()-1;n>0;n--){
				 WebView aView=(WebView)arcMain.gLayout.getChildAt(n);
				 if(gIntentParam[1].equals(String.valueOf(aView.getId()))){
					 aView.loadUrl("javascript:"+gIntentParam[2]+"('"+jsEscape(gIntentParam[3])+"')");
					 break;
				 }
			 }
			 gIntentParam=null;
		 }
		 
		 @Override
		 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			 super.onActivityResult(requestCode, resultCode, data);
			 // Request code 0 matches the camera launch in StartIntent. Column 1 of the first
			 // returned row is taken as the image path and passed to the matching WebView.
			 if(requestCode==0&&resultCode==RESULT_OK){
				 Uri uri=data.getData();
				 Cursor cursor=getContentResolver().query(uri,null,null,null,null);
				 cursor.moveToFirst();
				 String imgPath=cursor.getString(1);
				 cursor.getString(2);
				 cursor.getString(3);
				 cursor.close();
				 for(int n=arcMain.gLayout.getChildCount()-1;n>0;n--){
					 WebView aView=(WebView)arcMain.gLayout.getChildAt(n);
					 if(gIntentParam[1].equals(String.valueOf(aView.getId()))){
						 aView.loadUrl("javascript:"+gIntentParam[2]+"('"+jsEscape(imgPath)+"')");
						 break;
					 }
				 }
			 }
			 // Cleared for every result, including a cancelled one, so a stale callback cannot
			 // fire later.
			 gIntentParam=null;
		 }
		 
		 private void startActivityForresult(){
		 }
	 
	 @Override
	 public boolean onDown(MotionEvent e) {
		 return false;
	 }

	 @Override
	 public void onShowPress(MotionEvent e) {
	 }

	 @Override
	 public boolean onSingleTapUp(MotionEvent e) {
		  
		 return false;
	 }

	 @Override
	 public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	 }

	 @Override
	 public void onLongPress(MotionEvent e) {
	 }

	 
	 private void setDialogFontSize(Dialog dialog, int size){
		    Window window = dialog.getWindow();
		    View view = window.getDecorView();
		    setViewFontSize(view, size);
	 }

	 /**
	  * Walks the view tree depth-first and sets the size on every TextView; a single setTextSize
	  * argument is taken as scaled pixels.
	  */
	 private void setViewFontSize(View view, int size) {
		    if(view instanceof ViewGroup){
		        ViewGroup parent = (ViewGroup) view;
		        int count = parent.getChildCount();
		        for(int i = 0; i < count; i++){
		            setViewFontSize(parent.getChildAt(i), size);
		        }
		    }else if(view instanceof TextView){
		        TextView textview = (TextView) view;
		        textview.setTextSize(size);
		    }
    }
	 
	 /**
	  * Install dialog shared between InitResource and its worker thread, which dismisses it when
	  * extraction ends.
	  */
	 Dialog initDialog; 
		
   /**
    * Builds the non-cancelable install dialog with a looping image animation and light text; the
    * caller shows and sizes it.
    */
   public Dialog dlgInstall(Context context, String msg) {  
		  // 首先得到整个View  
		  View v = LayoutInflater.from(context).inflate(R.layout.dlg_install, null);  
		  // 获取整个布局  
	      LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);  
		  // 创建自定义样式dialog  
		  Dialog loadingDialog = new Dialog(context, R.style.dlgInstall);   
		  
		  ImageView loadingImage = (ImageView) v.findViewById(R.id.img);  
		  TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字  
		  // 加载动画   
		  Animation loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.loading);  
		  // 使用ImageView显示动画   
		  loadingImage.startAnimation(loadingAnimation);  
		  tipTextView.setText(msg);// 设置加载信息   
		 
		  tipTextView.setTextColor(Color.rgb(250, 250, 250));
		  loadingDialog.setCancelable(false);
		  loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,  
		                LinearLayout.LayoutParams.FILL_PARENT));  
		  
		  return loadingDialog;  
	 }
  
  /**
   * Builds gProgress the same way but uses the whole inflated view as content; it is shown and
   * sized later by CursorShow.
   */
  public Dialog dlgLoading(Context context, String msg) {  
	  // 首先得到整个View  
	  View v = LayoutInflater.from(context).inflate(R.layout.dlg_loading, null);  
	  // 获取整个布局  
      RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.dialog_view);  
	  // 创建自定义样式dialog  
	  Dialog loadingDialog = new Dialog(context,R.style.dlgLoading);   
	  loadingDialog.setContentView(v);
	  
	  ImageView loadingImage = (ImageView) v.findViewById(R.id.img);  
	  TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字  
	  // 加载动画   
	  Animation loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.loading);  
	  // 使用ImageView显示动画   
	  loadingImage.startAnimation(loadingAnimation);  
	  tipTextView.setText(msg);// 设置加载信息   
	 
	  tipTextView.setTextColor(Color.rgb(250, 250, 250));
	  loadingDialog.setCancelable(false);
	  
	  return loadingDialog;  
  }
	 
	 /**
	  * Confirming frees the engine, finishes the activity and kills the process; cancelling only
	  * dismisses. Touches outside do not close it.
	  */
	 public Dialog dlgConfirm(Context context,String message) {
		  // 首先得到整个View  
		  View view = LayoutInflater.from(context).inflate(R.layout.dlg_confirm, null);
		  
		  TextView confirm=(TextView) view.findViewById(R.id.btn_comfirm);
		  TextView cancel=(TextView) view.findViewById(R.id.btn_cancel);
		  TextView content=(TextView) view.findViewById(R.id.content);
		  content.setText(message);
		
		  final Dialog dialog = new Dialog(context);
		  dialog.setContentView(view);
		  dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		  WindowManager.LayoutParams lp = dialog.getWindow().getAttributes(); 
		  lp.alpha = 0.8f; 
		  // FLAG_DIM_BEHIND is set but with a dim amount of 0, so the screen behind stays undimmed
		  // while the dialog itself is 80% opaque.
		  lp.dimAmount = 0.0f;
		  dialog.getWindow().setAttributes(lp);
		  dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		  confirm.setOnClickListener(new View.OnClickListener() {
			  
			  @Override
			  public void onClick(View v) {
				 setResult(RESULT_OK);
			     OnFree();
			     finish();
			     android.os.Process.killProcess(android.os.Process.myPid());
				  
			  }
		  });
		  cancel.setOnClickListener(new View.OnClickListener() {
			  
			  @Override
			  public void onClick(View v) {
				  dialog.dismiss();
			  }
		  });
		  
		  DisplayMetrics dm = context.getResources().getDisplayMetrics();
		     int displayWidth = dm.widthPixels;
		     int displayHeight = dm.heightPixels;
		     int density =dm.densityDpi;

		  
		  WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
		  p.width = (int) (displayWidth * 0.80);    //宽度设置为屏幕的0.8
		  Log.d("MAStudio "," displayHeight =  "+displayHeight+" densityDpi= "+density);
		  // At 1920 pixels and above, the height grows 0.12 pixels per extra pixel from 576, e.g.
		  // 2340 gives 576 + 50.4 = 626. Below that it is 30%, and 0.3×1920 = 576, so both
		  // branches meet.
		  if (displayHeight>=1920){
			  p.height=(int)(576+(displayHeight-1920)*0.12);
		  }else{
			  p.height = (int) (displayHeight * 0.3); //高度设置为屏幕的0.3
		  }
		  dialog.setCanceledOnTouchOutside(false);
		  dialog.getWindow().setAttributes(p);
		  return dialog;
	 }
	 
	 /**
	  * Same layout and sizing as dlgConfirm, but the button roles are swapped: cancel frees the
	  * engine and ends the process, and confirm dismisses.
	  */
	 public Dialog dlgNotice(Context context,String message) {
		  // 首先得到整个View  
		  View view = LayoutInflater.from(context).inflate(R.layout.dlg_confirm, null);
		  
		  TextView confirm=(TextView) view.findViewById(R.id.btn_comfirm);
		  TextView cancel=(TextView) view.findViewById(R.id.btn_cancel);
		  TextView content=(TextView) view.findViewById(R.id.content);
		  content.setText(message);
		
		  final Dialog dialog = new Dialog(context);
		  dialog.setContentView(view);
		  dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		  WindowManager.LayoutParams lp = dialog.getWindow().getAttributes(); 
		  lp.alpha = 0.8f; 
		  lp.dimAmount = 0.0f;
		  dialog.getWindow().setAttributes(lp);
		  dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		  cancel.setOnClickListener(new View.OnClickListener() {
			  
			  @Override
			  public void onClick(View v) {
				 setResult(RESULT_OK);
			     OnFree();
			     finish();
			     android.os.Process.killProcess(android.os.Process.myPid());
				  
			  }
		  });
		  confirm.setOnClickListener(new View.OnClickListener() {
			  
			  @Override
			  public void onClick(View v) {
				  dialog.dismiss();
			  }
		  });
		  
		     DisplayMetrics dm = context.getResources().getDisplayMetrics();
		     int displayWidth = dm.widthPixels;
		     int displayHeight = dm.heightPixels;

		  
		  WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
		  p.width = (int) (displayWidth * 0.80);    //宽度设置为屏幕的0.8
		  if (displayHeight>=1920){
			  p.height=(int)(576+(displayHeight-1920)*0.12);
		  }else{
			  p.height = (int) (displayHeight * 0.3); //高度设置为屏幕的0.3
		  }
		  dialog.setCanceledOnTouchOutside(false);
		  dialog.getWindow().setAttributes(p);
		  return dialog;
	 }
	
}

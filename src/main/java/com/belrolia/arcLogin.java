/*
 * Builds the login screen as an AbsoluteLayout, placing controls and labels from "Login" resource
 * entries and prefilling them from the saved config.dat data or from "Default" entries. It also
 * turns the confirm button into global login settings. getLayout must run first, because it
 * creates every widget field that the click listener, _Filter and getToken later read. Confirming
 * fills an arcData from the fields, copies server, port, user and password into belrolia's static
 * fields, saves config.dat and posts message 1003 to belrolia.gHandler. Cancel posts 1004, and the
 * token button runs getToken on a new thread that shows the HTTP reply as a toast.
 */
package com.belrolia;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;

public class arcLogin extends View {
	/**
	 * Name of the SharedPreferences file from which getLayout reads the stored selection values
	 * "backvalue" and "value".
	 */
	static final String SP_NAME="config";
	
	
	public belrolia m_Parent; 
	
	/**
	 * 4x5 ColorMatrix that keeps each channel and adds 50 to red, green and blue, brightening a
	 * pressed or focused button while leaving alpha unchanged.
	 */
	public static final float BT_SELECTED[]={ 1, 0, 0, 0, 50,	
	0, 1, 0, 0,50,
	0, 0, 1, 0, 50,
	0, 0, 0, 1, 0};

	/**
	 * Identity ColorMatrix, which restores the original colors when the press or the focus ends.
	 */
	public static final float BT_NOT_SELECTED[]=
	{1,0,0,0,0,
	0,1,0,0,0,
	0,0,1,0,0,
	0,0,0,1,0};
	
	/**
	 * All of these are created in getLayout. m_Port is never added to the layout, so its text
	 * comes only from saved data or the Default resource.
	 */
	public EditText m_Server;
	public EditText m_Port;
	public EditText m_User;
	public EditText m_Pwd;
	public arcCheckBox m_Save;
	public Button m_Confirm;
	public Button m_Cancel;
	public TextView m_Selection;
	public Button m_Token;
	public EditText m_Dcode;

	/**
	 * Caption labels, placed, captioned and colored by InitLabel from LBL_ entries.
	 */
	public TextView t_Dcode;
	public TextView t_Server;
	public TextView t_Phone;
	public TextView t_Pwd;
	public TextView t_Save;
	public TextView t_Token;
	
	/**
	 * The context is cast to belrolia, so this view must be built with that activity; m_Parent is
	 * later used for NetStatus, toasts and runOnUiThread.
	 */
	public arcLogin(Context context) {
		super(context);
		m_Parent=(belrolia)context;
	}
	//初始化标签控件
	public void InitLabel(AbsoluteLayout _layout,View _obj,String _key)
	{
		// The entry is a comma list of font size, hex color, x, y, width, height and caption. A
		// null entry leaves the view unadded.
		float n;
		String str=arcTools._Resource("Login",_key); 
		if(str!=null){
			String[] data=str.split(",");
			//字体
			float fFont=Float.parseFloat(data[0]);
			//字体颜色
			String sFontColor=data[1];
			//X坐标
			String sX=data[2];
			//Y坐标
			String sY=data[3];
			//宽
			String sW=data[4];
			//高
			String sH=data[5];
			//标签名字
			String sName=data[6];

			int x;
			// A trailing % makes the value relative. The % becomes a space, which Float.parseFloat
			// trims, and the number scales the screen size: with gScreenw 800, "25%" gives
			// 25*800/100 = 200. x and width scale by gScreenw; y and height scale by gScreenh.
			if(sX.charAt(sX.length()-1)!='%'){
				x=Integer.parseInt(sX);
			}
			else{
				String str1 = sX.replace('%',' ');
				n=Float.parseFloat(str1)*belrolia.gScreenw/100;
				x=(int) n;
			}
			int y;
			if(sY.charAt(sY.length()-1)!='%'){
				y=Integer.parseInt(sY);
			}	
			else{
				String str1 = sY.replace('%',' ');
				n=Float.parseFloat(str1)*belrolia.gScreenh/100;
				y=(int) n;
			}
			int w;
			if(sW.charAt(sW.length()-1)!='%'){
				w=Integer.parseInt(sW);
			}	
			else{
				String str1 = sW.replace('%',' ');
				n=Float.parseFloat(str1)*belrolia.gScreenw/100;
				w=(int) n;
			}
			int h;
			if(sH.charAt(sH.length()-1)!='%'){
				h=Integer.parseInt(sH);
			}
			else{
				String str1 = sH.replace('%',' ');
				n=Float.parseFloat(str1)*belrolia.gScreenh/100;
				h=(int) n;
			}
			// A font value of -1 keeps the view's default text size.
			if(fFont!=-1)
			{
				System.out.println(fFont);
				((TextView)_obj).setTextSize(fFont);
			}
			((TextView)_obj).setText(sName);
			((TextView)_obj).setTextColor((int)Long.parseLong(sFontColor, 16));
			AbsoluteLayout.LayoutParams params=new AbsoluteLayout.LayoutParams(w,h,x,y);
			_layout.addView(_obj,params);
		}
	}
	//按配置的位置和大小放置控件
	public void InitControl(AbsoluteLayout _layout,View _obj,String _key)
	{
		// Uses the same % rule as InitLabel, but the entry holds only x, y, width and height.
		// Fields 0 and 2 scale by screen width, and fields 1 and 3 by screen height.
		int x;
		int y;
		int w;
		int h;
		float n;
		String str=arcTools._Resource("Login", _key);
		if(str!=null){
			String[] data=str.split(",");
			if(data[0].charAt(data[0].length()-1)!='%'){
				x=Integer.parseInt(data[0]);
			}
			else{
				String str1 = data[0].replace('%',' ');
				n=Float.parseFloat(str1)*belrolia.gScreenw/100;
				x=(int) n;
			}
			if(data[2].charAt(data[2].length()-1)!='%'){
				w=Integer.parseInt(data[2]);
			}	
			else{
				String str1 = data[2].replace('%',' ');
				n=Float.parseFloat(str1)*belrolia.gScreenw/100;
				w=(int) n;
			}
			if(data[1].charAt(data[1].length()-1)!='%'){
				y=Integer.parseInt(data[1]);
			}	
			else{
				String str1 = data[1].replace('%',' ');
				n=Float.parseFloat(str1)*belrolia.gScreenh/100;
				y=(int) n;
			}
			if(data[3].charAt(data[3].length()-1)!='%'){
				h=Integer.parseInt(data[3]);
			}	
			else{
				String str1 = data[3].replace('%',' ');
				n=Float.parseFloat(str1)*belrolia.gScreenh/100;
				h=(int) n;
			}
			AbsoluteLayout.LayoutParams params=new AbsoluteLayout.LayoutParams(w,h,x,y);
			_layout.addView(_obj,params);
		}
	}
	//初始化布局
	public AbsoluteLayout getLayout(Context context){
		// Every widget is created before placement, because InitControl, InitLabel and the
		// listeners below all refer to these fields.
		AbsoluteLayout layout=new AbsoluteLayout(context);
		m_Pwd=new EditText(context);
		m_Server=new EditText(context);
		m_Port=new EditText(context);
		m_User=new EditText(context);
		m_Save=new arcCheckBox(context);
		m_Confirm=new Button(context);
		m_Cancel=new Button(context);
		m_Selection=new TextView(context);
		m_Token=new Button(context);
		m_Dcode=new EditText(context);
		
		t_Token=new TextView(context);
		t_Dcode=new TextView(context);
		t_Server=new TextView(context);
		t_Phone=new TextView(context);
		t_Pwd=new TextView(context);
		t_Save=new TextView(context);
		
		m_Pwd.setTransformationMethod(new SingleLineTransformationMethod());
		m_Pwd.setBackgroundColor(Color.TRANSPARENT);
		m_Server.setTransformationMethod(new SingleLineTransformationMethod());
		m_User.setTransformationMethod(new SingleLineTransformationMethod());
		m_User.setBackgroundColor(Color.TRANSPARENT);
		m_Selection.setBackgroundResource(android.R.drawable.edit_text);
		m_Selection.setTextAppearance(m_Parent, R.style.style_label);
		m_Selection.setTransformationMethod(new SingleLineTransformationMethod());
		m_Selection.setGravity(Gravity.CENTER_VERTICAL);
		m_Selection.setPadding(5,0,0,5);
		
		// The background covers the full pixel width and the screen height minus the status bar.
		int screenWidth = context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
		int screenHeight=belrolia.gScreenh-belrolia.gStatusbarh;
		String fname=arcTools._Resource("Login","BACKGROUND");
		String fullname=arcTools._FullPath(fname);
		
		// Looks up a drawable named after the BACKGROUND file minus its last four characters, so
		// "login.png" gives "login". A full path starting with /sdcard forces id 0, so the file is
		// decoded from disk instead.
		int id=getResources().getIdentifier(fname.substring(0, fname.length()-4),"drawable","com.belrolia");
		if(fullname.startsWith("/sdcard"))
			id=0;
		Bitmap bm;
		// An id of 0 means getIdentifier found no drawable, so the file path is decoded.
		if(id<=0)
			bm  = BitmapFactory.decodeFile(fullname);
		else{
			InputStream bs = context.getResources().openRawResource(id);
			bm  = BitmapFactory.decodeStream(bs);
			try { bs.close(); } catch (IOException e) { }
		}
		ImageView aPic=new ImageView(context);
		aPic.setImageBitmap(bm);
		AbsoluteLayout.LayoutParams params = 
	    new AbsoluteLayout.LayoutParams(
	    		screenWidth,
	    		screenHeight,
	    		0,
	    		0);
		aPic.setScaleType(ImageView.ScaleType.FIT_XY);
		// The background is added first, so every later view is drawn over it.
		layout.addView(aPic, params);
		InitControl(layout,m_Server,"IDC_SERVER");
		InitControl(layout,m_Save,"IDC_SAVE");
		InitControl(layout,m_User,"IDC_PHONE");
		InitControl(layout,m_Pwd,"IDC_PWD");
		InitControl(layout,m_Confirm,"IDC_OK");
		InitControl(layout,m_Cancel,"IDC_CANCEL");
		InitControl(layout,m_Selection,"IDC_SELECT");
		InitControl(layout,m_Token,"IDC_TOKEN");
		InitControl(layout,m_Dcode,"IDC_DCODE");
		
		InitLabel(layout,t_Dcode,"LBL_DCODE");
		InitLabel(layout,t_Server,"LBL_SERVER");
		InitLabel(layout,t_Phone,"LBL_PHONE");
		InitLabel(layout,t_Pwd,"LBL_PWD");
		InitLabel(layout,t_Save,"LBL_SAVE");
		
		// Masking is turned on only now. The branches below switch back to plain text whenever
		// they show the password hint, so the hint stays readable.
		m_Pwd.setTransformationMethod(new PasswordTransformationMethod());
		// Saved data takes priority over the Default resource values. The saved password is
		// restored only when it was saved with the save box checked.
		arcData aData=arcTools._getArcData(arcTools._FullPath("config.dat"));
		if(aData!=null)
		{
			m_Server.setText(aData.getServer(),TextView.BufferType.NORMAL);
			m_Port.setText(aData.getPort(),TextView.BufferType.NORMAL);
			m_User.setText(aData.getUsername(),TextView.BufferType.NORMAL);
			if(aData.isSave())
				m_Pwd.setText(aData.getPassword(),TextView.BufferType.NORMAL);
			else
			{
				m_Pwd.setText("输入密码");
				m_Pwd.setTextColor(0xFFC0C0C0);
				m_Pwd.setTransformationMethod(new SingleLineTransformationMethod());
			}
			m_Save.setChecked(aData.isSave());
		}
		else
		{
			String str;
			str=arcTools._Resource("Default","Server");
			if(str!=null)	m_Server.setText(str);
			str=arcTools._Resource("Default","Port");
			if(str!=null)	m_Port.setText(str);
			str=arcTools._Resource("Default","Phone");
			if(str!=null)	m_User.setText(str);
			else
			{
				m_User.setText("输入用户名");
				m_User.setTextColor(0xFFC0C0C0);
			}
			str=arcTools._Resource("Default","Pwd");
			if(str!=null)	m_Pwd.setText(str);
			else
			{
				m_Pwd.setText("输入密码");
				m_Pwd.setTextColor(0xFFC0C0C0);
				m_Pwd.setTransformationMethod(new SingleLineTransformationMethod());
			}
		}
		// Hint handling ignores hasFocus and acts on both entering and leaving. A field that shows
		// the hint is cleared, and an empty field gets the hint back.
		m_User.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				TextView t=(TextView)v;
				if(t.getText().toString().equalsIgnoreCase("输入用户名"))
				{
					t.setText("");
				}
				else
				{
					String val=t.getText().toString();
					 if(val==null||val.length()==0|| val.equalsIgnoreCase(""))
						 t.setText("输入用户名");
				}
			}});
		
		// Works like the user field, but also switches masking, so typed text is masked while the
		// hint is shown plainly.
		m_Pwd.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				TextView t=(TextView)v;
				if(t.getText().toString().equalsIgnoreCase("输入密码"))
				{
					m_Pwd.setTransformationMethod(new PasswordTransformationMethod());
					t.setText("");
				}
				else
				{
					String val=t.getText().toString();
					 if(val==null||val.length()==0|| val.equalsIgnoreCase(""))
					 {
						 	t.setText("输入密码");
							m_Pwd.setTransformationMethod(new SingleLineTransformationMethod());
					 }
				}
			}});
		String str;
		// IDM_OK supplies caption text when it is present; otherwise the button shows the
		// btn_login image.
		str=arcTools._Resource("Login","IDM_OK");
		if(str!=null)	
			m_Confirm.setText(str);
		else
			m_Confirm.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_login));
		// Ids 1003 and 1004 are what onButtonListener branches on, and they are also the message
		// codes sent to gHandler.
		m_Confirm.setId(1003);
		m_Confirm.setOnClickListener(onButtonListener);
		// These listeners tint the button while it is touched or focused.
		m_Confirm.setOnTouchListener(new Listener());
		m_Confirm.setOnFocusChangeListener(new focusChangeListener());
		
		str=arcTools._Resource("Login","IDM_CANCEL");
		if(str!=null)	
			m_Cancel.setText(str);
		else
			m_Cancel.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_quit));
		m_Cancel.setId(1004);
		m_Cancel.setOnClickListener(onButtonListener);
		m_Cancel.setOnTouchListener(new Listener());
		m_Cancel.setOnFocusChangeListener(new focusChangeListener());
		
		str=arcTools._Resource("Login","IDM_TOKEN");
		m_Token.setText(str);
		// TOKEN_ID is an instance field, but onButtonListener reads it only at click time, after
		// construction, so its initializer has already run.
		m_Token.setId(TOKEN_ID);
		m_Token.setOnClickListener(onButtonListener);
		
		
		String str_;
		// IDM_SELECT holds one or two ';'-separated groups of '/'-separated items. The first item
		// of group one is the default shown value, and the first item of group two (or of group
		// one when alone) is the default back value. Stored preferences override both. For
		// example, "A/B;1/2" with nothing stored gives gLogpam "1|A".
		str_=arcTools._Resource("Login","IDM_SELECT");
		if(str_!=null)
		{
			String[] val=str_.split(";");
			String arg0[]=val[0].split("/");
			String arg1[];
			if(val.length==2)
				arg1=val[1].split("/");
			else
				arg1=arg0;
			SharedPreferences preferences=context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);	
			String slBack=preferences.getString("backvalue", arg1[0]);
			String slValue=preferences.getString("value", arg0[0]);
			m_Selection.setText(slValue);
			belrolia.gLogpam=slBack+"|"+slValue;
		}
		return layout;
	}
	public static int occurTimes(String string,String sub){
		// The -2 start value is turned into -1, so the first search begins at index 0. Each later
		// search starts one past the last match, so "a.b.c" with "." counts 2.
		int pos = -2;
		int n = 0;
		// 一次次去找，如果找到了，就加一，下次从找到的地方之后开始找
		while (pos != -1) {
			 if (pos == -2) {
				  pos = -1;
			 }
			 pos = string.indexOf(sub, pos + 1);
			 if (pos != -1) {
				  n++;
			 }
		}
		return n;
	}
	/**
	 * Performs network I/O, so it is only called from the thread started by the token button.
	 * Results reach the screen through runOnUiThread.
	 */
	public void getToken()
	{
		try{
			String strUrl=arcTools._Resource("Login","TOKEN_URL");

			if(strUrl!=null)
			{
				String sName=m_User.getText().toString();
				String sPwd=m_Pwd.getText().toString();
				String sCode=m_Dcode.getText().toString();
				
				sCode=arcTools.changeCharset(sCode.getBytes(),"GB2312");
				// TOKEN_URL is a template. Encoded '=' is restored, [USER] and [PWD] become
				// URL-encoded UTF-8, and [KEY] gets the converted code text without URL encoding.
				strUrl=strUrl.replace("%3D", "=").replace("[USER]", URLEncoder.encode(sName, "UTF-8")).replace("[KEY]", sCode).replace("[PWD]", URLEncoder.encode(sPwd, "UTF-8"));
				
				URL Url=new URL(strUrl);
				URLConnection con=Url.openConnection();
				((HttpURLConnection) con).getResponseCode();
				InputStream is = con.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				ByteArrayBuffer bab = new ByteArrayBuffer(32);
				int current = 0;

				// Reads byte by byte into a growing buffer, which is then decoded as UTF-8 for the
				// toast.
				while((current = bis.read()) != -1){
					 bab.append((byte)current);
				}
				final String result = EncodingUtils.getString(bab.toByteArray(), "UTF-8"); 

				bis.close();
				is.close();
				((HttpURLConnection) con).disconnect();
				m_Parent.runOnUiThread(new Runnable() {
					public void run() { Toast.makeText(m_Parent,result,Toast.LENGTH_LONG).show(); }
				});
				
			}
		} catch (IOException e) {
			// Any IOException, including MalformedURLException for a bad TOKEN_URL, shows the
			// configuration or network toast. A null TOKEN_URL does nothing at all.
			m_Parent.runOnUiThread(new Runnable() {
				public void run() { Toast.makeText(m_Parent,"资源地址配置有误！或网络无法到达！",Toast.LENGTH_LONG).show(); }
			});
			e.printStackTrace();
		}
	}
	 //将表单里面的数据提交，此时需要用到Handler 
	  OnClickListener onButtonListener = new OnClickListener() {  
	    @Override 
	    public void onClick(View v) { 
	    	
	      Message m= new Message(); 
	      if(v.getId()==1003){
	    	  // Confirm is refused with a toast while NetStatus is false. Otherwise the button is
	    	  // disabled, which blocks repeat submits.
	    	  if(!m_Parent.NetStatus())
	    	  {
	    		  Toast.makeText(m_Parent, "网络未准备好，请等待!", Toast.LENGTH_LONG).show();  
	    	  }
	    	  else
	    	  {
	    		  m_Confirm.setEnabled(false);
			      arcData aData=new arcData();
			      aData.setServer(String.valueOf(m_Server.getText()));
			      aData.setPort(String.valueOf(m_Port.getText()));
			      String[] str;
			      str=aData.getServer().split(":");
			      if(str.length>1){
			    	  aData.setServer(str[0]);
			    	  aData.setPort(str[1]);
			      }
			      aData.setUsername(String.valueOf(m_User.getText()).trim());
			      aData.setPassword(String.valueOf(m_Pwd.getText()).trim());
			      // Hint text left in a field counts as empty input.
			      if(aData.getUsername().equals("输入用户名")) aData.setUsername("");
			      if(aData.getPassword().equals("输入密码")) aData.setPassword("");
			      aData.setSave(m_Save.isChecked());
			      String user=String.valueOf(m_User.getText()).trim();
			      // A user value of the form server[:port]/name that contains a dot overrides
			      // server, port and user, so "a.b:80/bob" gives server a.b, port 80 and user bob.
			      // indexOf > 0 requires the slash not to be the first character.
			      if(user.indexOf("/")>0 && occurTimes(user, ".") >=1){
			    	   String user_Array[]=user.split("/");
			    	   aData.setUsername(user_Array[1]);
			    	   System.out.println("arcLogin user= "+ user_Array[1]);
			    	   String user_Array2[]=user_Array[0].split(":");
			    	   aData.setServer(user_Array2[0]);
			    	   System.out.println("arcLogin server= "+ user_Array2[0]);
			    	   if(user_Array2.length>1){
			    		   aData.setPort(user_Array2[1]);
			    	   }
			      }
			      // A "?" suffix picks belrolia.gWebEngine, so "bob?wkwebview" gives user bob and
			      // WKWebView, and any other suffix sets it to null. The -1 limit keeps an empty
			      // suffix, so index 1 always exists.
			      if (user.indexOf("?")>0){
			    	  String user_Array[]=user.split("\\?", -1);
			    	  aData.setUsername(user_Array[0]);
			    	  if(user_Array[1].equalsIgnoreCase("wkwebview"))
			    			  belrolia.gWebEngine="WKWebView";
			    		  else if(user_Array[1].equalsIgnoreCase("uiwebview"))
			    			  belrolia.gWebEngine="UIWebView";
			    		  else
			    			  belrolia.gWebEngine=null;
			      }
			      if(m_Save.isChecked())
			    	  System.out.println(" save checked: true");
			      else
			    	  System.out.println("save checked: false" );
			    	  
			      belrolia.gServer=_Filter(aData.getServer());
			      // The port must be numeric. Integer.parseInt throws on anything else, and it
			      // runs before config.dat is saved or the message is sent.
			      belrolia.gPort=Integer.parseInt(aData.getPort());
			      belrolia.gUser=_Filter(aData.getUsername());
			      belrolia.gPwd=_Filter(aData.getPassword());
			      // gLogpam falls back to the code field only when getLayout found no IDM_SELECT
			      // entry.
			      if(belrolia.gLogpam==null)
			    	  belrolia.gLogpam=String.valueOf(m_Dcode.getText());
			      // The password is cleared only in the copy saved to config.dat, after
			      // belrolia.gPwd already received it.
			      if(!m_Save.isChecked())
			    	  aData.setPassword("");
			      String dat;
			      dat=arcTools._FullPath("config.dat");
			      arcTools._saveArcData(dat, aData);
			      m.what=1003; 
			      belrolia.gHandler.sendMessage(m); 
	    	  }
	      }
	      else if(v.getId()==1004){
	    	  m.what=1004;
	    	  belrolia.gHandler.sendMessage(m);
	      }else if(v.getId()==arcLogin.this.TOKEN_ID){
	    	  // getToken does network I/O, so it runs on its own thread rather than the UI thread.
	    	  new Thread() {
	    		  public void run() { arcLogin.this.getToken(); }
	    	  }.start();
	      }
	    } 
	  }; 
	  public int TOKEN_ID=9001;
	  //去掉末尾的换行符
	  public String _Filter(String _str)
	  {
		  String data;
	      // Removes at most one trailing '\n', so "abc\n\n" becomes "abc\n"; an empty string is
	      // returned unchanged.
	      int n=_str.length();	      	      
	      if(n!=0)
	      {
	          if (_str.charAt(n-1)=='\n')
	          {
	           data=_str.substring(0,n-1);
	           _str=data;
	          }
	      }
	      return _str;
	  }
	  //改变按钮背景色1
	  public static class Listener implements OnTouchListener {
	    	/**
	    	 * Tints on ACTION_DOWN and restores on UP or CANCEL. An ImageView with a drawable gets
	    	 * only its image tinted; any other view gets its background tinted and reassigned. It
	    	 * returns false, so the click listener still receives the touch.
	    	 */
	    	@Override
	    	public boolean onTouch(View v, MotionEvent event) {
	    		
	     		if (event.getAction() == MotionEvent.ACTION_DOWN) {
	     			
	    			if(v instanceof ImageView){   //对ImageView的处理
	    				ImageView iv = (ImageView)v;
	    				if (iv.getDrawable() != null) {
	    					iv.getDrawable().setColorFilter(new ColorMatrixColorFilter(BT_SELECTED));
	    					return false;
	    				}
	    			}
	    			v.getBackground().setColorFilter(new ColorMatrixColorFilter(BT_SELECTED));
	    			v.setBackgroundDrawable(v.getBackground());	    			
	    		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
	    			
	    			if(v instanceof ImageView){   //对ImageView的处理
	    				ImageView iv = (ImageView)v;
	    				if (iv.getDrawable() != null) {
	    					iv.getDrawable().setColorFilter(new ColorMatrixColorFilter(BT_NOT_SELECTED));
	    					return false;
	    				}
	    			}
	    			v.getBackground().setColorFilter(new ColorMatrixColorFilter(BT_NOT_SELECTED));
	    			v.setBackgroundDrawable(v.getBackground());
	    		}
	    		return false;
	    	}
	    }
	  //改变按钮背景色2
	  public static class focusChangeListener implements OnFocusChangeListener {

		/**
		 * Applies the same tinting as Listener, but driven by focus instead of touch, so keyboard
		 * or trackball focus also highlights the button.
		 */
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
				if(v instanceof ImageView)
				{
					ImageView iv = (ImageView)v;
    				if (iv.getDrawable() != null) {
    					iv.getDrawable().setColorFilter(new ColorMatrixColorFilter(BT_SELECTED));
    					return;
    				}
				}
				v.getBackground().setColorFilter(new ColorMatrixColorFilter(BT_SELECTED));
    			v.setBackgroundDrawable(v.getBackground());
			}
			else
			{
				if(v instanceof ImageView)
				{
					ImageView iv = (ImageView)v;
    				if (iv.getDrawable() != null) {
    					iv.getDrawable().setColorFilter(new ColorMatrixColorFilter(BT_NOT_SELECTED));
    					return;
    				}
				}
				v.getBackground().setColorFilter(new ColorMatrixColorFilter(BT_NOT_SELECTED));
				v.setBackgroundDrawable(v.getBackground());
			}
		}}  
}

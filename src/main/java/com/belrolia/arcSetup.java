/*
 * Builds a settings screen with server, port, user and password fields on a full-screen background
 * image, placing each widget from comma-separated "Setup" resource entries and prefilling the
 * fields from "Default" entries. getLayout looks for a resource file, libresource.so under the
 * work path and otherwise resource.ini. If neither exists it shows only an alert, whose button
 * posts message 1002 to belrolia.gHandler. One shared click listener tells the two buttons apart
 * by ids 1001 and 1002. Confirm saves the typed values to config.dat and posts 1001, and cancel
 * posts 1002. The constructor casts its context to belrolia, so it must be created from that
 * activity.
 */
package com.belrolia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class arcSetup extends View{
    public Button  m_Confirm=null;
    public Button  m_Cancel=null;
    public EditText m_Server=null;
    public EditText m_Port=null;
    public EditText m_User=null;
    public EditText m_Pwd=null;
    public belrolia m_Parent=null;
	public arcSetup(Context context){
		super(context);
		m_Parent =(belrolia)context;	
	}
	/**
	 * Expects an "x,y,w,h" entry where each value is either pixels or a percentage ending in '%'.
	 * x and w scale by gScreenw, and y and h scale by gScreenh. A missing entry leaves the view
	 * unadded.
	 */
	public void InitControl(AbsoluteLayout _layout,View _obj,String _key){
		String aLine=arcTools._Resource("Setup", _key);
		if (aLine==null) return;
		int x,y,w,h;
		String [] data=aLine.split(",");
		if(data[0].charAt(data[0].length()-1)!='%'){
			x=Integer.parseInt(data[0]);
		}	else{
			// The '%' becomes a trailing space, which Float.parseFloat trims away.
			data[0]=data[0].replace('%', ' ');
			// With gScreenw 480, the value "25%" becomes "25 ", and 25*480/100 gives x=120.
			float fValue=Float.parseFloat(data[0])*belrolia.gScreenw/100;
			x=(int)fValue;
		}
		if(data[2].charAt(data[2].length()-1)!='%'){
			w=Integer.parseInt(data[2]);
		}	else{
			data[2]=data[2].replace('%', ' ');
			float fValue=Float.parseFloat(data[2])*belrolia.gScreenw/100;
			w=(int)fValue;
		}
		if(data[1].charAt(data[1].length()-1)!='%'){
			y=Integer.parseInt(data[1]);
		}	else{
			data[1]=data[1].replace('%', ' ');
			float fValue=Float.parseFloat(data[1])*belrolia.gScreenh/100;
			y=(int)fValue;
		}
		if(data[3].charAt(data[3].length()-1)!='%'){
			h=Integer.parseInt(data[3]);
		}	else{
			data[3]=data[3].replace('%', ' ');
			float fValue=Float.parseFloat(data[3])*belrolia.gScreenh/100;
			h=(int)fValue;
		}
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(w,h,x,y);
		_layout.addView(_obj,params);
	}
	public AbsoluteLayout getLayout(Context context){
		AbsoluteLayout layout =new AbsoluteLayout(context);
		String aPath=arcTools._WorkPath();
		aPath+="lib/libresource.so";
		if(!arcTools._FileExist(aPath)){
			aPath=arcTools._WorkPath();
			aPath+="resource.ini";
		}
		if(!arcTools._FileExist(aPath)){
			String msg="安装不完整，系统未检测到资源配置文件！";
			new AlertDialog.Builder(m_Parent)
			.setTitle("belrolia")
			.setMessage(msg)
			.setIcon(R.drawable.icon_info)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {public void onClick(
					DialogInterface dialog, int which) {
				        Message aMessage = new Message();
						aMessage.what=1002;
						belrolia.gHandler.sendMessage(aMessage);
					 }
					})
			.show();
		}	else{
			 m_Server=new EditText(context);
			 m_Port=new EditText(context);
			 m_User=new EditText(context);
			 m_Pwd=new EditText(context);
			 m_Confirm=new Button(context);
			 m_Cancel=new  Button(context);
			 // The background covers the real display size rather than gScreenw/gScreenh.
			 DisplayMetrics metrics=context.getApplicationContext().getResources().getDisplayMetrics();
		     int AppW = metrics.widthPixels;
		     int AppH = metrics.heightPixels;
		     String aFile=arcTools._Resource("Setup", "BACKGROUND");
		     String aFullPath=arcTools._FullPath(aFile);
		     Bitmap bitmap=null;
 		     // Drops the last four characters (a dot and a three-letter extension) to get a
 		     // drawable name. getIdentifier returns 0 when no such drawable exists.
 		     int res=getResources().getIdentifier(aFile.substring(0,aFile.length()-4), "drawable", "com.belrolia");
			 // Paths under /sdcard are always decoded from the file, never from a packaged
			 // drawable.
			 if(aFullPath.startsWith("/sdcard"))res=0;
			 if(res<=0)						
				 bitmap=BitmapFactory.decodeFile(aFullPath);
			 else{
				 InputStream bs=context.getResources().openRawResource(res);
				 bitmap=BitmapFactory.decodeStream(bs);
				 try { bs.close(); } catch (IOException e) { }
			 }
			 ImageView aPic=new ImageView(context);
			 aPic.setImageBitmap(bitmap);
			 AbsoluteLayout.LayoutParams mainParams = new AbsoluteLayout.LayoutParams(AppW,AppH,0,0);
		     aPic.setScaleType(ImageView.ScaleType.FIT_XY); 
			 // The background is added first so the widgets added after it draw on top.
			 layout.addView(aPic, mainParams);
			
			 InitControl(layout,m_Server,"IDC_SERVER");
			 InitControl(layout,m_Port,"IDC_PORT");
			 InitControl(layout,m_User,"IDC_PHONE");
			 InitControl(layout,m_Pwd,"IDC_PWD");
			 
			 InitControl(layout,m_Confirm,"IDC_OK");
			 InitControl(layout,m_Cancel,"IDC_CANCEL");
			 String aLine=arcTools._Resource("Setup", "IDM_OK");
			 m_Confirm.setText(aLine);
			 // The ids 1001 and 1002 are the values onButtonListener compares against, so they
			 // must stay in step.
			 m_Confirm.setId(1001);
			 m_Confirm.setOnClickListener(onButtonListener);
			 
			 aLine=arcTools._Resource("Setup", "IDM_CANCEL");
			 m_Cancel.setText(aLine);
			 m_Cancel.setId(1002);
			 m_Cancel.setOnClickListener(onButtonListener);
			 
			 // A field changes only when its Default entry is present, otherwise it keeps its
			 // empty text.
			 aLine=arcTools._Resource("Default", "Server");
			 if(aLine!=null)
				 m_Server.setText(aLine);
			 aLine=arcTools._Resource("Default", "Port");
			 if(aLine!=null)
				 m_Port.setText(aLine);
			 aLine=arcTools._Resource("Default", "Phone");
			 if(aLine!=null)
				 m_User.setText(aLine);
			 aLine=arcTools._Resource("Default", "Pwd");
			 if(aLine!=null)
				 m_Pwd.setText(aLine);
		}
		return layout;
	  }
    View.OnClickListener onButtonListener=new View.OnClickListener(){
      	@Override
      	public void onClick(View v) {
      		Message aMessage = new Message();
      		// Field text is read at click time, so edits made after getLayout are saved.
      		if(v.getId()==1001){
      			arcData  aData=new arcData();
      			aData.setServer(String.valueOf(m_Server.getText()));
      			aData.setPort(String.valueOf(m_Port.getText()));
      			aData.setUsername(String.valueOf(m_User.getText()));
      			aData.setPassword(String.valueOf(m_Pwd.getText()));
      			aData.setSave(true);
      			String Conf=arcTools._FullPath("config.dat");
      			arcTools._saveArcData(Conf, aData);
      			// The message is posted only after _saveArcData returns.
      			aMessage.what=1001;
      			belrolia.gHandler.sendMessage(aMessage);
      		}else if(v.getId()==1002){
      			aMessage.what=1002;
      			belrolia.gHandler.sendMessage(aMessage);
      		}	
      	}
    };
}

/*
 * Runs a background push client for the app. initPush builds the push URL from the configured
 * server, port and appid, the stored username and the device IMEI, and then starts one HttpThread.
 * Results come back through mHandler on the main thread: 0 means a complete XML message is waiting
 * in the thread's stack, and -1 means the connection ended, so a new HttpThread starts with the
 * same URL. Each parsed wxMESSAGE entry updates the badge count and, unless it reports a remaining
 * count, posts a notification that opens the belrolia activity. onDestroy sets stop so that no
 * further restart is requested.
 */
package com.belrolia.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.belrolia.R;
import com.belrolia.arcData;
import com.belrolia.arcTools;
import com.belrolia.belrolia;

import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class RemoteService extends Service {
	private HttpThread mThread = null;
	private String mUrl = null;
	private static final String TAG = "Push Service: ";

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate() {
		Log.d(TAG, TAG+" onCreate()");
		// onCreate and onStart both start the push, but the null check keeps one thread per
		// service instance.
		if(mThread==null) {
			initPush();
		}
		super.onCreate();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		Log.d(TAG, TAG+" onStart()");
		if(mThread==null) {
			initPush();
		}
		super.onStart(intent, startId);
	}

	public void initPush() {
		if(mThread==null) {
			String server = arcTools._Resource("Push", "Server");
			String port = arcTools._Resource("Push", "Port");
			String appid = arcTools._Resource("Push", "Appid");
			// Sent as the literal text null when config.dat or its data can't be read.
			String user = "null";
	
			String dat = arcTools._FullPath("config.dat");
			if(dat!=null) {
				arcData aData = arcTools._getArcData(dat);
				if(aData!=null) {
					user = aData.username;
				}
			}
	
	        TelephonyManager telephonyManager=(TelephonyManager)getSystemService(TELEPHONY_SERVICE);
			String imei = telephonyManager.getDeviceId();
			if(imei==null)
				imei = "H32000000000000";

			
			mUrl = "http://"+server+":"+port+"/mas/push?user="+Uri.encode(user)+"&imei="+Uri.encode(imei)+"&appid="+appid;
			mThread = new HttpThread(mHandler, mUrl);
			mThread.start();
			Log.d(TAG, TAG+" initPush: "+mUrl);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDestroy() {
		Log.d(TAG, TAG+" onDestroy()");
		mThread.stop = true;
		super.onDestroy();
	}
	
	/**
	 * The Handler is bound to the thread that builds the service, so message handling, parsing and
	 * notifications run on the main looper, not on HttpThread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
			case 0:
				Log.d(TAG, TAG+" handle Message");
				// Takes the most recently pushed message from the current thread.
				String buffer = mThread.data.pop();

				if(buffer != null) {
				    Log.d(TAG, TAG+" "+buffer);
		            InputSource mSource = new InputSource(new StringReader(buffer)); 
		            mSource.setEncoding("UTF-8");       
		            
					XmlParser mParser = new XmlParser();
					mParser.setiCallBack(new XmlParser.ICallBack() {

						@Override
						public void callback(XmlNode node) {
							int count = node.size();
							// Each child has its own try, so an exception in one entry, such as a
							// bad vibrate number, skips only that entry.
							for(int i=0;i<count;i++) {
								try {
									XmlNode subNode = node.getChildNode(i);
									String base = subNode.getString("base");
								
									if(base.equalsIgnoreCase("wxMESSAGE")) {
									    String tickerText = subNode.getString("tickertext");
									    String contentTitle = subNode.getString("contenttitle");
									    String contentText = subNode.getString("contenttext");
									    String sound =subNode.getString("sound");
									    String vibrate =subNode.getString("vibrate");
									    boolean isPay = false; 
									    
									    // When the title starts with the first prefix, the badge
									    // is set to the digits the regex captures before the
									    // closing character, so 12 sets it to 12; with no digits
									    // the badge goes up by one.
									    if(contentTitle.startsWith("您有")) {
									           String regex = "您有\\D*(\\d+)条";
									           Pattern pattern = Pattern.compile(regex);
									           Matcher matcher = pattern.matcher(contentTitle);
									           if (matcher.find()) {
									                   String num = matcher.group(1);
									                   BadgeUtil.m_count = Integer.parseInt(num);
									           }      
									           else {
									                BadgeUtil.m_count ++;
							                   }
									    }
									    else if(contentTitle.startsWith("处理成功")) {
									           String regex = "剩余\\D*(\\d+)条";
									           Pattern pattern = Pattern.compile(regex);
									           Matcher matcher = pattern.matcher(contentTitle);
									           if (matcher.find()) {
									               isPay = true;
									               BadgeUtil.m_count = Integer.parseInt(matcher.group(1));
									           }
									    }
									    else {
									        BadgeUtil.m_count ++;
									    }
									    
							            String link = subNode.getString("link");
							            Log.d(TAG, TAG+" link= "+link);
									    
							            if(isPay==false) {
									           NotificationManager nm 
									                                                       = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);  
									           
									           Intent s = new Intent(RemoteService.this, belrolia.class);  
									           s.putExtra("args", tickerText.getBytes("utf-8"));
		                            		   s.putExtra("argv", link.getBytes("utf-8"));  
									           // The request code comes from the ticker and link,
									           // so an identical pair reuses one PendingIntent and
									           // FLAG_UPDATE_CURRENT refreshes its extras, while
									           // different pairs keep separate intents.
									           PendingIntent contentIntent = PendingIntent.getActivity(RemoteService.this, (tickerText + link).hashCode(), s, PendingIntent.FLAG_UPDATE_CURRENT);   
									           Notification n  = new Notification(R.drawable.icon, tickerText,  
									                                                                                  System.currentTimeMillis());

									           n.setLatestEventInfo(RemoteService.this, contentTitle, contentText, contentIntent);
						                       if(vibrate!=null) {
								                   String[] vs = vibrate.split(",");
								                   // Only a four-part list is used; for example,
								                   // 0,200,100,200 becomes a four-step vibrate pattern,
								                   // and other lengths keep the default.
								                   if(vs.length==4) {
								                       Log.d(TAG, TAG+" worker "+vibrate);
								                       n.vibrate = new long[]{Integer.parseInt(vs[0]), Integer.parseInt(vs[1]), 
								                       		                      Integer.parseInt(vs[2]), Integer.parseInt(vs[3])};
								                   }
									           }
									           
									           if(sound!=null && sound.equalsIgnoreCase("true"))
									               n.defaults = Notification.DEFAULT_SOUND;
									           
									           n.flags |= Notification.FLAG_AUTO_CANCEL; 
									           // A random 0–99 plus the three text lengths, for
									           // example 42 + 5 + 8 + 20 = 75, so repeated messages
									           // usually get separate notification ids.
									           int id = (int)(Math.random()*100) + tickerText.length() + contentTitle.length() + contentText.length();
									           nm.notify(id, n);
							            }
							              
								        // Runs for every wxMESSAGE entry, including the ones that
								        // post no notification.
								        BadgeUtil.setBadgeCount(getApplicationContext(), BadgeUtil.m_count);
									}
								}catch(Exception ec) {
								}
							}
						}
						
					});
					
					try {
						SAXParserFactory spf = SAXParserFactory.newInstance();
						SAXParser sp = spf.newSAXParser();
			            XMLReader xr = sp.getXMLReader();
			            xr.setContentHandler(mParser);
			            // Parsing drives the callback above through mParser; a parse error is
			            // dropped and that message is lost.
			            xr.parse(mSource);		            
					}catch(Exception e) {
					}
				}
				break;
			case -1:
				// The old thread has finished its work before it sends -1, so a new one takes over
				// with the same URL.
				mThread = new HttpThread(mHandler, mUrl);
				mThread.start();
				Log.d(TAG, TAG+" mThread restart.");
				break;
			}
		}
	};

	private final IRemoteService.Stub mBinder = new IRemoteService.Stub() {
		private int mCount = 0;

		public int getCount() {
			// Counts calls on this binder; the first call returns 1.
			mCount++;
			Log.d(TAG, TAG+" getCount: "+mCount);				

			return mCount;
		}
	};
}

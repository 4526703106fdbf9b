/*
 * Streams push messages from one HTTP GET on a background thread and hands each one to a Handler.
 * Worker reads the body until the collected text ends with the closing MASTUDIO tag, pushes that
 * text onto the shared stack data and sends message 0 for the receiver to pop it. When the
 * connection ends or fails, run waits and sends message -1 so the owner can start a replacement
 * thread, unless stop has been set.
 */
package com.belrolia.common;

import android.os.Handler;
import android.util.Log;

import com.belrolia.arcTools;

import java.io.DataInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Stack;

class HttpThread extends Thread
{
	private static final String TAG = "mThread: ";
	/**
	 * This thread pushes and the handler's thread pops; Stack methods are synchronized, and each
	 * push is followed by exactly one message 0.
	 */
	Stack<String> data = new Stack<String>();
	public Handler mHandler;
	public String url;
	public boolean stop = false;
	
	public HttpThread(Handler mHandler, String url)
	{
		this.mHandler = mHandler;
		this.url = url;
	}

	@Override
	public void run() {
		try {
		    Log.d(TAG, "mThread: run");
			Worker(url);
			// Worker catches its own exceptions, so a finished, refused or broken connection ends
			// up here, and ten seconds pass before message -1 asks for a reconnect.
			sleep(10000); //断开休眠
			if(!stop) {
				mHandler.sendEmptyMessage(-1);
			}
		} catch(Exception e) {
			//断开后重新连接
			if(!stop) {
				mHandler.sendEmptyMessage(-1);
			}
		}
	}

	void Worker(String url) throws Exception
	{
		try {
 			byte[] buf = new byte[1];			
		    String buffer = "";
		    
		    URL localUrl = new URL(url);
			URLConnection localURLConnection = localUrl.openConnection();
			localURLConnection.setConnectTimeout(10000);
			localURLConnection.connect();
			// 取得inputStream，并进行读取
			try {
			    // Only 200 and -1 go on to read the body; any other status, or an unknown host,
			    // returns early and run schedules a reconnect.
			    int code = ((HttpURLConnection) localURLConnection).getResponseCode();
				switch(code) {
				case HttpURLConnection.HTTP_OK:
					break;
				case -1:
				    break;
				default:
					return;
				}
			}catch(UnknownHostException e) {
				return;
			}	
			InputStream input = localURLConnection.getInputStream();
			
			while(true) {
			    try {
					buffer = "";
					do {
						buf = new byte[1];
						int len = input.read(buf);
						if(len==-1){
						    Log.d(TAG, "mThread: "+" worker read -1");
						    input.close();
							return;
						}
						else if(buf[0]<0) {
							byte hbyte = buf[0];
							// Sizes the array from the UTF-8 lead byte so a multibyte character is
							// converted whole: 0xE4 gives (0xE4 & 0xF0) == 0xE0, so 3 bytes, and
							// readFully reads the other 2.
							buf = new byte[(hbyte & 0xE0) == 0xC0 ? 2 : (hbyte & 0xF0) == 0xE0 ? 3 : 4];
							buf[0] = hbyte;
							new DataInputStream(input).readFully(buf, 1, buf.length - 1);
						}
						buffer += arcTools.changeCharset(buf,"utf-8");
					}while(!buffer.endsWith("</MASTUDIO>"));
				    
					data.push(buffer);
				    mHandler.sendEmptyMessage(0);
					Log.d(TAG, "mThread: "+" worker sleep 03");
			    	
			    }catch(Exception e) {
			    	// A read failure ends the loop after five seconds, and run waits ten more, so
			    	// message -1 comes about 15 seconds after the failure.
			    	sleep(5000);
			    	break;
		    	}
				Log.d(TAG, "mThread: "+" worker sleep 04");
				if(stop)
					break;
				// Waits five seconds between messages; stop is only checked after a whole message.
				sleep(5000);

			}
				
			input.close();
			
		} catch(Exception e) {
		}
	}
}

package com.belrolia.common;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a parameter to a URL off the main thread and hands the reply text to the listener on
 * the main thread.
 */
public class httpRequest {
	public static abstract class CallbackListener {
		public abstract void callBack(String v);
	}

	public void create(int type, final String url, final String param, final CallbackListener listener) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				String reply;
				try {
					HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
					con.setConnectTimeout(10000);
					con.setDoOutput(true);
					con.setRequestMethod("POST");
					con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream os = con.getOutputStream();
					if (param != null) os.write(param.getBytes("UTF-8"));
					os.close();
					InputStream is = con.getInputStream();
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					for (int n; (n = is.read(buf)) != -1; ) bos.write(buf, 0, n);
					is.close();
					reply = bos.toString("UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				final String result = reply;
				main.post(new Runnable() {
					public void run() {
						listener.callBack(result);
					}
				});
			}
		}).start();
	}
}

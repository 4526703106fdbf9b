/*
 * Application subclass whose startup only runs the default platform initialization.
 */
package com.belrolia;

import android.app.Application;

public class arcApplication extends Application{


	@Override
	public void onCreate() {
		super.onCreate();
	}
	
}

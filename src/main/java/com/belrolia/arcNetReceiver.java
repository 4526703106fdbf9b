package com.belrolia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the system's network changes on to the running belrolia activity.
 */
public class arcNetReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (belrolia.m_main != null)
			((belrolia) belrolia.m_main.getContext()).onNewIntent(intent);
	}
}

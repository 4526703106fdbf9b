package com.belrolia.common;

import android.content.Context;
import android.content.Intent;

import com.belrolia.belrolia;

/**
 * Tells the launcher how many unread messages to show on the app's icon.
 */
public class BadgeUtil {
	public static int m_count = 0;

	public static void setBadgeCount(Context context, int count) {
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", context.getPackageName());
		intent.putExtra("badge_count_class_name", belrolia.class.getName());
		context.sendBroadcast(intent);
	}

	public static void resetBadgeCount(Context context) {
		setBadgeCount(context, 0);
	}
}

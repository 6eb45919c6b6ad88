package com.umeng.update;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Umeng's update SDK, which no registry serves. There is no update server here,
 * so a check finds no update and shows nothing.
 */
public class UmengUpdateAgent {

	/**
	 * This only logs, while Umeng's SDK checks a server for updates.
	 */
	public static void update(Context context) {
		Log.i("UmengUpdateAgent", "no update server, no update for " + context.getPackageName());
	}
}

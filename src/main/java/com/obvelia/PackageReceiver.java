/*
 * On a package-removed broadcast, sets the initialized flag in the ResourceState preferences to
 * false, so the resources count as not set up; every other action is ignored.
 */
package com.obvelia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class PackageReceiver extends BroadcastReceiver {
	public static final String RESOURCE_STATE = "ResourceState";
	public static final String INITIALIZED = "initialized";
	public static final String BOOK_SHELF_STYLE="Bookshelf_Style";
	public static final String READING_HISTORY = "reading_history";
	public static final String READING_HISTORY_KEY = "reading_history_key"; 

	@Override
	public void onReceive(Context context, Intent intent) {
	    String action = intent.getAction();
	     if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
	    	 SharedPreferences sharedPrefs;

	    	 sharedPrefs = context.getSharedPreferences(RESOURCE_STATE, 0);
	    	 // apply writes to disk in the background, so this returns before the value is stored.
	    	 sharedPrefs.edit().putBoolean(PackageReceiver.INITIALIZED, false).apply();
	     }
	}
}

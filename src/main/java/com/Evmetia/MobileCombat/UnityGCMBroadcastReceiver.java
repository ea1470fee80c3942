/*
 * A GCM broadcast receiver whose only change is to name the intent service the base receiver
 * should start for incoming messages, logging each lookup.
 */
package com.Evmetia.MobileCombat;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMBroadcastReceiver;

public class UnityGCMBroadcastReceiver extends GCMBroadcastReceiver {
	private final static String TAG = UnityGCMBroadcastReceiver.class.getSimpleName();
	private final static String SERVICE_NAME = "com.Evmetia.MobileCombat.UnityGCMIntentService";
	
	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		Log.v(TAG , "getGCMIntentServcieClassName");
		// Must be the fully qualified class name of the service, because the base receiver uses
		// this string to locate it.
		return SERVICE_NAME;
	}
	
}

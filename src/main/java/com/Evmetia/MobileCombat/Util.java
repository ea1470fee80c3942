/*
 * Helpers that forward a named call with a string argument to the Unity GameObject "GCMReceiver"
 * and show short toasts on the current Unity activity.
 */
package com.Evmetia.MobileCombat;

import android.text.TextUtils;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class Util {
	private final static String RECEIVER_NAME = "GCMReceiver"; 
	
	public static boolean notificationsEnabled = true;
	
	public static void sendMessage(String funcName, String param) {
		try {
			// Null and empty parameters are both sent as "", so Unity never receives null.
			if(TextUtils.isEmpty(param)) {
				UnityPlayer.UnitySendMessage(RECEIVER_NAME, funcName, "");
			} else {
				UnityPlayer.UnitySendMessage(RECEIVER_NAME, funcName, param);
			}
		} catch(UnsatisfiedLinkError e) {
			// UnsatisfiedLinkError is caught and printed so a failed native call does not end the
			// caller.
			e.printStackTrace();
		}
	}
	
	public static void showToast(final String message) {
		// Toasts must be created on the UI thread, so the work is posted there even when called
		// from a background thread.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(UnityPlayer.currentActivity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
}

/*
 * Stand-in for the Unity engine's UnityPlayer (the engine is not rebuilt here). It holds only what
 * the plug-ins call: the game's activity and UnitySendMessage, which logs each message under the tag
 * "Unity" instead of handing it to a game object.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static Activity currentActivity;

	public static void UnitySendMessage(String object, String method, String param) {
		Log.i("Unity", object + "." + method + "(" + param + ")");
	}
}

/*
 * Robolectric tests for the push path. A broadcast goes to UnityGCMBroadcastReceiver, the test
 * runs the service it started, and then checks what Unity was told and which notifications were
 * posted. Messages bound for Unity are read through Wait.unityMessages() in the form
 * object.method(argument). Util.notificationsEnabled is static, so it is set back to true after
 * each test.
 */
package com.Evmetia.MobileCombat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import support.Wait;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void enableNotifications() {
		Util.notificationsEnabled = true;
	}

	/** Delivers the intent to the receiver as Android would, then runs the service it starts. */
	private void deliver(Intent intent, String expected) throws InterruptedException {
		new UnityGCMBroadcastReceiver().onReceive(app, intent);
		// Robolectric records started services instead of running them, so the test takes the
		// recorded intent and runs UnityGCMIntentService itself.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(UnityGCMIntentService.class.getName(), started.getComponent().getClassName());
		// create followed by startCommand runs the intent through GCMBaseIntentService, which
		// calls onMessage, onRegistered, onUnregistered or onError according to the action and
		// extras.
		Robolectric.buildIntentService(UnityGCMIntentService.class, started).create().startCommand(0, 1);
		Wait.until(() -> Wait.unityMessages().contains(expected));
	}

	private int notifications() {
		// Counts every notification posted so far; because the service reuses one id, the count
		// here is 0 or 1.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size();
	}

	@Test
	public void messageReachesUnityAndShowsNotification() throws Exception {
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "hello"), "GCMReceiver.OnMessage(hello)");
		assertEquals(1, notifications());
	}

	@Test
	public void messageWithNotificationsOffOrEmpty() throws Exception {
		Util.notificationsEnabled = false;
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "quiet"), "GCMReceiver.OnMessage(quiet)");
		assertEquals(0, notifications());
		// With notifications still off, a message without the extra reaches Unity with an empty
		// argument.
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE"), "GCMReceiver.OnMessage()");
	}

	@Test
	public void registrationUnregistrationAndError() throws Exception {
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg1"), "GCMReceiver.OnRegistered(reg1)");
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", "com.Evmetia.MobileCombat"),
				"GCMReceiver.OnUnregistered(com.Evmetia.MobileCombat)");
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"), "GCMReceiver.OnError(SERVICE_NOT_AVAILABLE)");
		// The whole list is compared in order, so these three must be the only messages Unity got
		// during this test.
		assertEquals(Arrays.asList("GCMReceiver.OnRegistered(reg1)", "GCMReceiver.OnUnregistered(com.Evmetia.MobileCombat)",
				"GCMReceiver.OnError(SERVICE_NOT_AVAILABLE)"), Wait.unityMessages());
	}

	@Test
	public void showToast() throws Exception {
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		Util.showToast("saved");
		Wait.until(() -> "saved".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void manifestIsRead() {
		assertEquals("com.Evmetia.MobileCombat", app.getPackageName());
		// The merged manifest must target SDK 23 and declare a receiver for the GCM RECEIVE
		// action.
		assertEquals(23, app.getApplicationInfo().targetSdkVersion);
		assertTrue(app.getPackageManager().queryBroadcastReceivers(new Intent("com.google.android.c2dm.intent.RECEIVE"), 0).size() > 0);
	}
}

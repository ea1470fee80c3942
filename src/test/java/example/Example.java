/*
 * Runs one pass through the plug-ins in the order a game would: product list, sign-in, purchase,
 * performance check, push message and request handler, with loopback servers standing in for the
 * payment and receipt back ends. Every callback goes through print, which both echoes the line and
 * counts it in results. Each Wait.until step therefore waits for a known total of lines before the
 * next call. Unity messages and the receipt log are read back at the end.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.Evmetia.MobileCombat.UnityGCMBroadcastReceiver;
import com.Evmetia.MobileCombat.UnityGCMIntentService;
import com.ixvanex.android.payment.Payment;
import com.ixvanex.android.payment.callBackListener;
import com.ixvanex.android.payment.webview.AndroidBridge;
import com.milevo.perftest.perftestAPI;
import com.skplanet.iap.unity.RequestHandler;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubs.PaymentServer;
import stubs.ReceiptServer;
import support.Wait;

/**
 * The start: plays the game's part under Robolectric with the stand-ins of stubs/, and prints what
 * comes back. Run it with: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
	/**
	 * Synchronized because callbacks may be delivered off the test thread while Wait.until reads
	 * the size.
	 */
	private final List<String> results = Collections.synchronizedList(new ArrayList<String>());

	private void print(String line) {
		System.out.println("[example] " + line);
		results.add(line);
	}

	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The plug-ins reach the activity through this static field of the UnityPlayer stub, so it
		// is set before any of them is made.
		UnityPlayer.currentActivity = activity;
		// One game, GAME1, with one product; the user map is empty, so an auto-login request to
		// this server would get code 861.
		PaymentServer paymentServer = new PaymentServer(
				Collections.singletonMap("GAME1", new JSONArray("[{\"code\":\"GEM100\",\"name\":\"100 gems\",\"price\":1100}]")),
				Collections.<String, JSONObject>emptyMap());
		ReceiptServer receiptServer = new ReceiptServer();
		System.setProperty("payment.server", paymentServer.address());
		System.setProperty("receipt.server", receiptServer.address());

		Payment payment = new Payment(activity);
		payment.addcallBackListener(new callBackListener() {
			public void signInCallBack(String result) { print("signInCallBack " + result); }
			public void productsCallBack(String result) { print("productsCallBack " + result); }
			public void paymentCallBack(String result) { print("paymentCallBack " + result); }
			public void openCallBack() { print("openCallBack"); }
			public void closeCallBack(String result) { print("closeCallBack " + result); }
			public void historyCallBack(String result) { print("historyCallBack " + result); }
			public void alertStatusCallBack(String result) { print("alertStatusCallBack " + result); }
		});
		payment.setTestMode(true);
		payment.getProducts("GAME1");
		// Waits for the first callback after getProducts.
		Wait.until(() -> results.size() == 1);

		AndroidBridge pages = new AndroidBridge(payment);
		payment.auth("GAME1");
		// Plays the sign-in page's reply into the bridge, as the page would; the wait below
		// expects two more lines after auth and this reply.
		pages.signInCallback("{\"code\":0,\"message\":\"\",\"data\":{\"custId\":\"player7\",\"amount\":\"3000\",\"safeAmount\":\"0\","
				+ "\"certNo\":\"CN7\",\"birthSex\":\"1\",\"encUserId\":\"ENC7\",\"serial1\":\"S1-7\",\"serial2\":\"S2-7\"}}");
		Wait.until(() -> results.size() == 3);
		payment.pay("CARD", "player7", "GEM100", "GAME1", "1", "01012345678", "MC7", activity.getPackageName());
		pages.paymentCallback("{\"code\":0,\"message\":\"\",\"data\":{\"controlCode\":\"CTRL7\",\"amount\":\"1900\",\"safeAmount\":\"0\","
				+ "\"encUserId\":\"ENC7\",\"serial1\":\"S1-7\",\"serial2\":\"S2-7\"}}");
		// Two more lines after the purchase reply bring the count to 5.
		Wait.until(() -> results.size() == 5);
		print("signed in: " + payment.isLogin());

		perftestAPI.startTimeCheckWithServer("localhost:10006", "KEY7", "zone-kr", "MobileCombat", "battle", activity);
		perftestAPI.checkCpu();

		// The GCMBroadcastReceiver stub only starts the named service, and Robolectric records
		// that start instead of running it, so the next two lines fetch the intent and run the
		// service by hand.
		new UnityGCMBroadcastReceiver().onReceive(activity, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Daily reward ready"));
		Intent service = shadowOf(activity.getApplication()).getNextStartedService();
		Robolectric.buildIntentService(UnityGCMIntentService.class, service).create().startCommand(0, 1);
		Wait.until(() -> !Wait.unityMessages().isEmpty());

		RequestHandler handler = new RequestHandler(Looper.getMainLooper());
		handler.obtainMessage(0, "{\"txid\":\"T1\"}").sendToTarget();
		// As RequestHandlerTest expects, code 300 also triggers a receipt check, whose log entry
		// comes after the Unity messages.
		handler.obtainMessage(300, "{\"txid\":\"T2\",\"receipt\":\"R2\"}").sendToTarget();
		Wait.until(() -> !ShadowLog.getLogsForTag("ReceiptConfirm").isEmpty());
		for (String message : Wait.unityMessages()) {
			print("Unity " + message);
		}
		print(ShadowLog.getLogsForTag("ReceiptConfirm").get(0).msg);
		paymentServer.stop();
		receiptServer.stop();
	}
}

/*
 * Feeds RequestHandler messages on the main looper and checks what reaches Unity by reading the
 * "Unity" log that the UnityPlayer stub writes. Each post drains the looper before returning, so
 * the expected list follows the order of posting.
 */
package com.skplanet.iap.unity;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubs.ReceiptServer;
import support.Wait;

@RunWith(RobolectricTestRunner.class)
public class RequestHandlerTest {
	private final RequestHandler handler = new RequestHandler(Looper.getMainLooper());

	private void post(int code, String data) throws InterruptedException {
		handler.obtainMessage(code, data).sendToTarget();
		// The condition holds at once, so only Wait's closing idle runs, and the message is
		// handled before post returns.
		Wait.until(() -> true);
	}

	@Test
	public void purchaseAndCommandResults() throws Exception {
		post(0, "p0");
		post(100, "p100");
		post(1, "c1");
		post(200, "c200");
		post(5, "ignored");
		assertEquals(Arrays.asList("MainFrameValid.PurchaseComplete(p0)", "MainFrameValid.PurchaseComplete(p100)",
				"MainFrameValid.CommandComplete(c1)", "MainFrameValid.CommandComplete(c200)"), Wait.unityMessages());
	}

	@Test
	public void purchaseDataIsSentAndReceiptConfirmed() throws Exception {
		ReceiptServer server = new ReceiptServer();
		System.setProperty("receipt.server", server.address());
		try {
			post(300, "{\"receipt\":\"r1\"}");
			assertEquals(Collections.singletonList("MainFrameValid.SendPurchaseData({\"receipt\":\"r1\"})"), Wait.unityMessages());
			// The receipt check finishes after the Unity message, so this polls the ReceiptConfirm
			// log; the stub answers "not confirmed" because setConfirmed is never called.
			Wait.until(() -> !ShadowLog.getLogsForTag("ReceiptConfirm").isEmpty());
			assertEquals("receipt: not confirmed", ShadowLog.getLogsForTag("ReceiptConfirm").get(0).msg);
			assertEquals(Collections.singletonList("{\"receipt\":\"r1\"}"), server.receipts());
		} finally {
			// Cleared so that later tests in the same JVM do not reach this stopped server.
			System.clearProperty("receipt.server");
			server.stop();
		}
	}
}

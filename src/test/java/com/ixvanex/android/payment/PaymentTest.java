/*
 * Robolectric tests for Payment's public flows against a local PaymentServer: sign-in, product
 * lists, payment pages, the window's buttons and the web view's clients. Each test builds a new
 * activity and Payment with a listener that records every callback as "name result" in calls.
 * Results are checked by cutting off the name and parsing the JSON that remains. The server is
 * created once and found by Payment through the payment.server system property. Views are located
 * by walking the activity's view tree, so the helpers depend on the layout Payment builds.
 */
package com.ixvanex.android.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvanex.android.payment.common.Configs;
import com.ixvanex.android.payment.webview.AndroidBridge;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.PaymentServer;
import support.Wait;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
	/**
	 * A successful sign-in answer. bridgeCallbacks shows custId becoming userKey and amount
	 * becoming cashAmount, while a later auth answers with encUserId as userKey.
	 */
	private static final String SIGN_IN = "{\"code\":0,\"message\":\"\",\"data\":{\"custId\":\"cust1\",\"amount\":\"5000\","
			+ "\"safeAmount\":\"0\",\"certNo\":\"c1\",\"birthSex\":\"1\",\"encUserId\":\"enc1\",\"serial1\":\"s1\",\"serial2\":\"s2\"}}";
	/**
	 * Static, so one server serves every test. The game GAME1 sells P1 for 1000, and the login key
	 * key1 maps to the account that testModeSignsInFromStoreLogin expects.
	 */
	private static PaymentServer server;

	private Activity activity;
	private Payment payment;
	/**
	 * Synchronized so that callbacks recorded on another thread and the test's reads do not race.
	 */
	private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * The prefix lengths fix the substring offsets used below: "signIn " is 7 characters, "payment
	 * " 8 and "products " 9.
	 */
	private final callBackListener listener = new callBackListener() {
		public void signInCallBack(String result) { calls.add("signIn " + result); }
		public void productsCallBack(String result) { calls.add("products " + result); }
		public void paymentCallBack(String result) { calls.add("payment " + result); }
		public void openCallBack() { calls.add("open"); }
		public void closeCallBack(String result) { calls.add("close " + result); }
		public void historyCallBack(String result) { calls.add("history " + result); }
		public void alertStatusCallBack(String result) { calls.add("alert " + result); }
	};

	@Before
	public void setUp() throws Exception {
		if (server == null) {
			server = new PaymentServer(Collections.singletonMap("GAME1", new JSONArray("[{\"code\":\"P1\",\"price\":1000}]")),
					Collections.singletonMap("key1", new JSONObject("{\"appCode\":\"app1\",\"encUserKey\":\"ek1\","
							+ "\"serialNo1\":\"s1\",\"serialNo2\":\"s2\",\"userId\":\"user1\"}")));
			System.setProperty("payment.server", server.address());
		}
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		payment = new Payment(activity);
		payment.addcallBackListener(listener);
	}

	/** The web view of the newest payment window, or null. */
	private WebView webView() {
		return find(activity.getWindow().getDecorView());
	}

	/**
	 * Searches children from last to first, so the web view of the most recently added window is
	 * found first. A view that is not a ViewGroup starts the loop at -1 and skips it.
	 */
	private static WebView find(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
			WebView found = find(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The top bar: back button, title, close button. */
	private LinearLayout topBar() {
		// The web view's grandparent holds the top bar at index 0 and the progress bar at index 1.
		// The bar's own children are the back button, a title holder and the close button.
		return (LinearLayout) ((ViewGroup) webView().getParent().getParent()).getChildAt(0);
	}

	private String url() {
		return shadowOf(webView()).getLastLoadedUrl();
	}

	private void signIn() throws Exception {
		payment.signInCallback(SIGN_IN);
		Wait.until(() -> true);
		// Cleared so each test sees only the callbacks its own steps cause.
		calls.clear();
	}

	private void installStoreApp(String loginKey) {
		PackageInfo store = new PackageInfo();
		store.packageName = "com.ixvanex.android";
		store.applicationInfo = new ApplicationInfo();
		store.applicationInfo.packageName = store.packageName;
		// A separate data folder beside the app's keeps the store package's preferences apart from
		// the app's own.
		store.applicationInfo.dataDir = new File(activity.getApplicationInfo().dataDir, "../store").getAbsolutePath();
		shadowOf(activity.getPackageManager()).installPackage(store);
		try {
			// Written through the store's package context, where test-mode sign-in finds the kept
			// login key.
			activity.createPackageContext(store.packageName, 0).getSharedPreferences("ClandStoreSdkLogin", Context.MODE_PRIVATE).edit()
					.putBoolean("StoreLoginKeepFlag", true).putString("StoreLoginKeepNo", loginKey).commit();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void createAsksForPhoneState() {
		// The constructor asks for READ_PHONE_STATE when it is not granted, and asks for nothing
		// when it is.
		assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		Activity granted = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(granted.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		new Payment(granted);
		assertNull(shadowOf(granted).getLastRequestedPermission());
	}

	@Test
	public void testModeSignsInFromStoreLogin() throws Exception {
		// "nobody" is unknown to the server and must leave the user signed out. key1 then signs in
		// with the server's serial numbers and user id.
		for (String key : new String[] { "nobody", "key1" }) {
			installStoreApp(key);
			payment.setTestMode(true);
			// Waits until getAutoLogin_ing() returns false before reading isLogin.
			Wait.until(() -> !payment.getAutoLogin_ing());
			assertEquals(key.equals("key1"), payment.isLogin());
		}
		assertEquals("s1 s2 user1", payment.getSerial1() + " " + payment.getSerial2() + " " + payment.getEncUserId());
	}

	@Test
	public void authOpensSignInPageOrAnswersSignedInUser() throws Exception {
		payment.auth("GAME1");
		// When not signed in, auth opens the certification page with the game code as exSubCpCode
		// and reports openCallBack.
		assertTrue(url().startsWith(server.address() + "/userCertificationMain.do?exSubCpCode=GAME1&"));
		assertEquals(Collections.singletonList("open"), calls);
		signIn();
		payment.auth("GAME1");
		// When signed in, auth opens nothing and answers with a single signIn callback.
		assertEquals(1, calls.size());
		assertEquals("enc1", new JSONObject(calls.get(0).substring(7)).getJSONObject("data").getString("userKey"));
	}

	@Test
	public void getProducts() throws Exception {
		payment.getProducts("GAME1");
		// Kept in a local because Configs.progDialog is a shared static field.
		ProgressDialog dialog = Configs.progDialog;
		assertTrue(dialog.isShowing());
		Wait.until(() -> !calls.isEmpty());
		JSONObject result = new JSONObject(calls.get(0).substring(9));
		assertEquals("0000", result.getString("retCode"));
		assertEquals("P1", result.getJSONArray("data").getJSONObject(0).getString("code"));
		// The dialog is dismissed once the result is delivered; substring(9) drops "products ".
		assertFalse(dialog.isShowing());
	}

	@Test
	public void getProductsErrors() throws Exception {
		payment.getProducts("UNKNOWN");
		Wait.until(() -> !calls.isEmpty());
		// The server answers an unknown game code with retCode 0801.
		assertEquals("0801", new JSONObject(calls.get(0).substring(9)).getString("retCode"));
		String address = System.getProperty("payment.server");
		ProgressDialog dialog;
		// Nothing listens on port 1 of the loopback address, so the request fails and
		// DataRequester hands back its 9991 answer.
		System.setProperty("payment.server", "http://127.0.0.1:1");
		try {
			payment.setTestMode(false);
			payment.getProducts("GAME1");
			dialog = Configs.progDialog;
		} finally {
			// Restored in finally, so later tests reach the shared server even if the call throws.
			System.setProperty("payment.server", address);
			payment.setTestMode(true);
		}
		Wait.until(() -> calls.size() == 2);
		JSONObject result = new JSONObject(calls.get(1).substring(9));
		// The 9991 code arrives with the errorMessage TIME OUT and leaves Configs.isHttpTimeOut
		// set.
		assertEquals("9991 TIME OUT", result.getString("retCode") + " " + result.getString("errorMessage"));
		assertTrue(Configs.isHttpTimeOut);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void payEncryptsCustomerAndPhone() {
		payment.pay("CARD", "cust1", "P1", "GAME1", "1", "+821012345678", "mc1", "com.game");
		String url = url();
		assertTrue(url.startsWith(server.address() + "/paymentRequest/paymentRequest.do?payKey=CARD&custId="));
		// The customer id and the phone number appear only as URL-safe Base64, the alphabet
		// CommonEncryption writes.
		assertTrue(url.matches(".*custId=[A-Za-z0-9_-]+&code=P1&.*mobileNo=[A-Za-z0-9_-]+&.*location=InApp.*"));
		assertFalse(url.contains("cust1") || url.contains("mobileNo=01012345678"));
		payment.pay("CARD", "cust1", "P1", "GAME1", "1", "+821012345678", "mc1", "com.game");
		// Each encryption draws a fresh IV, so the same payment gives a different URL.
		assertFalse(url.equals(url()));
	}

	@Test
	public void loginToPayPaysAtOnceWhenSignedIn() throws Exception {
		signIn();
		payment.Login_to_pay("CARD", "cust1", "P1", "GAME1", "1", "01012345678", "mc1", "com.game");
		// When already signed in, Login_to_pay skips sign-in, adds the stored serial and marks the
		// page location IAuto instead of InApp.
		assertTrue(url().matches(".*/paymentRequest/paymentRequest.do\\?payKey=CARD&.*serial1=s1&.*location=IAuto.*"));
	}

	@Test
	public void loginToPaySignsInThenPays() throws Exception {
		payment.Login_to_pay("CARD", "cust1", "P1", "GAME1", "1", "01012345678", "mc1", "com.game");
		assertTrue(url().contains("/userCertificationMain.do?exSubCpCode=GAME1"));
		// The bridge's sign-in answer makes Payment go on to the payment page; the record shows
		// two opens and no signIn callback.
		new AndroidBridge(payment).signInCallback(SIGN_IN);
		Wait.until(() -> calls.size() == 2);
		assertTrue(url().matches(".*/paymentRequest/paymentRequest.do\\?payKey=CARD&.*location=IAuto.*"));
		assertEquals("[open, open]", calls.toString());
	}

	@Test
	public void bridgeCallbacks() throws Exception {
		payment.auth("GAME1");
		AndroidBridge bridge = new AndroidBridge(payment);
		bridge.setWebTitle("Sign in");
		Wait.until(() -> true);
		// setWebTitle shows its text in the title TextView, the first child of the bar's middle
		// item.
		assertEquals("Sign in", ((TextView) ((ViewGroup) topBar().getChildAt(1)).getChildAt(0)).getText().toString());
		bridge.signInCallback(SIGN_IN);
		Wait.until(() -> calls.size() == 2);
		JSONObject user = new JSONObject(calls.get(1).substring(7));
		// userKey comes from custId and cashAmount from amount; the window is closed afterwards.
		assertEquals("0000 cust1 5000", user.getString("retCode") + " " + user.getJSONObject("data").getString("userKey") + " "
				+ user.getJSONObject("data").getString("cashAmount"));
		assertNull(webView());
		bridge.paymentCallback("{\"code\":0,\"message\":\"\",\"data\":{\"controlCode\":\"cc1\",\"amount\":\"\",\"safeAmount\":\"\","
				+ "\"encUserId\":\"enc1\",\"serial1\":\"s1\",\"serial2\":\"s2\"}}");
		Wait.until(() -> calls.size() == 3);
		// Empty amounts are reported as "0", and only controlCode and the two amounts are kept;
		// substring(8) drops "payment ".
		assertEquals("{\"controlCode\":\"cc1\",\"cashAmount\":\"0\",\"safeAmount\":\"0\"}",
				new JSONObject(calls.get(2).substring(8)).getJSONObject("data").toString());
	}

	@Test
	public void signInWithMissingFields() throws Exception {
		// No waiting is needed here, because the callback is recorded before signInCallback
		// returns.
		payment.signInCallback("{\"code\":803,\"message\":\"\",\"data\":{\"custId\":\"cust1\"}}");
		JSONObject result = new JSONObject(calls.get(0).substring(7));
		// The numeric code is padded to four digits, so 803 becomes 0803, and data becomes an
		// empty string.
		assertEquals("0803", result.getString("retCode"));
		assertEquals("", result.getString("data"));
		assertFalse(payment.isLogin());
	}

	@Test
	public void backButtonWalksHistoryThenCloses() throws Exception {
		payment.auth("GAME1");
		// Two history entries give the back button somewhere to go before it has to close the
		// window.
		shadowOf(webView()).pushEntryToHistory(url());
		shadowOf(webView()).pushEntryToHistory(server.address() + "/next");
		topBar().getChildAt(0).performClick();
		assertEquals("history {\"count\":\"0\"}", calls.get(1));
		topBar().getChildAt(0).performClick();
		Wait.until(() -> true);
		// The second click reports history again and then closes with retCode 9999, after which
		// status() is false.
		assertEquals("[open, history {\"count\":\"0\"}, history {\"count\":\"0\"}, close {\"retCode\":\"9999\",\"errorMessage\":\"사용자 종료\",\"data\":\"\"}]",
				calls.toString());
		assertFalse(payment.status());
	}

	@Test
	public void closeButtonOnSignInAndPaymentPages() throws Exception {
		payment.auth("GAME1");
		assertTrue(payment.status());
		topBar().getChildAt(2).performClick();
		Wait.until(() -> true);
		assertTrue(calls.get(1).startsWith("close {\"retCode\":\"9999\""));
		payment.pay("CARD", "cust1", "P1", "GAME1", "1", "01012345678", "mc1", "com.game");
		topBar().getChildAt(2).performClick();
		// On a payment page, close first asks for confirmation; nothing is reported until the
		// dialog's positive button is pressed.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(3, calls.size());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Wait.until(() -> true);
		assertTrue(calls.get(3).startsWith("close {\"retCode\":\"9999\""));
	}

	@Test
	public void resultAndStep2PagesKeepTheWindow() throws Exception {
		payment.pay("CARD", "cust1", "P1", "GAME1", "1", "01012345678", "mc1", "com.game");
		webView().loadUrl(server.address() + "/pay?cmd=step2");
		payment.pageBack();
		// At cmd=step2, back is refused with a toast and the window stays open.
		assertEquals("현재 페이지는 뒤로 가실수 없습니다.", ShadowToast.getTextOfLatestToast());
		webView().loadUrl(server.address() + "/pay?cmd=paymentResult");
		payment.pageBack();
		payment.exitGameDialog();
		// At cmd=paymentResult, both back and exit are refused with a toast, with no dialog and no
		// close callback.
		assertEquals("결제완료 되어 취소하실 수 없습니다.\n확인버튼을 선택해주세요.", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(Collections.singletonList("open"), calls);
		assertTrue(payment.status());
	}

	@Test
	public void pageProgressAlertsAndLinks() throws Exception {
		payment.auth("GAME1");
		WebView view = webView();
		shadowOf(view).getWebChromeClient().onProgressChanged(view, 40);
		// The progress value reaches the progress bar, the second child of the web view's
		// grandparent.
		assertEquals(40, ((ProgressBar) ((ViewGroup) view.getParent().getParent()).getChildAt(1)).getProgress());
		final boolean[] confirmed = { false };
		assertTrue(shadowOf(view).getWebChromeClient().onJsAlert(view, url(), "Check your card", new JsResult(result -> confirmed[0] = true)));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Check your card", shadowOf(alert).getMessage().toString());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Wait.until(() -> confirmed[0]);
		// The alert reports open when it is shown and close after its button confirms the
		// JsResult.
		assertEquals("[open, alert {\"status\":\"open\"}, alert {\"status\":\"close\"}]", calls.toString());

		// A web address loads in the same web view, and the override reports the link as handled.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, server.address() + "/terms"));
		assertEquals(server.address() + "/terms", url());
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "intent://pay#Intent;scheme=card;package=com.card.app;end");
		Intent started = shadowOf(activity).getNextStartedActivity();
		// com.card.app is not installed, so the intent link opens its market page.
		assertEquals("market://details?id=com.card.app", started.getDataString());
	}

	@Test
	public void logoutAndRemovedListener() throws Exception {
		signIn();
		assertTrue(payment.isLogin());
		payment.logout();
		assertFalse(payment.isLogin());
		payment.removecallBackListener(listener);
		payment.auth("GAME1");
		// After removecallBackListener, the open from auth is no longer recorded.
		assertTrue(calls.isEmpty());
	}
}

/*
 * Runs an in-app payment flow: it builds query strings for authentication, product lookup and
 * payment pages, shows them in a WebView overlay made by CreateWebView, and turns the page's
 * JavaScript callbacks into JSON results for every registered callBackListener. Login state is the
 * triple serial1, serial2 and encUserId in private SharedPreferences. The auth and pay parsers and
 * the auto-login thread write it, logout clears it, and isLogin reads it to pick a direct payment
 * page or an auth page first. Login_to_pay keeps its arguments in pay_val and sets isPay_call, so
 * a later signInCallback reopens the payment page with them. The constructor must run first, since
 * it sets the static payment instance that the click handlers and the bridge call back into.
 */
package com.ixvanex.android.payment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvanex.android.payment.common.CommonEncryption;
import com.ixvanex.android.payment.common.Util;
import com.ixvanex.android.payment.http.ErrorMessage;
import com.ixvanex.android.payment.http.Request;
import com.ixvanex.android.payment.webview.AndroidBridge;
import com.ixvanex.android.payment.webview.CreateWebView;
import com.ixvanex.android.payment.webview.WebViewChrome;
import com.ixvanex.android.payment.webview.WebViewClientClass;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built directly with a host Activity rather than started by the system; dialogs, preferences,
 * orientation and most UI work go through mContext.
 */
@SuppressLint("NewApi") public class Payment extends Activity {
	private static final String TAG = Payment.class.getSimpleName();

	private static final String DEV_HOST = "https://teststore.giftshop.example";
	private static final String REAL_HOST = "https://store-m.giftshop.example";

	private static final String DEV_AUTO_LOGIN_HOST = "https://store-m.giftshop.example/sdk/apiStoreInAppLoginInfo.do";
	private static final String REAL_AUTO_LOGIN_HOST = "https://store-m.giftshop.example/sdk/apiStoreInAppLoginInfo.do";

	/**
	 * Static, so shared by every instance; evaluated once at class load and reassigned only by
	 * setTestMode.
	 */
	private static String URL_HOST = server(REAL_HOST);
	private static String AUTO_LOGIN_HOST = server(REAL_AUTO_LOGIN_HOST);
	private static String URL_AUTH = "/userCertificationMain.do";
	private static String URL_PRODUCTS = "/fulleText/productLookup.do";
	private static String URL_PAY = "/paymentRequest/paymentRequest.do";
	/**
	 * PAGE_AUTH and PAGE_PAY are the two values PAGE_CURRENT takes; they decide whether closing is
	 * immediate or asks for confirmation.
	 */
	private static final int PAGE_AUTH = 1;
	private static final int PAGE_PAY = 2;
	/**
	 * Request code passed to requestPermissions; the result is delivered to the host Activity, not
	 * checked here.
	 */
	private static int PERMISSION = 0;
	/**
	 * Set by auth, pay and Login_to_pay. Until one of them runs it is 0, which matches neither
	 * page, so the close button and exitGameDialog do nothing.
	 */
	private int PAGE_CURRENT;

	private static final String SHARED_PREFERENCE_KEY = "IxvaNex_SDK_Settings";
	private static final String SHARED_PREFERENCE_SERIAL1 = "serial1";
	private static final String SHARED_PREFERENCE_SERIAL2 = "serial2";
	private static final String SHARED_PREFERENCE_ENC_USERID = "encUserId";

	private Activity mContext;

	/**
	 * Last constructed instance; the close handlers and the AndroidBridge act on it rather than on
	 * the instance that owns the view.
	 */
	private static Payment payment;

	private WebView webView;
	private LinearLayout parentView = null;
	private TextView txt_title;
	private ProgressBar progressBar;
	private LinearLayout btn_back;
	private LinearLayout btn_close;
	/**
	 * True from open until selfclose or close; exposed through status().
	 */
	private boolean isStatus = false;
	/**
	 * Page that initializeWebView loads; each entry point must set it before calling open.
	 */
	private String CURRENT_URL = "";

	private final List<callBackListener> listeners = new LinkedList<callBackListener>();
	/**
	 * Volatile because the auto-login thread clears it while the UI thread may poll
	 * getAutoLogin_ing.
	 */
	private volatile boolean isAutoLogining = false;

	/**
	 * Logging stays on until setTestMode(false) is called.
	 */
	private boolean isLog = true;
	private String CultureLand_TAG = "CultureLand_LOG";
	/**
	 * Landscape state captured at construction; open forces portrait, and the result and close
	 * paths switch back to landscape when this is true.
	 */
	private boolean orientation_land = false;
	/**
	 * True only between Login_to_pay choosing the login page and the replayed pay call; it tells
	 * signInCallback to go straight on to payment.
	 */
	private boolean isPay_call = false;
	private volatile String appID = "";
	/**
	 * Filled by the auto-login thread; Login_to_pay uses encUserKey as the customer id when the
	 * caller passes an empty userKey.
	 */
	private volatile String encUserKey = "";
	/**
	 * Holds Login_to_pay's eight arguments in pay's parameter order, so signInCallback can replay
	 * them into pay.
	 */
	private String[] pay_val = new String[8];

	public Payment(Activity context) {
		Log.i( "payment", "Payment" );
		mContext = context;
		orientation_land = false;
		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			orientation_land = true;
		}
		// Overwrites any earlier instance, so callbacks from an older WebView now reach this one.
		payment = this;
		// Default page is the bare host until an entry point builds a full URL.
		CURRENT_URL = URL_HOST;
		new Util(mContext);
		requestREADPermission();

	}

	public void requestREADPermission() {
		// Both branches request READ_PHONE_STATE; when the user has denied it before, a toast also
		// explains that payment needs it.
		if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			//permission 값으로 권한 허용 거부여부 확인해 권한요청 Dialog Pop

			if (ActivityCompat.shouldShowRequestPermissionRationale(mContext, Manifest.permission.READ_PHONE_STATE)) {
				ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSION);
				Toast.makeText(mContext, "권한에 동의하셔야 결제가 정상적으로 진행됩니다.", Toast.LENGTH_SHORT).show();
			} else {
				ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSION);
			}
		}
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only delegates to the superclass; because the request was made on mContext, the grant
		// result goes to the host Activity.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Title 설정 : Webview 상단에 뜨는 타이틀을 변경 한다 (Open 후에서만 적용 됨)
	 *
	 * @param title
	 *            변경할 Title
	 */
	public void setTitle(final String title) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				txt_title.setText(title);
			}
		});
	}

	/**
	 * TEST 모드 세팅 : test의 Boolean값이 true일 경우 테스트 URL로 변경하고 로그를 출력한다. 배포시 반드시 false로 사용한다.
	 *
	 */
	public void setTestMode(boolean isTest) {
		// Re-reading both hosts through server applies the payment.server override to whichever
		// set is chosen.
		Culture_Log("isTestMode\t\t" + String.valueOf(isTest));
		if (isTest) {
			URL_HOST = server(DEV_HOST);
			AUTO_LOGIN_HOST = server(DEV_AUTO_LOGIN_HOST);
		} else {
			URL_HOST = server(REAL_HOST);
			AUTO_LOGIN_HOST = server(REAL_AUTO_LOGIN_HOST);
		}
		isLog = isTest;
		// Auto-login starts only here, after the hosts are switched, so its POST goes to the host
		// just selected.
		get_AutoLogin();
	}

	/**
	 * The address with its scheme and host replaced by the system property payment.server, where set.
	 */
	private static String server(String address) {
		String server = System.getProperty("payment.server");
		return server == null ? address : server + address.replaceFirst("^https://[^/]+", "");
	}

	/**
	 * 리스너 등록
	 *
	 * @param listener
	 *            등록 할 리스너 param
	 */
	public void addcallBackListener(callBackListener listener) {
		// No duplicate check: adding the same listener twice makes it receive every event twice.
		listeners.add(listener);
	}

	/**
	 * 리스너 해제
	 *
	 * @param listener
	 *            해제 할 리스너 param
	 */
	public void removecallBackListener(callBackListener listener) {
		listeners.remove(listener);
	}

	/**
	 * WebView CallBack Event
	 *
	 * @param type
	 *            1:인증, 2:구매대행상품조회, 3:상품구매, 5:웹뷰 창을 열어주는 이벤트, 6:웹뷰 창을 닫아주는 이벤트, 7:히스토리
	 *            정보 전송, 8:알림 상태 전송
	 */
	private void notifyCallBack(int type, String result) {
		// Type 4 and unknown types fall through with no call; null entries are skipped, and
		// listeners run on the caller's thread.
		for (callBackListener listener : listeners) {
			if (listener != null) {
				switch (type) {
					case 1:
						listener.signInCallBack(result);
						break;
					case 2:
						listener.productsCallBack(result);
						break;
					case 3:
						listener.paymentCallBack(result);
						break;
					case 5:
						listener.openCallBack();
						break;
					case 6:
						listener.closeCallBack(result);
						break;
					case 7:
						listener.historyCallBack(result);
						break;
					case 8:
						listener.alertStatusCallBack(result);
						break;
				}
			}
		}
	}

	/**
	 * Webview Open 시작 API연결
	 */
	private void open() {
		// Listeners hear openCallBack before any view exists, then portrait is forced so the
		// payment page always lays out upright.
		notifyCallBack(5, "");
		isStatus = true;
		mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		CreateWebView createWebView = new CreateWebView(mContext);
		parentView = createWebView.getView();
		webView = createWebView.getWebView();
		txt_title = createWebView.getTitle();
		progressBar = createWebView.getProgressBar();
		btn_back = createWebView.getBackButton();
		btn_close = createWebView.getCloseButton();
		// Loads CURRENT_URL, so the page shown is whatever the calling entry point built just
		// before.
		initializeWebView(webView);
		setClick();
	}

	/**
	 * WebView 클릭 리스너
	 */
	private void setClick() {
		// An empty handler consumes taps on the backdrop so they do not reach views behind the
		// overlay.
		parentView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 백그라운드 클릭하여도 웹뷰 닫히지 않음.
			}
		});

		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pageBack();
			}
		});

		btn_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (PAGE_CURRENT == PAGE_AUTH) {
					payment.close();
				} else if (PAGE_CURRENT == PAGE_PAY) {
					exitGameDialog();
				}
			}
		});
	}

	/**
	 * WebView Convert 로그인 창을 가리기 위해 웹뷰만 끄기
	 */
	private void selfclose() {
		// Unlike close, this sends no closeCallBack and leaves orientation alone; the sign-in and
		// payment callbacks notify listeners themselves before calling it.
		isStatus = false;
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The null check makes repeated close calls no-ops; the view is detached from its
				// parent before the WebView is destroyed, and parentView is cleared so the next
				// close sees nothing to remove.
				if (parentView != null) {
					webView.clearHistory();
					((ViewManager) parentView.getParent()).removeView(parentView);
					webView.destroy();
					parentView = null;
				}
			}
		});
	}

	/**
	 * WebView Close
	 */
	public void close() {
		isStatus = false;
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (parentView != null) {
					webView.clearHistory();
					((ViewManager) parentView.getParent()).removeView(parentView);
					webView.destroy();
					parentView = null;
					// Retcode 9999 with a null message and null data becomes
					// {"retCode":"9999","errorMessage":<ErrorMessage text for 9999>,"data":""}.
					notifyCallBack(6, getResultData(null, "9999", null));
					if (orientation_land) {
						mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
				}
			}
		});
	}


	/**
	 * 결제창 종료HTML 호출 [게임에서 결제창 강제로 닫을 경우 호출되는 함수]
	 */
	public void exitGameDialog() {
		// On the payment-result page only a toast appears; otherwise the auth page closes at once
		// and the payment page asks for confirmation first.
		if (isPaymentResultPage() == false) {
			if (PAGE_CURRENT == PAGE_AUTH) {
				payment.close();
			} else if (PAGE_CURRENT == PAGE_PAY) {
				exitDialog("결제취소", "결제를 취소하시겠습니까?");
			}
		}
	}

	/**
	 * 결제창 닫기확인
	 *
	 * @param title
	 *            팝업 타이틀
	 * @param message
	 *            팝업 내용
	 */
	private void exitDialog(String title, String message) {
		// Yes restores landscape and closes the overlay; No just dismisses the dialog.
		new AlertDialog.Builder(mContext).setIcon(android.R.drawable.ic_dialog_alert).setTitle(title).setMessage(message)
				.setPositiveButton("네", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (orientation_land) {
							mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						}
						payment.close();
					}
				}).setNegativeButton("아니오", null).show();
	}

	/**
	 * 웹뷰 내부 백버튼 웹뷰 뒤로가기
	 */
	public void pageBack() {
		// 결제완료 이후 뒤로가기 방지
		if (isPaymentResultPage() == false) {
			// Pages whose URL contains cmd=step2 block going back, with a toast.
			if (checkUseBack()) {
				// 웹뷰가 History를 가지고 있을경우
				if (webView.canGoBack()) {
					webView.goBack();
					// RequestHistory History count를 Send
					int count = webView.copyBackForwardList().getCurrentIndex();
					historyJSON(count);
				} else { 				// 웹뷰가 History가 없을 경우 웹뷰 닫기
					// With no history the index is normally 0; it is still reported before the
					// overlay closes or asks to cancel.
					int count = webView.copyBackForwardList().getCurrentIndex();
					historyJSON(count);
					if (PAGE_CURRENT == PAGE_AUTH) {
						payment.close();
					} else if (PAGE_CURRENT == PAGE_PAY) {
						exitGameDialog();
					}
				}
			}
		}
	}

	/**
	 * 결제완료 페이지 여부
	 *
	 */
	private boolean isPaymentResultPage() {
		// 결제완료 상태에서 뒤로가기를 누른경우
		if (webView != null) {
			String curUrl = webView.getUrl();
			// A plain substring test, so cmd=paymentResult anywhere in the URL, including the
			// query, counts as the result page.
			if (curUrl != null && curUrl.contains("cmd=paymentResult")) {
				Toast.makeText(mContext, "결제완료 되어 취소하실 수 없습니다.\n확인버튼을 선택해주세요.", Toast.LENGTH_SHORT).show();
				return true;
			}
		}
		return false;
	}

	/**
	 * 뒤로가기 사용 가능 여부
	 *
	 * @return true 뒤로가기 가능 false 뒤로가기 불가능
	 */
	private boolean checkUseBack() {
		if (webView != null) {
			String curUrl = webView.getUrl();
			if (curUrl != null && curUrl.contains("cmd=step2")) {
				Toast.makeText(mContext, "현재 페이지는 뒤로 가실수 없습니다.", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		return true;
	}

	/**
	 * 현재 백스택 정보 (웹뷰 내부 백버튼 조작시 사용)
	 *
	 * @param count
	 *            백스택 정보
	 */
	private void historyJSON(int count) {
		// Sends {"count":"1"} with the count as a string; on a JSON failure listeners still get
		// the event with an empty result.
		String result = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("count", count + "");
			result = jsonObject.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		notifyCallBack(7, result);
		// Landscape is restored here even though the overlay may stay open after going back.
		if (orientation_land) {
			mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	/**
	 * WebView 상태정보 (UI 및 타이틀and 백버튼 유무 설정시 사용)
	 * 
	 * @return true 현재 웹뷰 켜진상태 false 현재 웹뷰 꺼진상태
	 */
	public boolean status() {
		return isStatus;
	}

	/**
	 * 웹뷰 초기화
	 *
	 */
	@SuppressLint("JavascriptInterface") private void initializeWebView(WebView webView) {
		WebSettings webSettings = webView.getSettings();
		// The chrome client gets the progress bar to drive; the view client gets this instance and
		// the WebView.
		webView.setWebChromeClient(new WebViewChrome(mContext,this,progressBar));
		webView.setWebViewClient(new WebViewClientClass(mContext, this, webView));
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		// Page JavaScript reaches the static payment instance under the name cland_bridge;
		// JavaScript was enabled just above so the page can call it.
		webView.addJavascriptInterface(new AndroidBridge(payment), "cland_bridge");
		// Loaded last, so both clients and the bridge are in place before the first page runs.
		webView.loadUrl(CURRENT_URL);
	}

	/**
	 * 인증 CallBack JS -> ANDROID
	 */
	public void signInCallback(String strText) {
		// Parsing also saves serial1, serial2 and encUserId, so both branches below leave the user
		// logged in.
		String result = JSONParser_auth(strText);
		Culture_Log(" signincallback   "+ result);
		// After Login_to_pay's login page, the sign-in result is not passed to listeners; the
		// login overlay is removed and pay is replayed with pay_val, and pay clears isPay_call.
		if(isPay_call == true) {
			payment.selfclose();	// 자동 결제로 넘어갈것이기 때문에 전 로그인창 제거
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// The wait runs on the UI thread, after the selfclose removal queued just
						// before, so the old view is gone before the new one opens.
						Thread.sleep(50);	// 빠르게 함수가 연속호출되면서 webview에서 경고창이 발생함... 창 정리하고 결제창 열기 필요
						pay(pay_val[0], pay_val[1], pay_val[2], pay_val[3], pay_val[4], pay_val[5],  pay_val[6], pay_val[7]);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}			//end of run
			});

		}// 로그인 후 바로 결제
		else {
			// Normal sign-in: listeners get the parsed result, orientation is restored and the
			// overlay is removed without a close event.
			notifyCallBack(1, result);
			if (orientation_land) {
				mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			payment.selfclose(); // 컨버팅 후 웹뷰 창 닫음.
		}		//end of if !(isPay_call == true)
	}		//end of signincallback

	public void paymentCallback(String strText) {
		// Parsing saves the returned serials and encUserId before listeners see the result.
		String result = JSONParser_pay(strText);
		notifyCallBack(3, result);
		if (orientation_land) {
			mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		payment.selfclose();
	}

	/**
	 * ANDROID -> JS 인증
	 *
	 * @param gameCode
	 *            발급받은 고유 코드
	 *
	 */
	public void auth(String gameCode) {
		PAGE_CURRENT = PAGE_AUTH;
		final StringBuilder output = new StringBuilder();
		String location = "Inapp";
		// With all three credentials stored, no page opens: listeners get
		// {"data":{"userKey","serial1","serial2"}} at once, with no retCode or errorMessage
		// wrapper.
		if (!getSerial1().equals("") && !getSerial2().equals("") && !getEncUserId().equals("")) {
			try {
				JSONObject jsonObject = new JSONObject();
				JSONObject jsonData = new JSONObject();
				jsonData.put("userKey", getEncUserId());
				jsonData.put("serial1", getSerial1());
				jsonData.put("serial2", getSerial2());
				jsonObject.put("data", jsonData);
				String result = jsonObject.toString();
				notifyCallBack(1, result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			try {
				// Each pair comes from Request.setValue and pairs are joined with &; if one
				// throws, the query keeps only the pairs already appended.
				output.append(Request.setValue("exSubCpCode", gameCode));
				output.append("&");
				output.append(Request.setValue("deviceInfo", Build.SERIAL));
				output.append("&");
				output.append(Request.setValue("location", location));
			} catch (Exception e) {
				e.printStackTrace();
			}
			String result = output.toString();
			// Sets the page that open loads next.
			CURRENT_URL = URL_HOST + URL_AUTH + "?" + result;
			Culture_Log(" AUth  : " + CURRENT_URL);
			open();
		}
	}

	/**
	 * ANDROID -> JS 상품 가져오기
	 *
	 * @param gameCode
	 *            발급받은 고유 코드
	 */
	public void getProducts(final String gameCode) {
		// The code is sent both in the URL query and as the request body; no overlay opens, and
		// the reply arrives through productCallBack.
		String result = "";
		result += Request.setValue("exSubCpCode", gameCode);
		CURRENT_URL = URL_HOST + URL_PRODUCTS + "?exSubCpCode=" + gameCode;
		ReqData(CURRENT_URL, result, productCallBack);
	}

	/**
	 * ANDROID -> JS제품 결제
	 *
	 * @param payKey
	 *            결제시 사용할 수단
	 * @param userKey
	 *            사용자 정보
	 * @param productId
	 *            상품 아이디
	 * @param exSubCpCode
	 *            발급받은 고유 코드
	 * @param type
	 *            결제 창 종류
	 * @param mobile
	 *            사용자 휴대폰번호
	 * @param memberControlCode
	 *            회원사 사용자 검증 코드
	 *
	 * @param packageName 앱 패키지 이름
	 *
	 */
	public void pay(String payKey, String userKey, String productId, String exSubCpCode, String type, String mobile, String memberControlCode, String packageName) {
		Culture_Log("payKey\t\t" + payKey);
		Culture_Log("productId\t\t" + productId);
		Culture_Log("exSubCpCode\t\t" + exSubCpCode);
		Culture_Log("memberControlCode\t\t" + memberControlCode);
		Culture_Log("packageName\t\t" + packageName);

		// Cleared so a later sign-in callback is not treated as a login-before-payment.
		isPay_call = false;
		PAGE_CURRENT = PAGE_PAY;
		final StringBuilder output = new StringBuilder();
		String serial = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

		// A null number becomes a placeholder, and +82 is replaced with 0, so +821012345678
		// becomes 01012345678.
		if(mobile == null) {
			mobile = "01000000000";
		} else if(mobile.contains("+82")){
			mobile = mobile.replaceAll("\\+82", "0");
		}
		// The first 010 anywhere in the number becomes +8210, so 01012345678 gives ANDROID_ID +
		// ".+821012345678".
		String node = serial +"."+ mobile.replaceFirst("010", "\\+8210");

		try {
			String serial1 = getSerial1();
			String serial2 = getSerial2();
			String encUserId = getEncUserId();
			// IAuto when all three stored credentials exist, otherwise InApp.
			String location = "IAuto";
			if (serial1.equals("") || serial2.equals("") || encUserId.equals("")) {
				location = "InApp";
			}
			output.append(Request.setValue("payKey", payKey));
			output.append("&");
			// Only custId and mobileNo pass through CommonEncryption.encrypt; the other values are
			// sent as given.
			output.append(Request.setValue("custId", CommonEncryption.encrypt(userKey)));
			output.append("&");
			output.append(Request.setValue("code", productId));
			output.append("&");
			output.append(Request.setValue("exSubCpCode", exSubCpCode));
			output.append("&");
			output.append(Request.setValue("type", type));
			output.append("&");
			output.append(Request.setValue("mobileNo", CommonEncryption.encrypt(mobile)));
			output.append("&");
			output.append(Request.setValue("deviceInfo", Build.SERIAL));
			output.append("&");
			output.append(Request.setValue("serial1", serial1));
			output.append("&");
			output.append(Request.setValue("serial2", serial2));
			output.append("&");
			output.append(Request.setValue("encUserId", encUserId));
			output.append("&");
			output.append(Request.setValue("machineNo", node));
			output.append("&");
			output.append(Request.setValue("location", location));
			output.append("&");
			output.append(Request.setValue("memberControlCode", memberControlCode));
			output.append("&");
			output.append(Request.setValue("packageName", packageName));

		} catch (Exception e) {
			e.printStackTrace();
		}
		String result = output.toString();
		// The overlay opens even if building the query threw part-way, with whatever pairs were
		// appended.
		CURRENT_URL = URL_HOST + URL_PAY + "?" + result;
		open();
	}

	/**
	 * ANDROID -> JS 로그인되어 있으면 바로 결제, 아니면 로그인 후 결제 login -> payment
	 *
	 * @param payKey
	 *            결제시 사용할 수단
	 * @param userKey
	 *            사용자 정보
	 * @param productId
	 *            상품 아이디
	 * @param exSubCpCode
	 *            발급받은 고유 코드
	 * @param type
	 *            결제 창 종류
	 * @param mobile
	 *            사용자 휴대폰번호
	 * @param memberControlCode
	 *            회원사 사용자 검증 코드
	 * @param packageName 앱 패키지 이름
	 *
	 */
	public void Login_to_pay(String payKey, String userKey, String productId, String exSubCpCode, String type, String mobile, String memberControlCode, String packageName) {
		Culture_Log("Login_to_pay\t\tStart!!!\t\t");

		// Stored before the login check so signInCallback can replay them through pay if the login
		// page is shown.
		pay_val[0] = payKey;   	pay_val[1] = userKey;
		pay_val[2] = productId;	pay_val[3] = exSubCpCode;
		pay_val[4] = type;  		pay_val[5] = mobile;
		pay_val[6] = memberControlCode;	pay_val[7] = packageName;

		Culture_Log("payKey\t\t\t\t" + payKey);
		Culture_Log("custId\t\t\t\t" + userKey);
		Culture_Log("code\t\t\t\t" + productId);
		Culture_Log("exSubCpCode\t\t" + exSubCpCode);
		Culture_Log("type\t\t\t\t" + type);
		Culture_Log("memberControlCode\t" + memberControlCode);
		Culture_Log("packageName\t\t" + packageName);

		// Stays true only on the login branch below; the logged-in branch clears it at once.
		isPay_call = true;	// 로그인 후 바로 결제
		if (isLogin()) 	{			//XXXXXXXXXXXXXXXXX             결 제 창               XXXXXXXXXXXXXXXXXXX
			Culture_Log("pay      Start!!!\t\t");
			isPay_call = false;
				PAGE_CURRENT = PAGE_PAY;
				final StringBuilder output = new StringBuilder();
			String serial = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

			// Only the local mobile is normalized; pay_val[5] keeps the caller's value, which pay
			// normalizes again on replay.
			if(mobile == null) {
				mobile = "01000000000";
			} else if(mobile.contains("+82")){
				mobile = mobile.replaceAll("\\+82", "0");
			}
			String node = serial +"."+ mobile.replaceFirst("010", "\\+8210");
				try {
					String serial1 = getSerial1();
					String serial2 = getSerial2();
					String encUserId = getEncUserId();
					String location = "IAuto";
					if (serial1.equals("") || serial2.equals("") || encUserId.equals("")) {
						location = "InApp";
					}
					output.append(Request.setValue("payKey", pay_val[0]));
					output.append("&");
					// An empty userKey falls back to encUserKey from auto-login. A null userKey
					// throws here inside the try, leaving the query cut off after payKey.
					if(!userKey.equals("")){
						output.append(Request.setValue("custId", CommonEncryption.encrypt(pay_val[1])));
					}
					else {
						output.append(Request.setValue("custId", CommonEncryption.encrypt(encUserKey)));
					}
					output.append("&");
					output.append(Request.setValue("code", pay_val[2]));
					output.append("&");
					output.append(Request.setValue("exSubCpCode", pay_val[3]));
					output.append("&");
					output.append(Request.setValue("type", pay_val[4]));
					output.append("&");
					output.append(Request.setValue("mobileNo", CommonEncryption.encrypt(mobile)));
					output.append("&");
					output.append(Request.setValue("deviceInfo", Build.SERIAL));
					output.append("&");
					output.append(Request.setValue("serial1", serial1));
					output.append("&");
					output.append(Request.setValue("serial2", serial2));
					output.append("&");
					output.append(Request.setValue("encUserId", encUserId));
					output.append("&");
					output.append(Request.setValue("machineNo", node));
					output.append("&");
					output.append(Request.setValue("location", location));
					output.append("&");
					output.append(Request.setValue("memberControlCode", pay_val[6]));
					output.append("&");
					output.append(Request.setValue("packageName", pay_val[7]));

				} catch (Exception e) {
					e.printStackTrace();
				}
				String result = output.toString();
				CURRENT_URL = URL_HOST + URL_PAY + "?" + result;
			Culture_Log(CURRENT_URL);
				open();
		} 		//XXXXXXXXXXXXXXXXX             로 그 인 창               XXXXXXXXXXXXXXXXXXX
		else {
			Culture_Log("Login   Start!!!\t\t");
			// Login branch: location is always InApp, and isPay_call stays true so the sign-in
			// callback goes on to payment.
			PAGE_CURRENT = PAGE_AUTH;
			final StringBuilder output = new StringBuilder();
			try {
				output.append(Request.setValue("exSubCpCode", exSubCpCode));
				output.append("&");
				output.append(Request.setValue("deviceInfo", Build.SERIAL));
				output.append("&");
				output.append(Request.setValue("location", "InApp"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			String result = output.toString();
			CURRENT_URL = URL_HOST + URL_AUTH + "?" + result;
			Culture_Log("Pay  : " + CURRENT_URL);
			open();
		}// end of else
	}		//Login_to_pay

/** 로그인 유무 */
	public boolean isLogin() {
		// Logged in only when all three stored values are non-empty; one empty value is enough to
		// return false.
		String serial1 = getSerial1();
		String serial2 = getSerial2();
		String encUserId = getEncUserId();
		if (serial1.equals("") || serial2.equals("") || encUserId.equals("")) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 자동로그인 and 정보 유지
	 */
	private void get_AutoLogin() {
		// Stays true until the background request finishes, or is cleared at once when no request
		// is made.
		isAutoLogining = true;
		boolean loginKeepFlag = false;
		String LoginKey = "";
		try {
			// Reads login-keep settings from the package com.ixvanex.android. When that package is
			// absent, the flag stays false and the key stays empty, so no request is made.
			Context otherContext = mContext.createPackageContext("com.ixvanex.android", Context.CONTEXT_IGNORE_SECURITY);
			SharedPreferences preference = otherContext.getSharedPreferences("ClandStoreSdkLogin", Context.MODE_WORLD_READABLE);

			loginKeepFlag = preference.getBoolean("StoreLoginKeepFlag", false);
			LoginKey = preference.getString("StoreLoginKeepNo", "");

		} catch (NameNotFoundException e) {
			isAutoLogining = false;
			e.printStackTrace();
		}
		final String storeLoginKey = LoginKey;
		// Requests only when login-keep is on, a key exists and no credentials are stored yet.
		if (loginKeepFlag && !storeLoginKey.equals("") && !isLogin()) {
			// A separate thread because the HTTP call blocks; results reach the UI thread only
			// through the stored preferences and volatile fields.
			new Thread() {
				@Override
				public void run() {
					Log.d("Culture_Log\tLogin\t:\t", "Start");
					String packageName = mContext.getApplicationContext().getPackageName();
					String ip = getLocalIpAddress();
					String UUID = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

					// Form field names are sent exactly as written here, including PakageName.
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("IP", ip));
					params.add(new BasicNameValuePair("EncUserKey", storeLoginKey));
					params.add(new BasicNameValuePair("PakageName", packageName));
					params.add(new BasicNameValuePair("UUID", UUID));

					HttpClient client = new DefaultHttpClient();
					try {
						HttpPost post = new HttpPost(AUTO_LOGIN_HOST);
						UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params, "UTF-8");
						post.setEntity(ent);

						HttpResponse responsePOST = client.execute(post);
						HttpEntity resEntity = responsePOST.getEntity();

						if (resEntity != null) {
							Log.d("Culture_Log\tRESPONSE\tresEntity\t:", "Success");
							String retStr = EntityUtils.toString(resEntity, "UTF-8");
							Culture_Log("RESPONSE\t\t" + retStr);

							JSONObject jsonObject = new JSONObject(retStr);
							// data is read as a string and parsed again, so it works whether it
							// arrives as a nested object or as a JSON-encoded string.
							JSONObject dataJson = new JSONObject(jsonObject.getString("data"));
							appID = dataJson.getString("appCode");
							encUserKey = dataJson.getString("encUserKey");
							// Stores serialNo1, serialNo2 and userId as the login triple, so
							// isLogin becomes true.
							saveInfos(dataJson.getString("serialNo1"), dataJson.getString("serialNo2"), dataJson.getString("userId"));

						} else {
							// No body, or any exception below, clears the stored triple and leaves
							// the user logged out.
							saveInfos("", "", "");
							Log.d("Culture_Log\tRESPONSE\tresEntity\t:", "Failed");
						}
					} catch (Exception e) {
						Log.d("Culture_Log\tRESPONSE\tresEntity\t:", e.toString());
						saveInfos("", "", "");
						e.printStackTrace();
					} finally {
						Log.d("Culture_Log\tRESPONSE\tfinally\t:", isLogin() +"");
						// Cleared in finally so getAutoLogin_ing stops reporting true on both
						// success and failure.
						isAutoLogining = false;
						client.getConnectionManager().shutdown();
					}
				}
			}.start();
		} else {
			isAutoLogining = false;
		}
	}
/** 자동 로그인 유지에 필요한 기기 IP 얻어 오기*/
	private String getLocalIpAddress() {
		String LocalIP = "N/A";
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						if (LocalIP.equals("N/A"))
							LocalIP = inetAddress.getHostAddress();
						else
							// 이미 찾은 주소가 있으면 eth 인터페이스 주소를 우선
							if (intf.getName().startsWith("eth"))
								LocalIP = inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
			Log.e("getLocalIpAddress()", "getLocalIpAddress Exception:" + ex.toString());
		}
		return LocalIP;
	}

	/**
	 * 자동로그인 해제 etc..
	 */
	public void logout() {
		// Clears only the stored triple; an open overlay and the auto-login fields are left
		// unchanged.
		saveInfos("", "", "");
	}

	/**
	 * JS 에서 전달된 AlertDialog 상태값을 JSON 으로 리스너에 전달
	 *
	 * @param status
	 *            상태값
	 *
	 */
	public void alertStatusJSON(final String status) {
		// Sends {"status":status} as alert event 8; on a JSON failure the event still fires with
		// an empty string.
		String result = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("status", status);
			result = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		notifyCallBack(8, result);
	}

	/**
	 * 네트워크 연결 request
	 *
	 * @param url
	 *            네트워크 연결 url
	 * @param bodyText
	 *            전송 할 parameter
	 * @param callBack
	 *            결과값 받을 callBack Handler
	 *
	 */
	private void ReqData(final String url, final String bodyText, final Handler callBack) {
		// A new Request per call; the handler passed in receives the response.
		Request mRequest = new Request(mContext);
		mRequest.getData(url, bodyText, callBack);
	}

	/**
	 * Thread 로 받은 결과값 사용자 및 서버 인증
	 *
	 * @param data
	 *            서버 응답값
	 */
	private String JSONParser_auth(String data) {
		// retCode starts empty, so input that is not JSON yields retCode "" and getResultData
		// fills the message from ErrorMessage.
		String retCode = "";
		String errMsg = "";
		Culture_Log("   data    " + data);
		JSONObject jsonResponse = null;
		JSONObject jsonData = null;

		try {
			jsonResponse = new JSONObject(data);
			// Numeric code padded to four digits: 0 becomes "0000" and 12 becomes "0012".
			retCode = String.format("%04d", jsonResponse.getInt("code"));
			errMsg = jsonResponse.getString("message");
			jsonData = jsonResponse.getJSONObject("data");
			// Any missing field throws JSONException: data becomes null, but the code and message
			// already read are kept, and nothing is saved.
			String custId = jsonData.getString("custId");
			String cashAmount = jsonData.getString("amount");
			String safeAmount = jsonData.getString("safeAmount");
			String certNo = jsonData.getString("certNo");
			String birthSex = jsonData.getString("birthSex");
			String encUserId = jsonData.getString("encUserId");
			String serial1 = jsonData.getString("serial1");
			String serial2 = jsonData.getString("serial2");
			// Listeners see custId renamed userKey and amount renamed cashAmount; encUserId is
			// saved but not passed on.
			jsonData = new JSONObject();
			jsonData.put("userKey", custId);
			jsonData.put("cashAmount", cashAmount);
			jsonData.put("safeAmount", safeAmount);
			jsonData.put("certNo", certNo);
			jsonData.put("serial1", serial1);
			jsonData.put("serial2", serial2);
			jsonData.put("birthSex", birthSex);
			saveInfos(serial1,serial2,encUserId);

		} catch (JSONException e) {
			e.printStackTrace();
			jsonData = null;
		}
		return getResultData(jsonData, retCode, errMsg);
	}

	/**
	 * Thread 로 받은 결과값 결제 유무 전달
	 *
	 * @param data
	 *            서버 응답값
	 */
	private String JSONParser_pay(String data) {
		// Starts at "0000", so a body that is not JSON reports "0000" with empty data.
		String retCode = "0000";
		String errMsg = "";
		JSONObject jsonResponse = null;
		JSONObject jsonData = null;

		try {
			jsonResponse = new JSONObject(data);
			retCode = String.format("%04d", jsonResponse.getInt("code"));
			errMsg = jsonResponse.getString("message");
			jsonData = jsonResponse.getJSONObject("data");
			String controlCode = jsonData.getString("controlCode");
			String cashAmount = jsonData.getString("amount");
			String safeAmount = jsonData.getString("safeAmount");
			String encUserId = jsonData.getString("encUserId");
			String serial1 = jsonData.getString("serial1");
			String serial2 = jsonData.getString("serial2");
			// Empty balances are reported as "0" rather than empty strings.
			if(cashAmount.equals("")){
				 cashAmount = "0";
			}
			if(safeAmount.equals("")){
				safeAmount= "0";
			}
			saveInfos(serial1,serial2,encUserId);
			jsonData = new JSONObject();
			jsonData.put("controlCode", controlCode);
			jsonData.put("cashAmount", cashAmount);
			jsonData.put("safeAmount", safeAmount);

		} catch (JSONException e) {
			e.printStackTrace();
			jsonData = null;
		}
		return getResultData(jsonData, retCode, errMsg);
	}

	/**
	 * Thread 로 받은 결과값 상품목록 전달
	 *
	 * @param data
	 *            서버 응답값
	 */
	private String JSONParser_products(String data) {
		// Both return paths call getResultData; after a failure, data is null or the array if it
		// was read before the error.
		String retCode = "0000";
		String errMsg = "";
		JSONObject jsonResponse = null;
		JSONArray jsonData = null;

		/*
		 * {"code":"0000","message":"...","data":[]}
		 */
		try {
			jsonResponse = new JSONObject(data);
			retCode = String.format("%04d", jsonResponse.getInt("code"));
			errMsg = jsonResponse.getString("message");
			jsonData = jsonResponse.getJSONArray("data");
			return getResultData(jsonData, retCode, errMsg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return getResultData(jsonData, retCode, errMsg);
	}

	/**
	 * 전달 할 결과값과 상태값을 JSON 으로 전달 해 줌
	 *
	 * @param data
	 *            결과값
	 * @param retCode
	 *            결과값 상태코드
	 * @param message
	 *            결과값 상태 메세지
	 */
	private String getResultData(Object data, final String retCode, final String message) {
		// Returns "" if building the object throws, so listeners may receive an empty string.
		String result = "";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("retCode", retCode);
			// A null or empty message is replaced with ErrorMessage's text for the code.
			if (message != null && !message.equals("")) {
				jsonObject.put("errorMessage", message);
			} else {
				jsonObject.put("errorMessage", new ErrorMessage().getErrMessage(retCode));
			}
			if (data != null) {
				jsonObject.put("data", data);
			} else {
				// Null data is sent as an empty string, so the data key is always present.
				jsonObject.put("data", "");
			}
			result = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 사용자 회원정보 SharedPreferences 저장
	 */
	private void saveInfos(final String serial1, final String serial2, final String userId) {
		// commit writes synchronously; this is also called from the auto-login thread.
		SharedPreferences preferences = mContext.getSharedPreferences(SHARED_PREFERENCE_KEY, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(SHARED_PREFERENCE_SERIAL1, serial1);
		editor.putString(SHARED_PREFERENCE_SERIAL2, serial2);
		editor.putString(SHARED_PREFERENCE_ENC_USERID, userId);
		editor.commit();
		Log.d(" SaveInfo ", "Saved!!!!!");
	}

	/**
	 * 사용자 회원정보 SharedPreferences Getter
	 *
	 * @return 암호화된 사용자 ID
	 */
	public String getEncUserId() {
		// An empty default means a missing value counts as not logged in.
		return mContext.getSharedPreferences(SHARED_PREFERENCE_KEY, Activity.MODE_PRIVATE).getString(SHARED_PREFERENCE_ENC_USERID, "");
	}

	/**
	 * 사용자 회원정보 SharedPreferences Getter
	 *
	 * @return retrun user serial1
	 */
	public String getSerial1() {
		return mContext.getSharedPreferences(SHARED_PREFERENCE_KEY, Activity.MODE_PRIVATE).getString(SHARED_PREFERENCE_SERIAL1, "");
	}

	/**
	 * 사용자 회원정보 SharedPreferences Getter
	 *
	 * @return retrun user serial2
	 */
	public String getSerial2() {
		return mContext.getSharedPreferences(SHARED_PREFERENCE_KEY, Activity.MODE_PRIVATE).getString(SHARED_PREFERENCE_SERIAL2, "");
	}

	/**
	 * 자동 로그인 진행 중 여부
	 *
	 * @return 자동 로그인 진행 중이면 true
	 */
	public boolean getAutoLogin_ing() {
		// True while get_AutoLogin's request is running; callers can poll this before calling
		// isLogin.
		return isAutoLogining;
	}

	/**
	 * Log Print Console
	 */
	private void Culture_Log(String str) {
		// Output depends on isLog, so it stays on until setTestMode(false).
		if (isLog) {
			Log.d(CultureLand_TAG, str);
		}
	}

	/**
	 * Created with the no-argument Handler, so it runs on the Looper of the thread that
	 * constructed Payment; the response text is parsed and sent as the products event 2.
	 */
	private Handler productCallBack = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = msg.obj.toString();
			notifyCallBack(2, JSONParser_products(result));
			if (orientation_land) {
				mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}

		}
	};
}

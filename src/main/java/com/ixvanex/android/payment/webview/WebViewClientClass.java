package com.ixvanex.android.payment.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixvanex.android.payment.Payment;
import com.ixvanex.android.payment.common.Util;

/**
 * 웹 페이지는 같은 웹뷰에서 열고, 다른 앱을 부르는 링크는 그 앱을 (설치되지 않았으면 마켓 페이지를) 연다.
 */
public class WebViewClientClass extends WebViewClient {
	private static final String TAG = WebViewClientClass.class.getSimpleName();

	private final Context mContext;
	private final WebView webView;

	public WebViewClientClass(Context context, Payment payment, WebView webView) {
		this.mContext = context;
		this.webView = webView;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("http://") || url.startsWith("https://")) {
			webView.loadUrl(url);
			return true;
		}
		// Bad URIs and links no app can handle are only logged; true is returned anyway, so the
		// WebView never tries to load them itself.
		try {
			Intent intent = url.startsWith("intent:") ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
					: new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			String packageName = intent.getPackage();
			if (packageName != null && !Util.isPackageInstalled(mContext, packageName)) {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
			}
			mContext.startActivity(intent);
		} catch (Exception e) {
			Log.w(TAG, "no app for " + url + ": " + e);
		}
		return true;
	}
}

/*
 * Drives the payment window's progress bar and replaces the WebView's built-in JavaScript alert
 * with an AlertDialog, reporting the alert's lifetime to Payment. The page's script stays paused
 * until the JsResult is confirmed, and only the dialog's button confirms it.
 */
package com.ixvanex.android.payment.webview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.ixvanex.android.payment.Payment;

/**
 * 페이지 로딩 진행률을 ProgressBar 에 표시하고, 페이지의 alert 를 다이얼로그로 띄운다.
 * The alert's state ("open", then "close") goes to the listener through Payment.alertStatusJSON.
 */
public class WebViewChrome extends WebChromeClient {
	private final Context mContext;
	private final Payment payment;
	private final ProgressBar progressBar;

	public WebViewChrome(Context context, Payment payment, ProgressBar progressBar) {
		this.mContext = context;
		this.payment = payment;
		this.progressBar = progressBar;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		progressBar.setProgress(newProgress);
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		payment.alertStatusJSON("open");
		// The dialog cannot be cancelled, so its button is the only way out and every "open"
		// report is followed by a "close".
		new AlertDialog.Builder(mContext).setMessage(message).setCancelable(false)
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
						payment.alertStatusJSON("close");
					}
				}).show();
		// Returning true tells the WebView the alert is handled here, so it shows no dialog of its
		// own.
		return true;
	}
}

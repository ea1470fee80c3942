/*
 * Exposes three methods to JavaScript running in a WebView and forwards each string argument
 * unchanged to the held Payment. The two callback methods hand their call to a new Handler's
 * queue, while setWebTitle calls Payment at once.
 */
package com.ixvanex.android.payment.webview;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.ixvanex.android.payment.Payment;

public class AndroidBridge {
	Payment payment;
	
	public AndroidBridge(Payment payment) {
		 this.payment = payment;
	}

	@JavascriptInterface
	public void signInCallback(final String strText) {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				payment.signInCallback(strText);
			}
		});
	}
	
	@JavascriptInterface
	public void paymentCallback(final String strText) {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				payment.paymentCallback(strText);
			}
		});
	}
	
	/**
	 * Unlike the two callbacks, this is not posted through a Handler, so Payment.setTitle runs on
	 * whatever thread invoked the bridge method.
	 */
	@JavascriptInterface
	public void setWebTitle(final String strText) {
		payment.setTitle(strText);
	}

}

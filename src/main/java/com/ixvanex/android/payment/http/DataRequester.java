/*
 * Performs one blocking HTTP POST of a form-encoded body and delivers the reply text to a Handler,
 * so the result is handled on that handler's thread. Every outcome is delivered exactly once, as
 * Message.obj with what 0: the body on success, or the fixed 9991 answer on any exception.
 * Configs.isHttpTimeOut is a shared flag that describes the latest finished request.
 */
package com.ixvanex.android.payment.http;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixvanex.android.payment.common.Configs;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * url 에 body 를 POST 로 보내고 응답 텍스트를 handler 에 Message.obj 로 전달한다.
 * A failure or time-out sets Configs.isHttpTimeOut and is handed on as an answer with code 9991.
 */
public class DataRequester {
	private static final String TAG = DataRequester.class.getSimpleName();
	/**
	 * Applies separately to connecting and to each read, so a stalled request can take longer than
	 * 15 seconds in total.
	 */
	private static final int TIMEOUT_MS = 15000;
	private static final String TIME_OUT_ANSWER = "{\"code\":9991,\"message\":\"\"}";

	private final String url;
	private final String body;
	private final Handler handler;

	public DataRequester(String url, String body, Handler handler) {
		this.url = url;
		this.body = body;
		this.handler = handler;
	}

	public void connect() {
		String answer;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			// getInputStream throws for HTTP error statuses, so a 4xx or 5xx reply also ends in
			// the 9991 answer instead of its body.
			try (InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0;) {
					text.write(buffer, 0, n);
				}
			}
			answer = text.toString("UTF-8");
			Configs.isHttpTimeOut = false;
		} catch (Exception e) {
			Log.w(TAG, "request failed: " + e);
			Configs.isHttpTimeOut = true;
			answer = TIME_OUT_ANSWER;
		}
		handler.sendMessage(Message.obtain(handler, 0, answer));
	}
}

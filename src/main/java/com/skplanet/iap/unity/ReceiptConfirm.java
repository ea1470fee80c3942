/*
 * Posts the first argument to the receipt check server on an AsyncTask worker thread and logs the
 * reply on the main thread. Failures are never thrown: a missing receipt.server property, a bad
 * address, a network error or an empty argument list each come back as a descriptive string.
 * onPostExecute therefore always has something to log.
 */
package com.skplanet.iap.unity;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends the purchase data to the receipt check server, whose address is the system property
 * receipt.server, off the main thread, and logs the server's answer.
 */
public class ReceiptConfirm extends AsyncTask<String, Void, String> {
	private static final String TAG = ReceiptConfirm.class.getSimpleName();
	private static final int TIMEOUT_MS = 15000;

	@Override
	protected String doInBackground(String... data) {
		String server = System.getProperty("receipt.server");
		if (server == null) {
			return "no receipt server set (receipt.server)";
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(server).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			// With output enabled, HttpURLConnection sends the request as a POST; no content type
			// is set.
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(data[0].getBytes(StandardCharsets.UTF_8));
			}
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0;) {
					answer.write(buffer, 0, n);
				}
			}
			return answer.toString("UTF-8");
		} catch (Exception e) {
			return "receipt check failed: " + e;
		}
	}

	@Override
	protected void onPostExecute(String answer) {
		Log.i(TAG, "receipt: " + answer);
	}
}

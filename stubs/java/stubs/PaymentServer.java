/*
 * Plain stand-in for the payment web server (a sign-in and billing service, not rebuilt), on
 * loopback. It answers the product list request and the auto-login POST from what its starter gives
 * it: the products of each game code, and the login keys with their user. Its pages are not served.
 * Point Payment at it with -Dpayment.server=<address()>.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentServer {
	private final HttpServer server;

	/**
	 * @param products the product list of each game code (exSubCpCode)
	 * @param users    for each login key, its user: appCode, encUserKey, serialNo1, serialNo2, userId
	 */
	public PaymentServer(final Map<String, JSONArray> products, final Map<String, JSONObject> users) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/fulleText/productLookup.do", exchange -> {
			JSONArray list = products.get(form(exchange).get("exSubCpCode"));
			answer(exchange, list == null ? answer(801, "unknown game code", null) : answer(0, "", list));
		});
		server.createContext("/sdk/apiStoreInAppLoginInfo.do", exchange -> {
			JSONObject user = users.get(form(exchange).get("EncUserKey"));
			answer(exchange, user == null ? answer(861, "unknown login key", null) : answer(0, "", user));
		});
		server.start();
	}

	public String address() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> values = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			String[] keyValue = pair.split("=", 2);
			values.put(URLDecoder.decode(keyValue[0], "UTF-8"), keyValue.length < 2 ? "" : URLDecoder.decode(keyValue[1], "UTF-8"));
		}
		return values;
	}

	private static String answer(int code, String message, Object data) {
		try {
			JSONObject answer = new JSONObject().put("code", code).put("message", message);
			return (data == null ? answer : answer.put("data", data)).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	static void answer(HttpExchange exchange, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}

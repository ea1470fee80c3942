/*
 * Plain stand-in for the receipt check server behind ReceiptConfirm (billing, not rebuilt), on
 * loopback. It keeps each receipt it is sent and answers "not confirmed" unless a test's own call
 * to setConfirmed says otherwise. Point ReceiptConfirm at it with -Dreceipt.server=<address()>.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReceiptServer {
	private final HttpServer server;
	private final List<String> receipts = new CopyOnWriteArrayList<String>();
	private volatile boolean confirmed = false;

	public ReceiptServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			receipts.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			PaymentServer.answer(exchange, confirmed ? "confirmed" : "not confirmed");
		});
		server.start();
	}

	public String address() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/receipt";
	}

	public void setConfirmed(boolean confirmed) {
		this.confirmed = confirmed;
	}

	public List<String> receipts() {
		return receipts;
	}

	public void stop() {
		server.stop(0);
	}
}

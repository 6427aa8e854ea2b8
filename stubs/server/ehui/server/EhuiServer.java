/*
 * Replacement of the app's own web server (which can't be had): a small working server on the JDK's
 * com.sun.net.httpserver, bound to 127.0.0.1 on an ephemeral port, answering from an in-memory Store
 * seeded from seed.json. Paths under ".../api/mobile/" are the app's API calls, answered by the Api
 * classes beside this one; any other path serves a stored picture, whatever the host (pictures reach it
 * through the JVM's http.proxyHost/http.proxyPort settings).
 */
package ehui.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EhuiServer {
	/** One API path: answers a JSON object (or any text) from the store and the request. */
	public interface Api {
		Object handle(Request request) throws Exception;
	}

	public final Store store;
	private final Map<String, Api> routes = new HashMap<>();
	private final HttpServer http;
	private final ExecutorService executor = Executors.newCachedThreadPool();

	private EhuiServer(Store store) throws IOException {
		this.store = store;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::serve);
		http.setExecutor(executor);
	}

	/** Starts a server on a fresh store seeded from seed.json. */
	public static EhuiServer start() throws Exception {
		EhuiServer server = new EhuiServer(Store.seeded());
		for (ApiGroup group : ApiGroup.ALL) {
			group.register(server);
		}
		server.http.start();
		return server;
	}

	public void route(String path, Api api) {
		routes.put(path, api);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The value of the app's ehui.server setting: the API root, ending with "/". */
	public String baseUrl() {
		return "http://127.0.0.1:" + port() + "/app/api/mobile/";
	}

	/** Points the app's settings at this server: the API root, and the proxy that brings picture hosts here. */
	public void applySettings() {
		System.setProperty("ehui.server", baseUrl());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
		System.setProperty("http.nonProxyHosts", "");
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	private void serve(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			int api = path.indexOf("/api/mobile/");
			if (api >= 0) {
				String name = path.substring(api + "/api/mobile/".length());
				Api handler = routes.get(name);
				if (handler == null) {
					send(exchange, 404, "text/plain", ("no such path: " + name).getBytes(StandardCharsets.UTF_8));
					return;
				}
				Request request = Request.read(exchange);
				Object answer;
				synchronized (store) {
					answer = handler.handle(request);
				}
				String body = answer instanceof JSONObject ? answer.toString() : String.valueOf(answer);
				send(exchange, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
			} else {
				byte[] picture = store.picture(path);
				if (picture == null) {
					send(exchange, 404, "text/plain", new byte[0]);
				} else {
					send(exchange, 200, "image/png", picture);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().add("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(body);
		}
	}
}

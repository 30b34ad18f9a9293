// Stand-in server for tests and the start command; NOT the real service. It answers the app's API,
// ad, statistics, image and media hosts on 127.0.0.1:80 from the small data set in stubs/server/data.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/** HTTP plumbing: start, dispatch by Host header, request parsing, answers, and the log of what arrived. */
public final class StubServer {

	static final String API = "http://pad.api.videoservice.example";
	static final String IMG = "http://img.videoservice.example";
	static final String CDN = "http://cdn.videoservice.example";
	static final String MEDIA = "http://media.videoservice.example";
	static final String ADS = "http://ad-server.example";
	static final String DATA_DIR = "stubs/server/data/";

	private static List<String> received;
	static boolean verbose = Boolean.getBoolean("stubserver.verbose");

	private StubServer() {
	}

	/**
	 * Starts the server in this JVM once; later calls do nothing. Robolectric loads test-side classes
	 * again in each sandbox, so every copy hands over to the one the system class loader holds.
	 */
	public static void ensureStarted() {
		Class<?> home = home();
		if (home != StubServer.class) {
			call(home, "ensureStarted");
			return;
		}
		synchronized (StubServer.class) {
			if (received == null) {
				received = Collections.synchronizedList(new ArrayList<String>());
				try {
					start();
				} catch (RuntimeException e) {
					received = null;
					throw e;
				}
			}
		}
	}

	private static Class<?> home() {
		try {
			return Class.forName(StubServer.class.getName(), false, ClassLoader.getSystemClassLoader());
		} catch (ClassNotFoundException e) {
			return StubServer.class;
		}
	}

	private static Object call(Class<?> home, String method) {
		try {
			return home.getMethod(method).invoke(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void start() {
		System.setProperty("java.awt.headless", "true");
		try {
			Catalog.load();
			Users.load();
			Ads.load();
			HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 64);
			s.createContext("/", StubServer::serve);
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stubserver");
				t.setDaemon(true);
				return t;
			}));
			s.start();
		} catch (IOException e) {
			throw new IllegalStateException("stand-in server cannot listen on 127.0.0.1:80", e);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		verbose = true;
		ensureStarted();
		System.out.println("stand-in server listening on 127.0.0.1:80");
		Thread.currentThread().join();
	}

	/** Every request that arrived, oldest first, as "host path?query" (a form body is appended to the query; a Range header follows as " Range:bytes=a-"). */
	@SuppressWarnings("unchecked")
	public static List<String> received() {
		Class<?> home = home();
		if (home != StubServer.class) {
			return (List<String>) call(home, "received");
		}
		ensureStarted();
		synchronized (received) {
			return new ArrayList<String>(received);
		}
	}

	private static void serve(HttpExchange ex) {
		Req r = null;
		try {
			r = new Req(ex);
			received.add(r.line());
			boolean done;
			switch (r.host) {
			case "pad.api.videoservice.example":
			case "apitest.videoservice.example":
			case "api.video.example":
				done = Catalog.handle(r) || Users.handle(r);
				break;
			case "ad-server.example":
				done = Ads.handle(r) || Media.handle(r);
				break;
			default:
				done = Media.handle(r);
			}
			if (!done) {
				System.err.println("stubserver 404: " + r.method + " " + r.line());
				r.send(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else if (verbose) {
				System.out.println("stubserver " + r.status + " " + r.method + " " + r.line());
			}
		} catch (Throwable t) {
			System.err.println("stubserver 500: " + (r == null ? ex.getRequestURI() : r.line()));
			t.printStackTrace();
			try {
				if (r == null || r.status == 0) {
					ex.sendResponseHeaders(500, -1);
				}
			} catch (IOException ignored) {
				// the client has gone
			}
		} finally {
			ex.close();
		}
	}

	/** Reads a JSON file of the data set, keeping key order. */
	static Object data(String name) {
		try {
			String text = new String(Files.readAllBytes(Paths.get(DATA_DIR + name)), StandardCharsets.UTF_8);
			return JSON.parse(text, Feature.OrderedField);
		} catch (IOException e) {
			throw new IllegalStateException("stand-in server data file missing: " + DATA_DIR + name, e);
		}
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** One request: host, path, method, merged query and form parameters, body; plus the ways to answer it. */
	static final class Req {
		final HttpExchange ex;
		final String host;
		final String path;
		final String method;
		final String query;
		final byte[] body;
		final Map<String, String> params = new LinkedHashMap<String, String>();
		int status;

		Req(HttpExchange ex) throws IOException {
			this.ex = ex;
			String h = ex.getRequestHeaders().getFirst("Host");
			h = h == null ? "" : h.toLowerCase();
			host = h.indexOf(':') >= 0 ? h.substring(0, h.indexOf(':')) : h;
			path = ex.getRequestURI().getRawPath();
			method = ex.getRequestMethod();
			query = ex.getRequestURI().getRawQuery();
			body = readAll(ex.getRequestBody());
			parse(query);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (body.length > 0 && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
				parse(new String(body, StandardCharsets.UTF_8));
			}
		}

		private static byte[] readAll(InputStream in) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}

		private void parse(String q) throws IOException {
			if (q == null || q.isEmpty()) {
				return;
			}
			for (String pair : q.split("&")) {
				int eq = pair.indexOf('=');
				String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				params.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}

		String line() {
			StringBuilder q = new StringBuilder(query == null ? "" : query);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (body.length > 0 && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
				q.append(q.length() > 0 ? "&" : "").append(new String(body, StandardCharsets.UTF_8));
			}
			String range = ex.getRequestHeaders().getFirst("Range");
			return host + " " + path + (q.length() > 0 ? "?" + q : "") + (range != null ? " Range:" + range : "");
		}

		String p(String key) {
			String v = params.get(key);
			return v == null ? "" : v.trim();
		}

		int i(String key, int def) {
			try {
				return Integer.parseInt(p(key));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		String header(String name) {
			return ex.getRequestHeaders().getFirst(name);
		}

		void send(int code, String type, byte[] bytes) throws IOException {
			status = code;
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
			if (bytes.length > 0) {
				OutputStream out = ex.getResponseBody();
				out.write(bytes);
				out.close();
			}
		}

		boolean ok(Object data) throws IOException {
			return answer(200, "成功", data);
		}

		boolean err(int code, String msg) throws IOException {
			return answer(code, msg, null);
		}

		boolean answer(int code, String msg, Object data) throws IOException {
			Map<String, Object> m = map("err_code", code, "err_msg", msg, "data", data);
			return json(m);
		}

		boolean json(Object any) throws IOException {
			String s = JSON.toJSONString(any, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect);
			send(200, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
			return true;
		}

		boolean html(String title, String bodyHtml) throws IOException {
			String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title>"
					+ "<meta name=\"viewport\" content=\"width=device-width\"></head><body><h3>" + esc(title) + "</h3>"
					+ bodyHtml + "</body></html>";
			send(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
			return true;
		}

		boolean text(String type, String s) throws IOException {
			send(200, type, s.getBytes(StandardCharsets.UTF_8));
			return true;
		}

		boolean redirect(String location) throws IOException {
			ex.getResponseHeaders().set("Location", location);
			send(302, "text/plain", new byte[0]);
			return true;
		}

		/** A file of the given length whose bytes come from Media.byteAt(seed, i); honours "Range: bytes=a-[b]". */
		boolean file(String type, int seed, int length) throws IOException {
			int from = 0;
			int to = length - 1;
			String range = header("Range");
			boolean partial = range != null && range.startsWith("bytes=");
			if (partial) {
				String[] ab = range.substring(6).split("-", -1);
				try {
					if (ab[0].isEmpty()) {
						from = Math.max(0, length - Integer.parseInt(ab[1].trim()));
					} else {
						from = Integer.parseInt(ab[0].trim());
						if (ab.length > 1 && !ab[1].trim().isEmpty()) {
							to = Math.min(to, Integer.parseInt(ab[1].trim()));
						}
					}
				} catch (NumberFormatException e) {
					partial = false;
					from = 0;
				}
				if (partial && from >= length) {
					ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
					send(416, "text/plain", new byte[0]);
					return true;
				}
			}
			ex.getResponseHeaders().set("Accept-Ranges", "bytes");
			ex.getResponseHeaders().set("Content-Type", type);
			if (partial) {
				ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
			}
			status = partial ? 206 : 200;
			int n = to - from + 1;
			if ("HEAD".equals(method)) {
				ex.getResponseHeaders().set("Content-Length", String.valueOf(n));
				ex.sendResponseHeaders(status, -1);
				return true;
			}
			ex.sendResponseHeaders(status, n);
			OutputStream out = ex.getResponseBody();
			byte[] buf = new byte[8192];
			try {
				for (int pos = from; pos <= to;) {
					int k = Math.min(buf.length, to - pos + 1);
					for (int j = 0; j < k; j++) {
						buf[j] = Media.byteAt(seed, pos + j);
					}
					out.write(buf, 0, k);
					pos += k;
					Media.pace(k);
				}
				out.close();
			} catch (IOException e) {
				// the client paused or dropped the download
			}
			return true;
		}
	}
}

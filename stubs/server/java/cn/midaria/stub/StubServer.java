/*
 * Starts one local HTTP and HTTPS server per JVM. If a thread named stub-server already runs under
 * another class loader, start() adopts that loader's copy of this class as owner, and state() and
 * reset() then call it by reflection so every copy shares one state. Otherwise start() loads the
 * state, registers the routes, binds both ports with the PKCS12 key store, and hands every request
 * to serve on four daemon threads. serve parses the request into a Req and looks its handler up by
 * exact path, then by folder. It runs the handler while holding the state lock, so a Reply thrown
 * mid-handler still answers under that lock, and writes a Map as JSON, a String as UTF-8 text and
 * a byte[] unchanged. The static helpers build the older msg and newer status envelopes and read
 * accounts, tokens and lists from that shared state.
 */
package cn.midaria.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the app's JSON backend (every host in stubs/hosts, http and https): one server in
 * this JVM on 127.0.0.1:80 and :443. A request goes to the handler of its path (else of its folder) whatever its Host.
 * State (accounts, tokens, sites, cars, orders, version, verify codes...) starts from the data file
 * (-Dstubs.data, default stubs/server/data.json) and lives in plain Maps and Lists.
 * Endpoint families live in their own files and are named once each in {@link #registerAll()}.
 */
public final class StubServer {

	/** One endpoint: returns a Map (sent as JSON), a String or byte[] (sent as they are). */
	public interface Handler {
		Object handle(Req r) throws Exception;
	}

	/** Thrown anywhere in a handler to answer with {@code body} at once (see {@link #oldUser}). */
	public static final class Reply extends RuntimeException {
		final Object body;

		public Reply(Object body) {
			super(null, null, false, false);
			this.body = body;
		}
	}

	/** Endpoint families: one line each. */
	private static void registerAll() {
		OldUser.register();
		OldOrder.register();
		NewUser.register();
		OldUserApi.register();
		OldOrderActions.register();
		OldMapApi.register();
		NewOrder.register();
		NewUserCenter.register();
		NewMap.register();
		Devices.register();
		Pages.register();
	}

	public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
	private static final String THREAD = "stub-server";
	private static final Map<String, Handler> ROUTES = new HashMap<String, Handler>();
	private static final Map<String, Object> STATE = new LinkedHashMap<String, Object>();
	private static final Random RANDOM = new Random();
	/** The copy of this class that runs the server: Robolectric loads one copy per sandbox. */
	private static Class<?> owner;

	private StubServer() {
	}

	public static void on(String path, Handler handler) {
		ROUTES.put(path, handler);
	}

	/** Starts the server once per JVM; waits while another JVM holds the ports. */
	public static synchronized void start() {
		if (owner != null) return;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (THREAD.equals(t.getName()) && t.getContextClassLoader() != null) {
				try {
					owner = Class.forName(StubServer.class.getName(), true, t.getContextClassLoader());
					return;
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		try {
			reset();
			registerAll();
			ThreadPoolExecutor pool = (ThreadPoolExecutor) Executors.newFixedThreadPool(4, r -> {
				Thread t = new Thread(r, THREAD);
				t.setDaemon(true);
				t.setContextClassLoader(StubServer.class.getClassLoader());
				return t;
			});
			pool.prestartAllCoreThreads();
			char[] pw = "changeit".toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "target/stub-server.p12"))) {
				ks.load(in, pw);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pw);
			// the default TLS provider: under Robolectric that is Conscrypt, which the JDK's own TLS
			// classes do not start beside
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpServer http = bind(false, 80);
			HttpsServer https = (HttpsServer) bind(true, 443);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			for (HttpServer s : new HttpServer[] { http, https }) {
				s.createContext("/", StubServer::serve);
				s.setExecutor(pool);
				s.start();
			}
			owner = StubServer.class;
			System.out.println("[stub] serving on 127.0.0.1:80 and :443");
		} catch (Exception e) {
			throw new IllegalStateException("stub server did not start", e);
		}
	}

	private static HttpServer bind(boolean secure, int port) throws Exception {
		InetSocketAddress at = new InetSocketAddress("127.0.0.1", port);
		for (int i = 0;; i++) {
			try {
				return secure ? HttpsServer.create(at, 50) : HttpServer.create(at, 50);
			} catch (BindException e) {
				if (i == 0) System.out.println("[stub] port " + port + " is taken (another test run?), waiting");
				if (i > 1200) throw e;
				Thread.sleep(500);
			}
		}
	}

	/** Reloads the state from the data file. */
	public static synchronized void reset() {
		if (owner != null && owner != StubServer.class) {
			ownerCall("reset");
			return;
		}
		Map<String, Object> fresh;
		try (Reader in = new InputStreamReader(new FileInputStream(System.getProperty("stubs.data", "stubs/server/data.json")), StandardCharsets.UTF_8)) {
			fresh = GSON.fromJson(in, Map.class);
		} catch (Exception e) {
			throw new IllegalStateException("stub data file", e);
		}
		synchronized (STATE) {
			STATE.clear();
			STATE.putAll(fresh);
		}
	}

	/** The server's state: the data file's top-level object. Handlers run synchronized on it. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> state() {
		return owner == null || owner == StubServer.class ? STATE : (Map<String, Object>) ownerCall("state");
	}

	private static Object ownerCall(String method) {
		try {
			return owner.getMethod(method).invoke(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static void serve(HttpExchange ex) {
		try {
			Req r = new Req(ex);
			Handler h = ROUTES.get(r.path);
			// a path not named on its own goes to the handler of its folder (such as /img/)
			if (h == null) h = ROUTES.get(r.path.substring(0, r.path.lastIndexOf('/') + 1));
			System.out.println("[stub] " + r.method + " " + r.host + r.path + (h == null ? " -> 404" : ""));
			Object out;
			if (h == null) {
				out = "no such path";
				r.replyType = "text/plain";
			} else {
				Map<String, Object> state = state();
				synchronized (state) {
					// the app's posts that came over plain http, for the tests that check TLS
					if (!(ex instanceof HttpsExchange) && "POST".equals(r.method))
						((List<String>) state.computeIfAbsent("plainHttp", k -> new ArrayList<String>())).add(r.path);
					try {
						out = h.handle(r);
					} catch (Reply e) {
						out = e.body;
					}
				}
			}
			byte[] bytes = out instanceof byte[] ? (byte[]) out
					: (out instanceof String ? (String) out : GSON.toJson(out)).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", r.replyType);
			ex.sendResponseHeaders(h == null ? 404 : 200, bytes.length == 0 ? -1 : r.chunked ? 0 : bytes.length);
			ex.getResponseBody().write(bytes);
		} catch (Throwable e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	/** One request: its form params come from the query string and a form-encoded body. */
	public static final class Req {
		public final String method, host, path, contentType;
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final HttpExchange exchange;
		public final byte[] body;
		/** Content-Type of the reply; a handler may change it. */
		public String replyType = "application/json;charset=UTF-8";
		/** Sends the reply in chunks, without its length; a handler may set it. */
		public boolean chunked;

		Req(HttpExchange ex) throws Exception {
			exchange = ex;
			method = ex.getRequestMethod();
			String h = ex.getRequestHeaders().getFirst("Host");
			host = h == null ? "" : h.replaceFirst(":\\d+$", "");
			path = ex.getRequestURI().getPath();
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			contentType = ct == null ? "" : ct.toLowerCase();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			InputStream in = ex.getRequestBody();
			for (int n; (n = in.read(b)) > 0;) buf.write(b, 0, n);
			body = buf.toByteArray();
			form(ex.getRequestURI().getRawQuery());
			String text = new String(body, StandardCharsets.UTF_8).trim();
			if (contentType.startsWith("multipart/")) {
				// multipart uploads: the upload family reads the parts from body itself
			} else if (text.startsWith("{")) {
				Map<?, ?> json = GSON.fromJson(text, Map.class);
				for (Map.Entry<?, ?> e : json.entrySet()) params.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
			} else {
				form(text);
			}
		}

		private void form(String s) throws Exception {
			if (s == null || s.isEmpty()) return;
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				params.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		}

		/** The param, "" when missing. */
		public String p(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		/** The first of these names found among the params, then among the headers; else "". */
		public String first(String... names) {
			for (String n : names) if (params.containsKey(n)) return p(n);
			for (String n : names) if (exchange.getRequestHeaders().containsKey(n)) return exchange.getRequestHeaders().getFirst(n);
			return "";
		}
	}

	/* ---------------- envelopes ---------------- */

	/** Older reply: {"msg":{"success":true,"code":"1","info":"操作成功"}}; data goes beside msg. */
	public static Map<String, Object> ok() {
		return oldMsg(true, "1", "操作成功");
	}

	public static Map<String, Object> oldFail(String code, String info) {
		return oldMsg(false, code, info);
	}

	private static Map<String, Object> oldMsg(boolean success, String code, String info) {
		Map<String, Object> msg = new LinkedHashMap<String, Object>();
		msg.put("success", success);
		msg.put("code", code);
		msg.put("info", info);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("msg", msg);
		return m;
	}

	/** Newer reply: {"status":{"success":true,"code":200,"message":"成功"},"data":data} (no data when null). */
	public static Map<String, Object> newOk(Object data) {
		Map<String, Object> m = status(true, 200, "成功");
		if (data != null) m.put("data", data);
		return m;
	}

	public static Map<String, Object> newFail(int code, String message) {
		return status(false, code, message);
	}

	private static Map<String, Object> status(boolean success, int code, String message) {
		Map<String, Object> s = new LinkedHashMap<String, Object>();
		s.put("success", success);
		s.put("code", code);
		s.put("message", message);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("status", s);
		return m;
	}

	/* ---------------- accounts and tokens ---------------- */

	/** The account of the request's customerId (or userId) whose token the request carries, else null. */
	public static Map<String, Object> userOf(Req r) {
		String id = r.first("customerId", "userId", "customerID");
		String token = r.first("user_token", "userToken", "token");
		Map<String, Object> a = id.isEmpty() ? find("accounts", "token", token) : find("accounts", "userId", id);
		return a != null && !token.isEmpty() && token.equals(str(a, "token")) ? a : null;
	}

	/** For older calls: the signed-in account, else answers code "4" 请重新登录!. */
	public static Map<String, Object> oldUser(Req r) {
		Map<String, Object> a = userOf(r);
		if (a == null) throw new Reply(oldFail("4", "请重新登录!"));
		return a;
	}

	/** For newer calls: the signed-in account, else answers code 4. */
	public static Map<String, Object> newUser(Req r) {
		Map<String, Object> a = userOf(r);
		if (a == null) throw new Reply(newFail(4, "请重新登录"));
		return a;
	}

	/** A new token for the account, kept in state. */
	public static String newToken(Map<String, Object> account) {
		String token = UUID.randomUUID().toString().replace("-", "");
		account.put("token", token);
		return token;
	}

	/** A new verify code for the phone, kept in state "codes" and printed on the console. */
	public static String newCode(String phone) {
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		map(state(), "codes").put(phone, code);
		System.out.println("[stub] verify code for " + phone + ": " + code);
		return code;
	}

	public static String md5(String s) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
		return hex.toString();
	}

	/* ---------------- state helpers ---------------- */

	/** The named list in state (made when missing). */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> list(String name) {
		Map<String, Object> state = state();
		if (!(state.get(name) instanceof List)) state.put(name, new ArrayList<Object>());
		return (List<Map<String, Object>>) state.get(name);
	}

	/** The object in the named list whose key equals value, or null. */
	public static Map<String, Object> find(String list, String key, String value) {
		for (Map<String, Object> m : list(list)) if (value != null && value.equals(str(m, key))) return m;
		return null;
	}

	/** The nested object under key (made when missing). */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> map(Map<String, Object> parent, String key) {
		if (!(parent.get(key) instanceof Map)) parent.put(key, new LinkedHashMap<String, Object>());
		return (Map<String, Object>) parent.get(key);
	}

	/** The value as text, "" when missing. */
	public static String str(Map<String, ?> m, String key) {
		Object v = m == null ? null : m.get(key);
		return v == null ? "" : String.valueOf(v);
	}

	/** One more than the largest numeric key in the list. */
	public static String nextId(String list, String key) {
		long max = 0;
		for (Map<String, Object> m : list(list)) {
			try {
				max = Math.max(max, Long.parseLong(str(m, key)));
			} catch (NumberFormatException ignored) {
			}
		}
		return String.valueOf(max + 1);
	}
}

/*
 * Stand-in for the app's backend server (not the real server, which is not available): a small HTTP
 * server on 127.0.0.1 built on the JDK's com.sun.net.httpserver. The app reaches it through the JVM's
 * proxy settings (http.proxyHost / http.proxyPort), so requests arrive with absolute URIs for the
 * placeholder hosts; they are answered by path whatever the host, with or without the "/v1" prefix.
 * Signing parameters (sign, timestamp, appid, key, ...) are accepted and ignored (user/coupon needs an appid). The state lives in Store,
 * seeded from stubs/server/seed.json (or the file named by the system property stub.server.seed).
 */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Answers each request from one parameter map: query fields are read first, then fields from a
 * POST body (multipart parts or a URL-encoded form), so a body field replaces a query field with
 * the same name. "/" returns the current epoch seconds. "/img/NAME.png" returns a striped PNG
 * generated from NAME, but only if Store knows that image. Other paths are looked up in the route
 * table, and the Store result is sent as Gson JSON. An unknown path gives a 404 error object, and
 * a thrown exception gives a 500 one. start records the new server in current, which lets the
 * static lastCode and setVersion reach the last server started.
 */
public class StubServer {

	private static volatile StubServer current;

	private final HttpServer server;
	private final ExecutorService executor;
	private final Store store;
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final Map<String, Function<Map<String, String>, Object>> routes = new HashMap<>();

	private StubServer(int port, Path seed) throws Exception {
		store = new Store(seed);
		routes.put("coupon/shop", store::shopList);
		routes.put("coupon/coupon", store::couponList);
		routes.put("vipcard/vipcard", store::vipList);
		routes.put("dict/city", store::cities);
		routes.put("coupon/branch", store::branch);
		routes.put("shop/shopimage", store::shopImages);
		routes.put("shop/shopcomment", store::shopComments);
		routes.put("shop/shopbranchstore", store::branchStores);
		routes.put("user/getcode", store::getCode);
		routes.put("user/register", store::register);
		routes.put("user/login", store::login);
		routes.put("user/getpass", store::resetPassword);
		routes.put("user/user", store::profile);
		routes.put("user/update/updateuser", store::updateProfile);
		routes.put("user/update/updatepassword", store::changePassword);
		routes.put("verify/checkcardno", store::checkCard);
		routes.put("user/bankcard", store::bankCards);
		routes.put("user/add/addcard", store::addCard);
		routes.put("user/delete/delcard", store::deleteCards);
		routes.put("user/add/addcoupon", store::bindCouponToCards);
		routes.put("user/add/addcoupon2", store::bindCouponToNumber);
		routes.put("vipcard/addvipcard", store::takeVipCard);
		routes.put("user/coupon", store::userCoupons);
		routes.put("vipcard/uservipcard", store::userVipCards);
		routes.put("user/points/account", store::points);
		routes.put("user/points/switch", store::pointsSwitch);
		routes.put("mycoupon.do", store::spending);
		routes.put("appupdate.jsp", store::appUpdate);

		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts a server on 127.0.0.1; port 0 picks a free port. */
	public static StubServer start(int port) {
		try {
			StubServer s = new StubServer(port, seedFile());
			current = s;
			return s;
		} catch (Exception e) {
			throw new IllegalStateException("stub server failed to start", e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
		if (current == this) current = null;
	}

	/** The last SMS code the running server issued to a mobile number (null if none). */
	public static String lastCode(String mobile) {
		return running().store.lastCode(mobile);
	}

	/** Sets the version code appupdate.jsp reports (the seed has 2); 0 withdraws the release, so it answers an error. */
	public static void setVersion(int code) {
		running().store.setVersion(code);
	}

	private static StubServer running() {
		StubServer s = current;
		if (s == null) throw new IllegalStateException("stub server is not running");
		return s;
	}

	public static void main(String[] args) {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(s.port());
	}

	private static Path seedFile() {
		String prop = System.getProperty("stub.server.seed");
		if (prop != null) return Paths.get(prop);
		for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
			Path f = dir.resolve("stubs/server/seed.json");
			if (Files.isRegularFile(f)) return f;
		}
		return Paths.get("seed.json");
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
			if (path.equals("/v1") || path.startsWith("/v1/")) path = path.substring(3);
			if (path.isEmpty()) path = "/";
			Map<String, String> p = new HashMap<>();
			parseQuery(uri.getRawQuery(), p);
			if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
				byte[] body = ex.getRequestBody().readAllBytes();
				String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
				Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
				if (type.toLowerCase().startsWith("multipart/") && b.find()) parseMultipart(body, b.group(1), p);
				else parseQuery(new String(body, StandardCharsets.UTF_8), p);
			}
			if (path.equals("/")) {
				send(ex, 200, "text/plain; charset=utf-8", String.valueOf(System.currentTimeMillis() / 1000).getBytes(StandardCharsets.US_ASCII));
			} else if (path.startsWith("/img/") && path.endsWith(".png")) {
				String name = path.substring(5, path.length() - 4);
				if (store.hasImage(name)) send(ex, 200, "image/png", png(name));
				else send(ex, 404, "text/plain", new byte[0]);
			} else {
				Function<Map<String, String>, Object> route = routes.get(path.substring(1));
				Object res = route == null ? Store.err(404, "未知接口：" + path) : route.apply(p);
				send(ex, route == null ? 404 : 200, "application/json; charset=utf-8", gson.toJson(res).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=utf-8",
					gson.toJson(Store.err(500, "服务器内部错误")).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) ex.getResponseBody().write(body);
	}

	private static void parseQuery(String q, Map<String, String> out) {
		if (q == null || q.isEmpty()) return;
		for (String kv : q.split("&")) {
			if (kv.isEmpty()) continue;
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
			out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	/** Text fields of a multipart/form-data body; each part is decoded with its charset (UTF-8 if none). */
	private static void parseMultipart(byte[] body, String boundary, Map<String, String> out) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(Pattern.quote("--" + boundary))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) continue;
			String headers = part.substring(0, h);
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			if (!name.find()) continue;
			Matcher cs = Pattern.compile("charset=([\\w.:-]+)", Pattern.CASE_INSENSITIVE).matcher(headers);
			Charset charset = cs.find() ? Charset.forName(cs.group(1)) : StandardCharsets.UTF_8;
			String value = part.substring(h + 4);
			if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
			out.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), charset));
		}
	}

	/** A small striped PNG whose colours come from the image name. */
	static byte[] png(String name) throws IOException {
		int w = 120, h = 74, c = name.hashCode();
		int r = 90 + (c & 0x7f), g = 90 + (c >> 8 & 0x7f), b = 90 + (c >> 16 & 0x7f);
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				boolean stripe = (x + y) / 12 % 2 == 0;
				raw.write(stripe ? r : r / 2);
				raw.write(stripe ? g : g / 2);
				raw.write(stripe ? b : b / 2);
			}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			raw.writeTo(d);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] {8, 2, 0, 0, 0}).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(t);
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}

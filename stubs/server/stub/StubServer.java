// Stand-in for the game's servers (not part of the game): config, update set and game endpoints on
// http://127.0.0.1:18080/, answered from stubs/server/world.json and stubs/server/update/, and the 360 openapi
// (user/me.json) over HTTPS on 127.0.0.1:443 with the keystore surefire names as trust store. No game rules.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class StubServer {
	public static final String DIR = "stubs/server/", URL = "http://127.0.0.1:18080/";
	/** What the servers answer; tests may change it (reset() reloads it). */
	public static JSONObject world;
	/** login.php answers 201 until create_user.php was called or a test sets this. */
	public static volatile boolean created;
	/** Every request, in order. */
	public static final List<Req> requests = Collections.synchronizedList(new ArrayList<Req>());
	static boolean started;

	public static class Req {
		public final String path;
		public final Map<String, String> params;

		Req(String path, Map<String, String> params) {
			this.path = path;
			this.params = params;
		}
	}

	/** Starts both servers once; later calls do nothing. */
	public static synchronized void start() {
		if (started)
			return;
		try {
			reset();
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
			http.createContext("/", StubServer::answer);
			http.start();
			String ks = System.getProperty("javax.net.ssl.trustStore");
			char[] pw = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
			kmf.init(KeyStore.getInstance(new File(ks), pw), pw);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			https.createContext("/", StubServer::answer);
			https.start();
			started = true;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Reloads world.json, forgets the character and the recorded requests. */
	public static void reset() throws Exception {
		world = new JSONObject(Files.readString(new File(DIR + "world.json").toPath()));
		created = false;
		requests.clear();
	}

	/** The params of the last request to path (e.g. "/game/login.php"), or null. */
	public static Map<String, String> last(String path) {
		synchronized (requests) {
			for (int i = requests.size() - 1; i >= 0; i--)
				if (requests.get(i).path.equals(path))
					return requests.get(i).params;
		}
		return null;
	}

	static void answer(HttpExchange x) {
		try {
			String p = x.getRequestURI().getPath(), q = x.getRequestURI().getRawQuery();
			Map<String, String> params = new HashMap<String, String>();
			if (q != null)
				for (String kv : q.split("&")) {
					String[] s = kv.split("=", 2);
					params.put(dec(s[0]), s.length > 1 ? dec(s[1]) : "");
				}
			requests.add(new Req(p, params));
			byte[] body = p.startsWith("/cof/update/") ? Files.readAllBytes(new File(DIR + "update/" + p.substring(12)).toPath())
					: json(p).toString().getBytes(StandardCharsets.UTF_8);
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
		} catch (Exception e) {
			try {
				x.sendResponseHeaders(404, -1);
			} catch (Exception e2) {
			}
		}
		x.close();
	}

	static String dec(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	static JSONObject json(String p) throws Exception {
		if (p.equals("/user/me.json"))
			return world.getJSONObject("me");
		if (p.startsWith("/cof/")) {
			JSONObject c = world.getJSONObject("cof").optJSONObject(p.substring(5));
			return c == null && p.equals("/cof/update.php") ? update() : c;
		}
		String php = p.substring("/game/".length());
		if (php.equals("create_user.php"))
			created = true;
		else if (php.equals("login.php") && !created)
			return new JSONObject().put("code", 201).put("msg", "请先创建角色").put("data", new JSONObject());
		return world.getJSONObject("api").getJSONObject(php);
	}

	/** The update set: fmap.b is the map, each update_N.r is data key N; md5 of each file. */
	public static JSONObject update() throws Exception {
		JSONObject r = new JSONObject().put("status", 1), data = new JSONObject(), md5 = new JSONObject();
		for (File f : new File(DIR + "update").listFiles()) {
			byte[] h = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath()));
			String m = String.format("%032x", new java.math.BigInteger(1, h)), url = URL + "cof/update/" + f.getName();
			if (f.getName().equals("fmap.b"))
				r.put("map", url).put("map_md5", m);
			else {
				data.put(f.getName().replaceAll("\\D", ""), url);
				md5.put(f.getName().replaceAll("\\D", ""), m);
			}
		}
		return r.put("data", data).put("md5", md5);
	}
}

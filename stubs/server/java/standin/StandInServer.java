package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's API server (http://api.studentapp.example/1/<module>/<call>.do), built on
 * the JDK's own HTTP server. The app reaches it as an HTTP proxy, so request lines hold absolute
 * URLs; plain /1/... paths work too. Answers {"status", "message", "detailinfo", "items"}.
 */
public final class StandInServer {

	private final HttpServer http;
	private final Api api;

	private StandInServer(HttpServer http, Api api) {
		this.http = http;
		this.api = api;
	}

	/** Starts on the given port of 127.0.0.1 (0 picks a free one), with the seed data loaded. */
	public static StandInServer start(int port) throws IOException {
		return start(port, Seed.defaultFile());
	}

	public static StandInServer start(int port, java.io.File seed) throws IOException {
		Db db = Seed.load(seed);
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		StandInServer server = new StandInServer(http, new Api(db));
		http.createContext("/", server::serve);
		http.setExecutor(Executors.newFixedThreadPool(4));
		http.start();
		return server;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** The database behind the server, for tests that look at what the app stored. */
	public Db getDb() {
		return api.db;
	}

	/** The last verification code sent to this phone, as printed on stdout. */
	public String lastCode(String phone) {
		return api.lastCode(phone);
	}

	/** The text of the last image code handed out, as printed on stdout. */
	public String lastImageCode() {
		return api.lastCaptcha;
	}

	public void stop() {
		http.stop(0);
		((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String path = uri.getRawPath();
			String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
			if (uri.getPort() > 0 && uri.getHost() != null) {
				host += ":" + uri.getPort();
			}
			if (host == null) {
				host = "api.studentapp.example";
			}
			byte[] body = readAll(ex.getRequestBody());
			if (path.startsWith("/files/") && "GET".equals(ex.getRequestMethod())) {
				Db.Blob blob = api.db.file(path.substring(7));
				if (blob == null) {
					send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, blob.type, blob.bytes);
				}
				return;
			}
			if (path.startsWith("/geocoder/v2/")) {
				// the map service's reverse geocoder (api.map.baidu.com), asked by the app's BDApiGeoCoder
				Req req = new Req("geocoder", "http://" + host);
				parseQuery(uri.getRawQuery(), req.p);
				send(ex, 200, "application/json; charset=utf-8", Json.write(Routes.geocode(api, req)).getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (!path.startsWith("/1/") || !path.endsWith(".do")) {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			Req req = new Req(path.substring(3, path.length() - 3), "http://" + host);
			parseQuery(uri.getRawQuery(), req.p);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
				Multipart.parse(body, type, req);
			} else {
				parseQuery(new String(body, StandardCharsets.UTF_8), req.p);
			}
			Map<String, Object> answer = api.call(req);
			if (answer == null) {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			send(ex, 200, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
		} catch (Throwable e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	static void parseQuery(String q, Map<String, String> into) {
		if (q == null || q.isEmpty()) {
			return;
		}
		for (String pair : q.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	/** java -cp target/server standin.StandInServer [port] [seed.json] */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		java.io.File seed = args.length > 1 ? new java.io.File(args[1]) : Seed.defaultFile();
		StandInServer server = start(port, seed);
		System.out.println("[stand-in] API server on 127.0.0.1:" + server.getPort()
				+ " (use it as the app's debug HTTP proxy), seed " + seed.getPath());
	}

	/** One API call: its path without prefix and suffix, the posted fields and files. */
	static final class Req {
		final String path;
		final String base;
		final Map<String, String> p = new LinkedHashMap<>();
		final Map<String, Upload> files = new LinkedHashMap<>();
		Map<String, Object> user;

		Req(String path, String base) {
			this.path = path;
			this.base = base;
		}

		String s(String k) {
			String v = p.get(k);
			return v == null ? "" : v.trim();
		}

		int i(String k, int def) {
			try {
				return (int) Double.parseDouble(s(k));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		boolean has(String k) {
			return !s(k).isEmpty();
		}

		String uid() {
			return user == null ? "" : Api.str(user.get("id"));
		}
	}

	static final class Upload {
		final String fileName;
		final String type;
		final byte[] bytes;

		Upload(String fileName, String type, byte[] bytes) {
			this.fileName = fileName;
			this.type = type;
			this.bytes = bytes;
		}
	}

	/** multipart/form-data: text parts go to the fields, parts with a file name or binary type to files. */
	static final class Multipart {
		static void parse(byte[] body, String contentType, Req req) {
			String boundary = null;
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("boundary=")) {
					boundary = part.substring(9).replace("\"", "");
				}
			}
			if (boundary == null) {
				return;
			}
			byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(body, delim, 0);
			while (pos >= 0) {
				int start = pos + delim.length;
				if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
					break;
				}
				start += 2; // CRLF after the boundary
				int next = indexOf(body, delim, start);
				if (next < 0) {
					break;
				}
				int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				if (headEnd < 0 || headEnd > next) {
					break;
				}
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				int dataEnd = next - 2; // CRLF before the next boundary
				byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, dataEnd));
				String name = null;
				String fileName = null;
				String type = null;
				for (String line : head.split("\r\n")) {
					String lower = line.toLowerCase();
					if (lower.startsWith("content-disposition:")) {
						name = attr(line, "name");
						fileName = attr(line, "filename");
					} else if (lower.startsWith("content-type:")) {
						type = line.substring(13).trim();
					}
				}
				if (name != null) {
					boolean text = type == null || type.toLowerCase().startsWith("text/");
					if (fileName != null || !text) {
						req.files.put(name, new Upload(fileName, type, data));
					} else {
						String charset = attr(type == null ? "" : type, "charset");
						req.p.put(name, new String(data, charset == null ? StandardCharsets.UTF_8
								: java.nio.charset.Charset.forName(charset)));
					}
				}
				pos = next;
			}
		}

		private static String attr(String header, String key) {
			for (String part : header.split(";")) {
				part = part.trim();
				int eq = part.indexOf('=');
				if (eq > 0 && part.substring(0, eq).trim().equalsIgnoreCase(key)) {
					return part.substring(eq + 1).trim().replace("\"", "");
				}
			}
			return null;
		}

		private static int indexOf(byte[] data, byte[] pat, int from) {
			outer:
			for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
				for (int j = 0; j < pat.length; j++) {
					if (data[i + j] != pat[j]) {
						continue outer;
					}
				}
				return i;
			}
			return -1;
		}
	}

	static List<String> csv(String s) {
		List<String> out = new java.util.ArrayList<>();
		for (String x : s.split(",")) {
			if (!x.trim().isEmpty()) {
				out.add(x.trim());
			}
		}
		return out;
	}
}

// Stands in for the app's server (api.example:9080 and the other *.example hosts): a plain JDK HttpServer answering from data files.
package sone.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stands in for the app's server (api.example and the other *.example hosts, see stubs/hosts).
 * JDK only; run: java stubs/server/StubServer.java [dataDir] [port]
 * (default data dir: stubs/server/data from the working directory, else data/ beside this file;
 * default port 9080, also -Dport=...).
 *
 * - POST /<method>[?sign=...]  answers <dataDir>/<method>.json (e.g. data/user/login.json);
 *   a method without a file answers an error envelope "未知方法 <method>".
 * - POST /upload (multipart: part "file", field "pathName") stores the file in a temp dir and
 *   answers body {path: "http://upload-host.example:9080/upload/<pathName>/<name>"}.
 * - GET /<path> serves plain files from the data dir (images, update download) and the uploads.
 * Every call's method and request body is logged to stdout.
 *
 * Success code: header.code 100. The source never writes the success value; every code it does
 * check is an error in the 1xx series (103 goods off the shelf, 118-134 order/pay/repay refusals),
 * so 100 is the success code of that series. BaseActivity.CODE_SUCCESS uses the same value.
 */
public class StubServer {

	public static final int CODE_SUCCESS = 100;
	public static final int CODE_UNKNOWN = 404;

	private static final String UPLOAD_URL = "http://upload-host.example:9080/upload/";

	public static void main(String[] args) throws Exception {
		Path dataDir = args.length > 0 ? Paths.get(args[0]) : defaultDataDir();
		int port = args.length > 1 ? Integer.parseInt(args[1]) : Integer.getInteger("port", 9080);
		start(dataDir, port);
		System.out.println("StubServer on 127.0.0.1:" + port + ", data " + dataDir.toAbsolutePath());
	}

	private static Path defaultDataDir() throws URISyntaxException {
		Path cwd = Paths.get("stubs/server/data");
		if (Files.isDirectory(cwd)) {
			return cwd;
		}
		// run as a source file: the data dir beside it
		Path src = Paths.get(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		return src.getParent().resolve("data");
	}

	/** Starts the stand-in in-process (for tests); stop it with {@link #stop(HttpServer)}. */
	public static HttpServer start(Path dataDir, int port) throws IOException {
		final Path data = dataDir.toAbsolutePath().normalize();
		final Path uploads = Files.createTempDirectory("sone-upload");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ex -> {
			try {
				handle(ex, data, uploads);
			} catch (Exception e) {
				e.printStackTrace();
				send(ex, 500, "text/plain", new byte[0]);
			} finally {
				ex.close();
			}
		});
		server.start();
		return server;
	}

	public static void stop(HttpServer server) {
		server.stop(0);
	}

	private static void handle(HttpExchange ex, Path data, Path uploads) throws IOException {
		String path = ex.getRequestURI().getPath();
		String method = path.replaceAll("^/+", "");
		byte[] body = readAll(ex.getRequestBody());
		if ("GET".equals(ex.getRequestMethod())) {
			System.out.println("GET " + path);
			Path f = data.resolve(method).normalize();
			if (!f.startsWith(data) || !Files.isRegularFile(f)) {
				f = uploads.resolve(method.replaceFirst("^upload/", "")).normalize();
			}
			if (f.startsWith(data) || f.startsWith(uploads)) {
				if (Files.isRegularFile(f)) {
					send(ex, 200, contentType(f), Files.readAllBytes(f));
					return;
				}
			}
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		if ("upload".equals(method)) {
			upload(ex, body, uploads);
			return;
		}
		System.out.println("POST " + method + " " + new String(body, StandardCharsets.UTF_8));
		Path f = data.resolve(method + ".json").normalize();
		byte[] answer;
		if (f.startsWith(data) && Files.isRegularFile(f)) {
			answer = Files.readAllBytes(f);
		} else {
			answer = envelope(CODE_UNKNOWN, "未知方法 " + method, "null");
		}
		send(ex, 200, "application/json; charset=UTF-8", answer);
	}

	/** Multipart upload of a registration photo (MultHttpHelper): part "file" and field "pathName". */
	private static void upload(HttpExchange ex, byte[] body, Path uploads) throws IOException {
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		String boundary = ct == null ? null : ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		String pathName = "file";
		String fileName = null;
		byte[] fileBytes = null;
		if (boundary != null) {
			byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(body, delim, 0);
			while (pos >= 0) {
				int start = pos + delim.length + 2; // skip CRLF after the delimiter
				int next = indexOf(body, delim, start);
				if (next < 0 || start >= body.length) {
					break;
				}
				int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
				String name = head.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
				if (head.contains("filename=\"")) {
					fileName = head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
					fileBytes = content;
				} else if ("pathName".equals(name)) {
					pathName = new String(content, StandardCharsets.UTF_8).trim();
				}
				pos = next;
			}
		}
		System.out.println("POST upload pathName=" + pathName + " file=" + fileName
				+ " (" + (fileBytes == null ? 0 : fileBytes.length) + " bytes)");
		byte[] answer;
		if (fileBytes == null) {
			answer = envelope(1, "上传失败", "null");
		} else {
			String safe = System.currentTimeMillis() + "_" + Paths.get(fileName).getFileName().toString().replaceAll("[^A-Za-z0-9._-]", "_");
			String dir = pathName.replaceAll("[^A-Za-z0-9_-]", "_");
			Path f = uploads.resolve(dir).resolve(safe);
			Files.createDirectories(f.getParent());
			Files.write(f, fileBytes);
			answer = envelope(CODE_SUCCESS, "上传成功", "{\"path\":\"" + UPLOAD_URL + dir + "/" + safe + "\"}");
		}
		send(ex, 200, "application/json; charset=UTF-8", answer);
	}

	private static byte[] envelope(int code, String msg, String body) {
		msg = msg.replace("\\", "\\\\").replace("\"", "\\\"");
		return ("{\"header\":{\"token\":null,\"code\":" + code + ",\"msg\":\"" + msg + "\"},\"page\":null,\"body\":" + body + "}")
				.getBytes(StandardCharsets.UTF_8);
	}

	private static String contentType(Path f) {
		String n = f.getFileName().toString().toLowerCase();
		if (n.endsWith(".json")) return "application/json; charset=UTF-8";
		if (n.endsWith(".html")) return "text/html; charset=UTF-8";
		if (n.endsWith(".png")) return "image/png";
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
		if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
		return "application/octet-stream";
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			try (OutputStream os = ex.getResponseBody()) {
				os.write(bytes);
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private static int indexOf(byte[] data, byte[] pat, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++) {
				if (data[i + j] != pat[j]) continue outer;
			}
			return i;
		}
		return -1;
	}
}

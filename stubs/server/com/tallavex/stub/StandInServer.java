/*
 * Stand-in for the servers the game calls, for runs and tests, on loopback only:
 * - the SDK server (sdk.php?s=...): login checked against accounts.txt, anti-addiction from each
 *   account's play-time limit, pay orders and their pay pages. It is a billing stand-in: an order stays
 *   unpaid unless markPaid (a test's own call, or POST /pay/mark) says otherwise.
 * - the platform's yxlogin.php: the account last logged in through the SDK for an appid.
 * - update files from a folder: /update/NAME answers a Range the standard way (206, remaining length),
 *   /update-full/NAME answers it with the rest of the file but the whole length.
 */
package com.tallavex.stub;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class StandInServer implements Closeable {
	private final ServerSocket socket;
	private final File files;
	/** account -> {password, uid, play-time limit} */
	private final Map<String, String[]> accounts = new HashMap<>();
	/** account and token of a login -> when it logged in */
	private final Map<String, Long> logins = new ConcurrentHashMap<>();
	/** appid -> account last logged in */
	private final Map<String, String> lastLogin = new ConcurrentHashMap<>();
	public final List<Map<String, String>> orders = Collections.synchronizedList(new ArrayList<>());
	private final Set<String> paid = ConcurrentHashMap.newKeySet();

	public StandInServer(File accountsFile, File files) throws IOException {
		for (String line : Files.readAllLines(accountsFile.toPath())) {
			if (!line.startsWith("#") && !line.isBlank()) {
				String[] fields = line.trim().split("\\s+");
				accounts.put(fields[0], Arrays.copyOfRange(fields, 1, 4));
			}
		}
		this.files = files;
		socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(this::accept, "stand-in server");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public String url() {
		return "http://127.0.0.1:" + socket.getLocalPort();
	}

	public void markPaid(String order) {
		paid.add(order);
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}

	private void accept() {
		while (!socket.isClosed()) {
			try {
				Socket client = socket.accept();
				new Thread(() -> serve(client)).start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket client) {
		try (client) {
			InputStream in = new BufferedInputStream(client.getInputStream());
			String[] request = readLine(in).split(" ");
			Map<String, String> headers = new HashMap<>();
			for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
				int colon = line.indexOf(':');
				headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
			}
			byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
			URI uri = URI.create(request[1]);
			Map<String, String> params = form(uri.getRawQuery());
			params.putAll(form(new String(body, StandardCharsets.UTF_8)));
			OutputStream out = client.getOutputStream();
			// Any method is routed by path alone; a HEAD request gets a full body, where standard
			// HTTP sends headers only.
			if (uri.getPath().startsWith("/update")) {
				serveFile(out, uri.getPath(), headers.get("range"));
			} else {
				String answer = answer(uri.getPath() + params.getOrDefault("s", ""), params);
				respond(out, answer == null ? "404 Not Found" : "200 OK", "Content-Type: text/html; charset=UTF-8",
						(answer == null ? "not found" : answer).getBytes(StandardCharsets.UTF_8), -1);
			}
		} catch (IOException | RuntimeException e) {
			System.out.println("StandInServer: " + e);
		}
	}

	private String answer(String route, Map<String, String> params) {
		String account = params.getOrDefault("account", "");
		String[] known = accounts.get(account);
		switch (route) {
			case "/sdk.php/user/login.html": {
				if (known == null || !known[0].equals(params.get("password"))) {
					return json("status", 0, "msg", known == null ? "账号不存在" : "密码错误");
				}
				String token = UUID.randomUUID().toString();
				logins.put(account + " " + token, System.currentTimeMillis());
				lastLogin.put(params.getOrDefault("appid", ""), account);
				return json("status", 1, "uid", known[1], "token", token, "anti_addiction", known[2].equals("-") ? 0 : 1);
			}
			case "/sdk.php/user/anti_addiction.html": {
				Long since = logins.get(account + " " + params.get("token"));
				if (known == null || since == null) {
					return json("stop", 1, "msg", "登录已失效，请重新登录");
				}
				if (known[2].equals("-")) {
					return json("stop", 0);
				}
				long limit = Long.parseLong(known[2]);
				long played = (System.currentTimeMillis() - since) / 60000;
				return played >= limit ? json("stop", 1, "msg", "今日游戏时间已满" + limit + "分钟，请下线休息")
						: json("stop", 0, "msg", "还可游戏" + (limit - played) + "分钟");
			}
			case "/sdk.php/pay/index.html": {
				if (params.getOrDefault("c", "").isEmpty()) {
					return json("a", "0", "b", "用户未登录");
				}
				if (params.getOrDefault("i", "").isEmpty()) {
					return json("a", "0", "b", "缺少价格");
				}
				orders.add(params);
				return json("a", "1", "b", url() + "/pay/page?order=" + orders.size());
			}
			case "/pay/page": {
				String order = params.getOrDefault("order", "0");
				int index = Integer.parseInt(order) - 1;
				if (index < 0 || index >= orders.size()) {
					return null;
				}
				boolean done = paid.contains(order);
				return "<html><body><p>" + orders.get(index).get("h") + " " + orders.get(index).get("i") + "元："
						+ (done ? "已支付" : "未支付") + "</p><script>AppContext.call('" + (done ? "1" : "-1")
						+ "');AppContext.finishActivity();</script></body></html>";
			}
			case "/pay/mark":
				markPaid(params.get("order"));
				return "ok";
			case "/yxlogin.php": {
				String last = lastLogin.get(params.getOrDefault("appid", ""));
				if (last == null) {
					return json("error", "未登录");
				}
				return "{\"userInfo\":" + json("uid", accounts.get(last)[1], "username", last) + "}";
			}
			default:
				return null;
		}
	}

	private void serveFile(OutputStream out, String path, String range) throws IOException {
		File file = new File(files, path.substring(path.lastIndexOf('/') + 1));
		if (!file.isFile()) {
			respond(out, "404 Not Found", "Content-Type: text/plain", "not found".getBytes(StandardCharsets.UTF_8), -1);
			return;
		}
		byte[] data = Files.readAllBytes(file.toPath());
		// Only the start of a bytes=N- range is read: an end such as bytes=0-99 is ignored and the
		// whole rest is sent. A suffix range like bytes=-500, or a start past the end, throws and
		// closes the connection with no answer, where standard HTTP sends those bytes or a 416.
		int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
		byte[] rest = Arrays.copyOfRange(data, from, data.length);
		// Content-Range goes out with 200 answers as well, where standard HTTP pairs it with 206.
		respond(out, range == null ? "200 OK" : "206 Partial Content", "Content-Range: bytes " + from + "-"
						+ (data.length - 1) + "/" + data.length, rest,
				path.startsWith("/update-full/") ? data.length : rest.length);
	}

	/** length -1: the body's own length */
	private static void respond(OutputStream out, String status, String header, byte[] body, long length) throws IOException {
		out.write(("HTTP/1.1 " + status + "\r\n" + header + "\r\nContent-Length: "
				+ (length < 0 ? body.length : length) + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		out.write(body);
		out.flush();
	}

	private static String json(Object... pairs) {
		StringBuilder json = new StringBuilder("{");
		for (int i = 0; i < pairs.length; i += 2) {
			Object value = pairs[i + 1];
			json.append(i > 0 ? "," : "").append(JSONObject.quote((String) pairs[i])).append(':')
					.append(value instanceof String ? JSONObject.quote((String) value) : value);
		}
		return json.append('}').toString();
	}

	private static Map<String, String> form(String encoded) {
		Map<String, String> params = new HashMap<>();
		if (encoded != null && !encoded.isEmpty()) {
			for (String pair : encoded.split("&")) {
				String[] kv = pair.split("=", 2);
				params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return params;
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
			if (c != '\r') {
				line.write(c);
			}
		}
		return line.toString(StandardCharsets.UTF_8);
	}
}

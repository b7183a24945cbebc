/*
 * Stand-in for the game store's server (pages and REST under /game), which can't be had here.
 * It listens on 127.0.0.1 and answers every path that UrlUtils names from the request itself: the
 * version check (an upgrade only when a newer versionCode than the client's is set up; its config
 * and dynamic addresses point back at this server), the QQ / Weibo / WeChat logins (a userToken and
 * a wy_user cookie), profiles of logged-in tokens, each app's UGC tags as set up, the ugc post
 * (multipart), the app list, game start and stop, nickname, avatar, the download history, pages,
 * and files to download.
 * Every request is kept in requests() so that a run can see what the app sent.
 */
package com.meltelix.gamestore.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreServer {

	/** One request as the server received it. */
	public static class Request {
		public final String method;
		public final String path;
		public final Map<String, String> query;
		public final Map<String, String> form;
		public final String cookie;
		public final String contentType;
		public final byte[] body;

		Request(String method, String path, Map<String, String> query, Map<String, String> form, String cookie,
				String contentType, byte[] body) {
			this.method = method;
			this.path = path;
			this.query = query;
			this.form = form;
			this.cookie = cookie;
			this.contentType = contentType;
			this.body = body;
		}

		public String text() {
			return new String(body, StandardCharsets.UTF_8);
		}
	}

	private final HttpServer server;
	private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private final Map<String, String> users = new ConcurrentHashMap<String, String>();
	private final Map<Integer, JSONArray> ugcTags = new ConcurrentHashMap<Integer, JSONArray>();
	private int newestVersionCode = 0;
	private String newestVersionName;
	private String upgradeType = "0";
	private int startMode = 0;
	private int addShortcut = 1;
	private String channel;
	private boolean broken = false;

	public StoreServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** http://127.0.0.1:port */
	public String domain() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The address the app's "addresses" setting points at. */
	public String address() {
		return domain() + "/game";
	}

	/** The value of the app's "addresses" setting that points it at this server. */
	public String addressesSetting() {
		try {
			return dynamicAddresses().toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A newer version of the client; type "0" may be put off, "1" is forced. */
	public void setNewestVersion(int versionCode, String versionName, String type) {
		this.newestVersionCode = versionCode;
		this.newestVersionName = versionName;
		this.upgradeType = type;
		files.put("wxgame_" + versionCode + ".apk", ("apk " + versionName).getBytes(StandardCharsets.UTF_8));
	}

	public void setConfig(int startMode, int addShortcut, String channel) {
		this.startMode = startMode;
		this.addShortcut = addShortcut;
		this.channel = channel;
	}

	/** The UGC tags of an app, numbered from 1; an app with none is answered an empty list. */
	public void setUgcTags(int appId, String... names) {
		JSONArray tags = new JSONArray();
		for (int i = 0; i < names.length; i++) {
			tags.put(new JSONObject(Map.of("id", i + 1, "name", names[i])));
		}
		ugcTags.put(appId, tags);
	}

	/** When broken, the version check answers an empty object, as the real server does on its errors. */
	public void setBroken(boolean broken) {
		this.broken = broken;
	}

	/** A file served under /game/files/name. */
	public String putFile(String name, byte[] content) {
		files.put(name, content);
		return address() + "/files/" + name;
	}

	public List<Request> requests() {
		synchronized (requests) {
			return new ArrayList<Request>(requests);
		}
	}

	/** The last request to a path that ends with the given text, or null. */
	public Request last(String pathEnd) {
		List<Request> all = requests();
		for (int i = all.size() - 1; i >= 0; i--) {
			if (all.get(i).path.endsWith(pathEnd)) {
				return all.get(i);
			}
		}
		return null;
	}

	private JSONObject dynamicAddresses() throws JSONException {
		JSONObject address = new JSONObject().put("address", address()).put("domain", domain()).put("priority", 0);
		return new JSONObject().put("changeId", 1).put("serverAddresses", new JSONArray().put(address));
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] body = readAll(exchange.getRequestBody());
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		Map<String, String> form = new LinkedHashMap<String, String>();
		if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
			form = parseQuery(new String(body, StandardCharsets.UTF_8));
		} else if (contentType != null && contentType.startsWith("multipart/form-data")) {
			form = parseMultipart(contentType, body);
		}
		String path = exchange.getRequestURI().getPath();
		Request request = new Request(exchange.getRequestMethod(), path, parseQuery(exchange.getRequestURI().getRawQuery()),
				form, exchange.getRequestHeaders().getFirst("Cookie"), contentType, body);
		requests.add(request);
		try {
			answer(exchange, request);
		} catch (JSONException e) {
			send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private void answer(HttpExchange exchange, Request r) throws IOException, JSONException {
		String p = r.path;
		if (!p.startsWith("/game/")) {
			send(exchange, 404, "text/plain", new byte[0]);
		} else if (p.startsWith("/game/files/")) {
			byte[] file = files.get(p.substring("/game/files/".length()));
			send(exchange, file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : file);
		} else if (p.equals("/game/client/wx/v1.0/version")) {
			json(exchange, 200, broken ? new JSONObject() : version(r));
		} else if (p.endsWith("/user/login") || p.endsWith("/weibo/login") || p.endsWith("/weixin/login")) {
			login(exchange, r);
		} else if (p.equals("/game/client/v1.0/user/apps") || p.equals("/game/v1.0/apps")) {
			JSONArray apps = new JSONArray(r.text());
			json(exchange, 200, ok().put("count", apps.length()));
		} else if (p.endsWith("/user/start") || p.endsWith("/user/stop")) {
			json(exchange, 200, ok().put("appId", r.form.get("appId")));
		} else if (p.endsWith("/user/play")) {
			json(exchange, 200, ok().put("request", new JSONObject(r.text())));
		} else if (p.endsWith("/user/nickname")) {
			json(exchange, 200, ok().put("nickname", r.form.get("nickname")));
		} else if (p.endsWith("/user/head")) {
			json(exchange, 200, ok().put("parts", new JSONArray(r.form.keySet())));
		} else if (p.endsWith("/client/v1.0/ugcinfo")) {
			int appId = Integer.parseInt(r.query.get("appId"));
			json(exchange, 200, ok().put("appId", appId).put("ugcRule", 0)
					.put("ugcTags", ugcTags.getOrDefault(appId, new JSONArray())));
		} else if (p.endsWith("/client/v1.0/ugcx")) {
			ugcx(exchange, r);
		} else if (p.startsWith("/game/client/v1.0/user/")) {
			String token = p.substring("/game/client/v1.0/user/".length());
			String user = users.get(token);
			if (user == null) {
				json(exchange, 404, new JSONObject().put("code", 404));
			} else {
				json(exchange, 200, ok().put("userToken", token).put("nickname", user));
			}
		} else if (p.equals("/game/down")) {
			json(exchange, 200, ok().put("id", r.query.get("id")));
		} else {
			String html = "<html><head><title>" + p + "</title></head><body>" + p + "</body></html>";
			send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		}
	}

	private JSONObject ok() throws JSONException {
		return new JSONObject().put("code", 0);
	}

	private JSONObject version(Request r) throws JSONException {
		JSONObject result = ok().put("dynamicAddresses", dynamicAddresses());
		JSONObject config = new JSONObject().put("startMode", startMode).put("addShortcut", addShortcut);
		if (channel != null) {
			config.put("chn", channel);
		}
		result.put("configInfo", config);
		int clientCode = Integer.parseInt(r.query.get("versionCode"));
		if (newestVersionCode > clientCode) {
			result.put("upgradeInfo", new JSONObject().put("url", address() + "/files/wxgame_" + newestVersionCode + ".apk")
					.put("version", newestVersionName).put("versionCode", newestVersionCode)
					.put("desc", "新版本 " + newestVersionName).put("type", upgradeType));
		}
		return result;
	}

	/** Answers a login with a token made from what the client sent; a login without its key is refused. */
	private void login(HttpExchange exchange, Request r) throws IOException, JSONException {
		String key;
		if (r.path.endsWith("/weixin/login")) {
			key = r.form.get("code");
			if (r.form.get("wyOpenAppId") == null) {
				key = null;
			}
		} else if (r.path.endsWith("/weibo/login")) {
			key = r.form.get("uid");
		} else {
			key = new JSONObject(r.text()).optString("openid", null);
		}
		if (key == null || key.isEmpty()) {
			json(exchange, 403, new JSONObject().put("code", 403));
			return;
		}
		String token = "token-" + Integer.toHexString(key.hashCode());
		users.put(token, "user " + key);
		exchange.getResponseHeaders().add("Set-Cookie", "wy_user=" + token + "; Path=/");
		json(exchange, 200, ok().put("userToken", token));
	}

	/** A post needs text or an image; with share names it is answered with the share data. */
	private void ugcx(HttpExchange exchange, Request r) throws IOException, JSONException {
		String text = r.form.get("text");
		String parameter = r.form.get("parameter");
		if (parameter == null || r.form.get("ugcInfo") == null) {
			json(exchange, 400, new JSONObject().put("code", 400));
			return;
		}
		int images = r.form.size() - 3;
		if ((text == null || text.isEmpty()) && images == 0) {
			json(exchange, 200, new JSONObject().put("code", 1).put("msg", "empty"));
			return;
		}
		JSONObject param = new JSONObject(parameter);
		JSONObject result = ok().put("typeId", param.optInt("typeId")).put("images", images);
		JSONArray shares = param.optJSONArray("shareNames");
		if (shares != null && shares.length() > 0) {
			result.put("shareData", new JSONObject().put("snsNames", shares).put("text", text));
		}
		json(exchange, 200, result);
	}

	private void json(HttpExchange exchange, int status, JSONObject json) throws IOException {
		send(exchange, status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void send(HttpExchange exchange, int status, String type, byte[] content) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, content.length == 0 ? -1 : content.length);
		OutputStream out = exchange.getResponseBody();
		out.write(content);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static Map<String, String> parseQuery(String query) throws IOException {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (query == null) {
			return map;
		}
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return map;
	}

	/** Each part by its name; a file part's value is its file name and byte count. */
	private static Map<String, String> parseMultipart(String contentType, byte[] body) {
		Map<String, String> parts = new LinkedHashMap<String, String>();
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).trim();
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			if (headerEnd < 0) {
				continue;
			}
			String headers = part.substring(0, headerEnd);
			String content = part.substring(headerEnd + 4, part.length() - 2);
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			if (!name.find()) {
				continue;
			}
			String value = file.find() ? file.group(1) + ":" + content.length()
					: new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			parts.put(name.group(1), value);
		}
		return parts;
	}
}

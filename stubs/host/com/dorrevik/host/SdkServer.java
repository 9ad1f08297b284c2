/*
 * Answers the SDK's HTTP routes from accounts and messages held in memory. Every request goes
 * through the synchronized serve, which parses the query, answers /avatar without a sign, checks
 * the sign on everything else and then dispatches by path; the member routes also need mid and
 * that member's current token. Tests add accounts and messages directly and read startupTokens and
 * readIds to see what the app sent.
 */
package com.dorrevik.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * Stand-in for the SDK's own HTTP server (not part of this project): a small server on loopback
 * that keeps accounts, tokens and messages in memory, answers the routes UrlBuilder builds and
 * refuses a request whose sign (MD5 of the query before "&sign=" plus the app key) is wrong.
 * Success: {"code":0,...}; error: {"code":N,"message":"..."}.
 * Run: java com.dorrevik.host.SdkServer port appKey [username:password:nickName ...]
 */
public class SdkServer {
	/** The port in the app's dcn_server_url. */
	public static final int PORT = 18765;

	/** A member as the site's back office keeps it. */
	public static class Account {
		public long id;
		public String username, password, nickName, gender, avatarUrl, mobile, token;
		public int level;
		public long createdDate;
	}

	/** A message for one member. */
	public static class Message {
		public long id, seqId, memberId, sendTime;
		public String title, content, iconUrl;
		public boolean isRead;
	}

	/** Tokens the start-up report brought, in order. */
	public final List<String> startupTokens = new CopyOnWriteArrayList<String>();
	/** Ids of messages marked read. */
	public final Set<Long> readIds = ConcurrentHashMap.newKeySet();

	private final Map<Long, Account> accounts = new LinkedHashMap<Long, Account>();
	private final List<Message> messages = new ArrayList<Message>();
	private final String appKey;
	private final HttpServer http;
	private long nextAccountId = 10001;
	private long nextMessageId = 1;

	public SdkServer(int port, String appKey) throws IOException {
		this.appKey = appKey;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
	}

	public static void main(String[] args) throws IOException {
		SdkServer server = new SdkServer(Integer.parseInt(args[0]), args[1]);
		for (int i = 2; i < args.length; i++) {
			String[] a = args[i].split(":", 3);
			server.addAccount(a[0], a[1], a[2]);
		}
		server.start();
		System.out.println("SdkServer on http://localhost:" + args[0] + "/ with "
				+ (args.length - 2) + " account(s)");
	}

	public void start() {
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	public synchronized Account addAccount(String username, String password, String nickName) {
		Account a = new Account();
		a.id = nextAccountId++;
		a.username = username;
		a.password = password;
		a.nickName = nickName;
		a.gender = "保密";
		a.level = 1;
		a.createdDate = System.currentTimeMillis();
		a.avatarUrl = "http://localhost:" + http.getAddress().getPort() + "/avatar?mid=" + a.id;
		accounts.put(a.id, a);
		return a;
	}

	public synchronized Message addMessage(long memberId, String title, String content) {
		Message m = new Message();
		m.id = nextMessageId++;
		m.seqId = m.id;
		m.memberId = memberId;
		m.title = title;
		m.content = content;
		m.sendTime = System.currentTimeMillis();
		messages.add(m);
		return m;
	}

	private synchronized void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String raw = ex.getRequestURI().getRawQuery();
		Map<String, String> q = params(raw);
		if (path.equals("/avatar")) {
			Account a = accounts.get(Long.valueOf(q.get("mid")));
			if (a == null) {
				send(ex, 404, "text/plain", "no such member".getBytes("UTF-8"));
			} else {
				send(ex, 200, "image/png", avatar(a.id));
			}
			return;
		}
		int signAt = raw == null ? -1 : raw.lastIndexOf("&sign=");
		if (signAt < 0 || !md5(raw.substring(0, signAt) + appKey).equals(raw.substring(signAt + 6))) {
			sendJson(ex, error(401, "签名错误"));
			return;
		}
		Map<String, Object> out;
		switch (path) {
		case "/startup":
			startupTokens.add(q.get("token"));
			out = ok();
			break;
		case "/login":
			Account a = null;
			for (Account each : accounts.values()) {
				if (each.username.equals(q.get("username"))) {
					a = each;
				}
			}
			if (a == null || !a.password.equals(q.get("password"))) {
				out = error(102, "用户名或密码错误");
			} else {
				a.token = UUID.randomUUID().toString().replace("-", "");
				out = user(a);
			}
			break;
		case "/guest":
			out = error(103, "游客登录未开放");
			break;
		case "/forum":
			send(ex, 200, "text/html; charset=utf-8", ("<html><body><h1>论坛</h1>"
					+ "<p>欢迎来到玩家论坛。</p></body></html>").getBytes("UTF-8"));
			return;
		case "/user/info":
		case "/user/logout":
		case "/user/mobile":
		case "/messages":
		case "/messages/read":
			Account member = accounts.get(Long.valueOf(q.get("mid")));
			if (member == null || member.token == null || !member.token.equals(q.get("token"))) {
				out = error(101, "token无效");
			} else {
				out = memberRoute(path, member, q);
			}
			break;
		default:
			send(ex, 404, "text/plain", "no such route".getBytes("UTF-8"));
			return;
		}
		sendJson(ex, out);
	}

	private Map<String, Object> memberRoute(String path, Account member, Map<String, String> q) {
		if (path.equals("/user/logout")) {
			member.token = null;
			return ok();
		}
		if (path.equals("/user/mobile")) {
			member.mobile = q.get("mobile");
			return user(member);
		}
		if (path.equals("/messages/read")) {
			for (String id : q.get("ids").split(",")) {
				for (Message m : messages) {
					if (!id.isEmpty() && m.id == Long.parseLong(id) && m.memberId == member.id) {
						m.isRead = true;
						readIds.add(m.id);
					}
				}
			}
			return ok();
		}
		if (path.equals("/messages")) {
			// the member's unread messages, oldest first, page from 1
			int size = Integer.parseInt(q.get("pagesize"));
			int skip = (Integer.parseInt(q.get("page")) - 1) * size;
			List<Object> page = new ArrayList<Object>();
			for (Message m : messages) {
				if (m.memberId == member.id && !m.isRead && skip-- <= 0 && page.size() < size) {
					Map<String, Object> o = new LinkedHashMap<String, Object>();
					o.put("id", m.id);
					o.put("seqId", m.seqId);
					o.put("userId", m.memberId + "");
					o.put("title", m.title);
					o.put("content", m.content);
					o.put("iconUrl", m.iconUrl);
					o.put("sendTime", m.sendTime);
					o.put("isRead", m.isRead);
					page.add(o);
				}
			}
			Map<String, Object> out = ok();
			out.put("messages", page);
			return out;
		}
		return user(member);
	}

	private static Map<String, Object> user(Account a) {
		Map<String, Object> o = ok();
		o.put("id", a.id);
		o.put("username", a.username);
		o.put("nickName", a.nickName);
		o.put("gender", a.gender);
		o.put("level", a.level);
		o.put("avatarUrl", a.avatarUrl);
		o.put("createdDate", a.createdDate);
		o.put("token", a.token);
		o.put("isFullAccount", true);
		o.put("mobile", a.mobile);
		o.put("isBindMobile", a.mobile != null);
		return o;
	}

	private static Map<String, Object> ok() {
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		o.put("code", 0);
		return o;
	}

	private static Map<String, Object> error(int code, String message) {
		Map<String, Object> o = ok();
		o.put("code", code);
		o.put("message", message);
		return o;
	}

	private static String json(Object v) {
		if (v instanceof String) {
			StringBuilder s = new StringBuilder("\"");
			for (char c : ((String) v).toCharArray()) {
				s.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : c + "");
			}
			return s.append('"').toString();
		}
		if (v instanceof Map) {
			StringBuilder s = new StringBuilder();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				s.append(s.length() == 0 ? "" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
			}
			return "{" + s + "}";
		}
		if (v instanceof List) {
			StringBuilder s = new StringBuilder();
			for (Object each : (List<?>) v) {
				s.append(s.length() == 0 ? "" : ",").append(json(each));
			}
			return "[" + s + "]";
		}
		return String.valueOf(v);
	}

	private static Map<String, String> params(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return q;
	}

	/** A 64 px solid square, its colour picked by the member id. */
	private static byte[] avatar(long id) throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((id % 12) / 12f, 0.5f, 0.85f);
		for (int y = 0; y < 64; y++) {
			for (int x = 0; x < 64; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static String md5(String text) throws IOException {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	private static void sendJson(HttpExchange ex, Map<String, Object> out) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", json(out).getBytes("UTF-8"));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}
}

// Stand-in server for tests and the start command; NOT the real service. This part keeps accounts:
// the RSA key, login, register, tickets, Weibo/QQ/WeChat sign-in, favourites, play history, comments, VIP gate.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

import static stubserver.StubServer.IMG;
import static stubserver.StubServer.esc;
import static stubserver.StubServer.map;

final class Users {

	static final class User {
		String uid;
		String username;
		String password;
		String nickname;
		int accountType;
		boolean vip;
		final Set<Integer> bought = new HashSet<Integer>();
		/** videoId to time added, oldest first. */
		final Map<Integer, Long> favorites = new LinkedHashMap<Integer, Long>();
		/** videoId to {seconds watched, ended 0/1, time}, oldest first. */
		final Map<Integer, long[]> history = new LinkedHashMap<Integer, long[]>();
	}

	static final class Comment {
		int id;
		int videoId;
		int up;
		int reply;
		String uid;
		String text;
		String date;
	}

	static final Map<String, User> BY_NAME = new ConcurrentHashMap<String, User>();
	private static final Map<String, User> BY_UID = new ConcurrentHashMap<String, User>();
	private static final Map<String, User> TICKETS = new ConcurrentHashMap<String, User>();
	/** WeChat QR token to the confirming user (null while waiting). */
	private static final Map<String, String> QR = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	private static final List<Comment> COMMENTS = new ArrayList<Comment>();
	private static final SecureRandom RANDOM = new SecureRandom();
	private static KeyPair keys;
	private static String certificate;
	private static int nextUid = 20001;

	private Users() {
	}

	static void load() {
		COMMENTS.clear();
		for (Object o : (JSONArray) StubServer.data("users.json")) {
			JSONObject j = (JSONObject) o;
			add(j.getString("uid"), j.getString("username"), j.getString("password"), j.getString("nickname"),
					j.getIntValue("account_type")).vip = j.getBooleanValue("vip");
		}
		JSONArray cs = (JSONArray) StubServer.data("comments.json");
		for (Object o : cs) {
			JSONObject j = (JSONObject) o;
			Comment c = new Comment();
			c.id = COMMENTS.size() + 1;
			c.videoId = j.getIntValue("videoId");
			c.uid = j.getString("uid");
			c.text = j.getString("comment");
			c.date = j.getString("date");
			c.up = j.getIntValue("up");
			c.reply = j.getIntValue("reply");
			COMMENTS.add(c);
		}
		try {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA", "SunRsaSign"); // it draws from the seeded source
			// the same key on every start: the app keeps the key it fetched once
			SecureRandom seed = SecureRandom.getInstance("SHA1PRNG");
			seed.setSeed("stand-in server key".getBytes(StandardCharsets.UTF_8));
			g.initialize(1024, seed);
			keys = g.generateKeyPair();
			certificate = pem(selfSigned());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static synchronized User add(String uid, String username, String password, String nickname, int type) {
		User u = new User();
		u.uid = uid == null ? String.valueOf(nextUid++) : uid;
		u.username = username;
		u.password = password;
		u.nickname = nickname;
		u.accountType = type;
		BY_NAME.put(username, u);
		BY_UID.put(u.uid, u);
		return u;
	}

	static User user(StubServer.Req r) {
		String t = r.p("ticket");
		return t.isEmpty() ? null : TICKETS.get(t);
	}

	/** 200 when the request's user may play the series; else 10007 (log in), 10021 (VIP) or 10022 (buy it). */
	static int gate(StubServer.Req r, Catalog.Series s) {
		int pay = s.j.getIntValue("pay");
		User u = user(r);
		if (pay == 0) {
			return 200;
		}
		if (u == null) {
			return 10007;
		}
		if (pay == 2 && !u.vip) {
			return 10021;
		}
		if (pay == 3 && !u.bought.contains(s.id)) {
			return 10022;
		}
		return 200;
	}

	static String gateMessage(int code) {
		return code == 10007 ? "请登录后观看" : code == 10021 ? "会员专享，开通会员后观看" : "付费影片，购买后观看";
	}

	static boolean isFavorite(StubServer.Req r, int videoId) {
		User u = user(r);
		return u != null && u.favorites.containsKey(videoId);
	}

	static boolean handle(StubServer.Req r) throws IOException {
		String p = r.path;
		if (p.equals("/pad/getRsaKey")) {
			return r.text("text/plain; charset=utf-8", certificate);
		}
		if (p.equals("/pad/playerror")) {
			return vipPage(r);
		}
		if (p.equals("/user/weiboLogin") || p.equals("/user/qqLogin")) {
			return thirdParty(r, p.equals("/user/weiboLogin") ? 2 : 3);
		}
		if (p.equals("/user/loginDone")) {
			return r.html("登录成功", "<p>正在返回应用…</p>");
		}
		if (p.equals("/user/findPassword")) {
			return findPassword(r);
		}
		if (p.equals("/user/login") || p.equals("/user/reg")) {
			return p.equals("/user/login") ? login(r) : register(r);
		}
		if (p.equals("/user/qrcodeCreate")) {
			String token = token();
			QR.put(token, null);
			return r.ok(map("image", IMG + "/img/qr" + token + ".png", "token", token));
		}
		if (p.equals("/user/poll")) {
			return poll(r);
		}
		if (p.equals("/user/qrcodeConfirm")) {
			return confirmQr(r);
		}
		if (p.equals("/comment/read")) {
			return comments(r);
		}
		if (p.equals("/comment/up")) {
			Comment c = comment(r.i("commentId", -1));
			if (c == null) {
				return r.err(10001, "评论不存在");
			}
			synchronized (COMMENTS) {
				c.up++;
			}
			return r.ok(null);
		}
		if (!p.startsWith("/user/") && !p.equals("/comment/write")) {
			return false;
		}
		User u = user(r);
		if (p.equals("/user/logout")) {
			TICKETS.remove(r.p("ticket"));
			return r.ok(null);
		}
		if (u == null) {
			return isUserPath(p) ? r.err(10007, "请先登录") : false;
		}
		synchronized (u) {
			return mine(r, u, p);
		}
	}

	private static boolean isUserPath(String p) {
		return p.matches("/user/(getUserInfo|modifynickname|favorites|addFavorite|removeFavorite|playHistory|removePlayHistory|heartbeat)")
				|| p.equals("/comment/write");
	}

	/** Paths that need a logged-in user. */
	private static boolean mine(StubServer.Req r, User u, String p) throws IOException {
		switch (p) {
		case "/user/getUserInfo":
			return r.ok(info(u, r.p("ticket")));
		case "/user/modifynickname":
			if (r.p("nickname").isEmpty()) {
				return r.err(10001, "昵称不能为空");
			}
			u.nickname = r.p("nickname");
			return r.ok(u.nickname);
		case "/user/favorites":
			List<Object> favs = new ArrayList<Object>();
			List<Map.Entry<Integer, Long>> all = new ArrayList<Map.Entry<Integer, Long>>(u.favorites.entrySet());
			Collections.reverse(all);
			for (Map.Entry<Integer, Long> f : all) {
				Catalog.Ep e = Catalog.EPS.get(f.getKey());
				favs.add(map("image", e.image(), "favoriteTime", ago(f.getValue()), "name", e.name, "videoId", e.id));
			}
			return r.ok(favs);
		case "/user/addFavorite":
			Catalog.Ep e = Catalog.ep(r.p("videoId"));
			if (e == null) {
				return r.err(10010, "视频不存在");
			}
			u.favorites.remove(e.id);
			u.favorites.put(e.id, System.currentTimeMillis());
			return r.ok(null);
		case "/user/removeFavorite":
		case "/user/removePlayHistory":
			for (String id : r.p("videoId").split(",")) {
				Catalog.Ep x = Catalog.ep(id);
				if (x != null) {
					(p.endsWith("Favorite") ? u.favorites : u.history).remove(x.id);
				}
			}
			return r.ok(null);
		case "/user/heartbeat":
			Catalog.Ep h = Catalog.ep(r.p("videoId"));
			if (h == null) {
				return r.err(10010, "视频不存在");
			}
			u.history.remove(h.id);
			u.history.put(h.id, new long[] {r.i("playTime", 0), r.i("isEnd", 0), System.currentTimeMillis()});
			return r.ok(null);
		case "/user/playHistory":
			return history(r, u);
		case "/comment/write":
			return write(r, u);
		default:
			return false;
		}
	}

	private static String ago(long t) {
		long s = (System.currentTimeMillis() - t) / 1000;
		return s <= 60 ? "1分钟前" : s <= 3600 ? s / 60 + "分钟前" : s <= 86400 ? s / 3600 + "小时前"
				: new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(t));
	}

	private static boolean history(StubServer.Req r, User u) throws IOException {
		List<Object> groups = new ArrayList<Object>();
		if (u.history.isEmpty()) {
			return r.ok(groups);
		}
		String[] names = {"今天", "一周内", "更早"};
		List<List<Object>> lists = new ArrayList<List<Object>>();
		for (int g = 0; g < 3; g++) {
			lists.add(new ArrayList<Object>());
			groups.add(map("type", g, "typeName", names[g], "videos", lists.get(g)));
		}
		List<Map.Entry<Integer, long[]>> all = new ArrayList<Map.Entry<Integer, long[]>>(u.history.entrySet());
		Collections.reverse(all);
		java.time.LocalDate today = java.time.LocalDate.now();
		for (Map.Entry<Integer, long[]> h : all) {
			Catalog.Ep e = Catalog.EPS.get(h.getKey());
			long[] v = h.getValue();
			String time = v[1] == 1 ? "已看完" : v[0] < 60 ? "观看不足1分钟" : "观看至" + v[0] / 60 + "分钟";
			java.time.LocalDate day = java.time.Instant.ofEpochMilli(v[2]).atZone(java.time.ZoneId.systemDefault()).toLocalDate();
			long days = java.time.temporal.ChronoUnit.DAYS.between(day, today);
			List<Object> list = lists.get(days == 0 ? 0 : days <= 7 ? 1 : 2);
			if (list.size() < 20) {
				list.add(map("title", e.name, "time", time, "videoId", e.id));
			}
		}
		return r.ok(groups);
	}

	private static Map<String, Object> info(User u, String ticket) {
		return map("ticket", ticket, "uid", u.uid, "avatar", IMG + "/img/u" + u.uid + ".png", "nickname", u.nickname,
				"username", u.username, "password", "", "account_type", u.accountType);
	}

	private static String token() {
		byte[] b = new byte[12];
		RANDOM.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			s.append(String.format("%02x", x));
		}
		return s.toString();
	}

	private static String issue(User u) {
		String t = token();
		TICKETS.put(t, u);
		return t;
	}

	/** Base64 text of the RSA/ECB/PKCS1Padding blocks the app made with the certificate's key, back to text. */
	private static String decrypt(String base64) {
		try {
			byte[] all = Base64.getMimeDecoder().decode(base64.replace('-', '+').replace('_', '/'));
			Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			c.init(Cipher.DECRYPT_MODE, keys.getPrivate());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int i = 0; i < all.length; i += 128) {
				out.write(c.doFinal(all, i, Math.min(128, all.length - i)));
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private static boolean login(StubServer.Req r) throws IOException {
		String password = decrypt(r.p("password"));
		if (r.p("username").isEmpty() || password == null) {
			return r.err(10001, "用户名或密码格式错误");
		}
		User u = BY_NAME.get(r.p("username"));
		if (u == null || !password.equals(u.password)) {
			return r.err(10002, "用户名或密码错误");
		}
		return r.ok(info(u, issue(u)));
	}

	private static boolean register(StubServer.Req r) throws IOException {
		String name = r.p("username");
		String password = decrypt(r.p("password"));
		String confirm = decrypt(r.p("passwordConfirm"));
		if (name.isEmpty() || password == null || password.isEmpty() || r.p("nickname").isEmpty()) {
			return r.err(10001, "请填写完整的注册信息");
		}
		if (!password.equals(confirm)) {
			return r.err(10005, "两次输入的密码不一致");
		}
		synchronized (Users.class) {
			if (BY_NAME.containsKey(name)) {
				return r.err(10004, "该邮箱已被注册");
			}
			User u = add(null, name, password, r.p("nickname"), 1);
			return r.ok(info(u, issue(u)));
		}
	}

	private static boolean poll(StubServer.Req r) throws IOException {
		String token = r.p("token");
		if (!QR.containsKey(token)) {
			return r.err(10009, "二维码已失效");
		}
		String uid = QR.get(token);
		if (uid == null) {
			return r.err(10008, "等待扫码确认");
		}
		QR.remove(token);
		User u = BY_UID.get(uid);
		return r.ok(info(u, issue(u)));
	}

	/** What the phone does after scanning: confirms the token (or the newest waiting one) for a WeChat user. */
	private static boolean confirmQr(StubServer.Req r) throws IOException {
		String token = r.p("token");
		synchronized (QR) {
			if (token.isEmpty()) {
				for (Map.Entry<String, String> q : QR.entrySet()) {
					if (q.getValue() == null) {
						token = q.getKey();
					}
				}
			}
			if (!QR.containsKey(token)) {
				return r.err(10009, "二维码已失效");
			}
			String nick = r.p("nickname").isEmpty() ? "阿信" : r.p("nickname");
			User u = BY_NAME.get("weixin:" + nick);
			if (u == null) {
				u = add(null, "weixin:" + nick, "", nick, 4);
			}
			QR.put(token, u.uid);
			return r.ok(map("token", token, "uid", u.uid));
		}
	}

	/** The Weibo/QQ sign-in page: a form; a right answer redirects to loginDone?type=..&ticket=.. as the app expects. */
	private static boolean thirdParty(StubServer.Req r, int type) throws IOException {
		String site = type == 2 ? "新浪微博" : "腾讯QQ";
		String prefix = type == 2 ? "weibo:" : "qq:";
		String error = "";
		if ("POST".equals(r.method)) {
			String name = r.p("account");
			String password = r.p("pass");
			if (!name.isEmpty() && !password.isEmpty()) {
				User u;
				synchronized (Users.class) {
					u = BY_NAME.get(prefix + name);
					if (u == null) {
						u = add(null, prefix + name, password, name, type);
					}
				}
				if (password.equals(u.password)) {
					return r.redirect("http://" + r.host + "/user/loginDone?type=" + type + "&ticket=" + issue(u));
				}
			}
			error = "<p style=\"color:red\">帐号或密码错误</p>";
		}
		return r.html(site + "帐号登录", error + "<form method=\"post\" action=\"" + r.path + "\">"
				+ "<p>帐号 <input name=\"account\"></p><p>密码 <input name=\"pass\" type=\"password\"></p>"
				+ "<p><button type=\"submit\">授权并登录</button></p></form>");
	}

	private static boolean findPassword(StubServer.Req r) throws IOException {
		if ("POST".equals(r.method)) {
			User u = BY_NAME.get(r.p("username"));
			return r.html("找回密码", u == null || u.accountType != 1 ? "<p>该帐号不存在</p>"
					: "<p>重置密码的邮件已发送到 " + esc(u.username) + "</p>");
		}
		return r.html("找回密码", "<form method=\"post\" action=\"/user/findPassword\"><p>邮箱 <input name=\"username\"></p>"
				+ "<p><button type=\"submit\">发送重置邮件</button></p></form>");
	}

	/** The page the player opens on 10021/10022; it sends a user whom the gate lets through back to the player. */
	private static boolean vipPage(StubServer.Req r) throws IOException {
		User u = user(r);
		Catalog.Ep e = Catalog.ep(r.p("videoId"));
		if (e == null) {
			return r.html("视频不存在", "<p><a href=\"javascript:client.finish()\">返回</a></p>");
		}
		if (u == null) {
			return r.html("请先登录", "<p>登录后才能开通会员或购买影片。</p><p><a href=\"javascript:client.finish()\">返回</a></p>");
		}
		int code = gate(r, e.s);
		if (code == 200) {
			return r.redirect("imgotvhd://player?videoId=" + e.id);
		}
		return r.html(gateMessage(code), "<p>" + esc(e.name) + "</p><p><a href=\"javascript:client.finish()\">返回</a></p>");
	}

	private static Comment comment(int id) {
		synchronized (COMMENTS) {
			return id >= 1 && id <= COMMENTS.size() ? COMMENTS.get(id - 1) : null;
		}
	}

	private static Map<String, Object> commentMap(Comment c, boolean withOrigin) {
		User by = BY_UID.get(c.uid);
		Comment origin = withOrigin ? comment(c.reply) : null;
		Map<String, Object> m = map("commentAvatar", IMG + "/img/u" + c.uid + ".png", "commentBy", by == null ? "网友" : by.nickname,
				"comment", c.text, "date", c.date, "up", c.up, "videoId", c.videoId, "commentId", c.id);
		if (withOrigin) {
			Catalog.Ep e = Catalog.EPS.get(c.videoId);
			m.put("originComment", origin == null ? null : commentMap(origin, false));
			m.put("videoName", e == null ? "" : e.name);
		}
		return m;
	}

	private static boolean comments(StubServer.Req r) throws IOException {
		List<Comment> mine = new ArrayList<Comment>();
		synchronized (COMMENTS) {
			for (Comment c : COMMENTS) {
				if (String.valueOf(c.videoId).equals(r.p("videoId"))) {
					mine.add(0, c);
				}
			}
		}
		List<Object> out = new ArrayList<Object>();
		for (Comment c : Catalog.page(mine, r.i("pageCount", 1), 10)) {
			out.add(commentMap(c, true));
		}
		return r.ok(out);
	}

	private static boolean write(StubServer.Req r, User u) throws IOException {
		Catalog.Ep e = Catalog.ep(r.p("videoId"));
		if (e == null || r.p("content").isEmpty()) {
			return r.err(10001, e == null ? "视频不存在" : "评论内容不能为空");
		}
		Comment c = new Comment();
		c.videoId = e.id;
		c.uid = u.uid;
		c.text = r.p("content");
		c.reply = comment(r.i("commentId", 0)) == null ? 0 : r.i("commentId", 0);
		c.date = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date());
		synchronized (COMMENTS) {
			c.id = COMMENTS.size() + 1;
			COMMENTS.add(c);
		}
		return r.ok(null);
	}

	// --- a self-signed X.509 certificate around the RSA public key, DER-encoded by hand ---

	private static byte[] der(int tag, byte[]... parts) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (byte[] p : parts) {
			body.write(p, 0, p.length);
		}
		int n = body.size();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(tag);
		if (n < 128) {
			out.write(n);
		} else if (n < 256) {
			out.write(0x81);
			out.write(n);
		} else {
			out.write(0x82);
			out.write(n >> 8);
			out.write(n & 0xff);
		}
		out.write(body.toByteArray(), 0, n);
		return out.toByteArray();
	}

	private static byte[] selfSigned() throws Exception {
		byte[] sha256WithRsa = der(0x30, new byte[] {0x06, 0x09, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x01, 0x0b},
				new byte[] {0x05, 0x00});
		byte[] name = der(0x30, der(0x31, der(0x30, new byte[] {0x06, 0x03, 0x55, 0x04, 0x03},
				der(0x0c, "stand-in server".getBytes(StandardCharsets.UTF_8)))));
		byte[] validity = der(0x30, der(0x17, "140101000000Z".getBytes(StandardCharsets.US_ASCII)),
				der(0x17, "491231235959Z".getBytes(StandardCharsets.US_ASCII)));
		byte[] serial = MessageDigest.getInstance("SHA-256").digest(keys.getPublic().getEncoded());
		serial[0] = (byte) (serial[0] & 0x3f | 0x40); // positive, and no leading zero byte that strict parsers refuse
		byte[] tbs = der(0x30, der(0x02, java.util.Arrays.copyOf(serial, 8)), sha256WithRsa, name, validity, name,
				keys.getPublic().getEncoded());
		Signature sig = Signature.getInstance("SHA256withRSA");
		sig.initSign(keys.getPrivate());
		sig.update(tbs);
		byte[] s = sig.sign();
		byte[] bits = new byte[s.length + 1];
		System.arraycopy(s, 0, bits, 1, s.length);
		return der(0x30, tbs, sha256WithRsa, der(0x03, bits));
	}

	/** PEM whose first 27 and last 25 characters are the BEGIN/END lines, as AppUtils strips them. */
	private static String pem(byte[] cert) {
		return "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(cert)
				+ "\n-----END CERTIFICATE-----";
	}
}

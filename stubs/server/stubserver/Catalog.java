// Stand-in server for tests and the start command; NOT the real service. This part holds the video
// catalogue: home, channels and filters, lists, video detail and sources, episodes, related, live, search.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.API;
import static stubserver.StubServer.CDN;
import static stubserver.StubServer.IMG;
import static stubserver.StubServer.MEDIA;
import static stubserver.StubServer.map;

final class Catalog {

	/** A series (a show, a TV series, a film...) and its episodes; each episode is one playable video. */
	static final class Series {
		JSONObject j;
		JSONObject ch;
		int id;
		int plays;
		List<Ep> eps = new ArrayList<Ep>();

		String s(String k) {
			String v = j.getString(k);
			return v == null ? "" : v;
		}

		boolean grid() {
			return ch.getIntValue("layout") == 1;
		}

		boolean poster() {
			return ch.getBooleanValue("poster");
		}

		int playCount() {
			return j.getIntValue("playCount") + plays;
		}

		/** The episode a card plays: the newest one of dated programmes, else the first. */
		Ep rep() {
			return grid() || ch.getIntValue("airing") == 0 ? eps.get(0) : eps.get(eps.size() - 1);
		}

		LocalDate date() {
			return eps.get(eps.size() - 1).date;
		}

		String image() {
			return IMG + "/img/" + (poster() ? "p" : "v") + id + ".png";
		}

		String update() {
			if (eps.size() == 1) {
				return s("tag");
			}
			return grid() ? "更新至" + eps.size() + "集" : date().format(MD) + "期";
		}
	}

	static final class Ep {
		Series s;
		int id;
		int index;
		String name;
		LocalDate date;
		int time;
		int playCount;
		int up;
		int down;

		String image() {
			return IMG + "/img/e" + id + ".png";
		}
	}

	static final DateTimeFormatter MD = DateTimeFormatter.ofPattern("MM-dd");
	private static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
	static final Map<String, JSONObject> CHANNELS = new LinkedHashMap<String, JSONObject>();
	static final Map<Integer, Series> SERIES = new LinkedHashMap<Integer, Series>();
	static final Map<Integer, Ep> EPS = new LinkedHashMap<Integer, Ep>();
	static final Map<String, Integer> HOT = new LinkedHashMap<String, Integer>();
	static final List<Map<String, Object>> FEEDBACK = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
	static JSONObject home;
	static JSONObject config;
	static JSONArray live;

	private Catalog() {
	}

	static void load() {
		CHANNELS.clear();
		SERIES.clear();
		EPS.clear();
		HOT.clear();
		for (Object o : (JSONArray) StubServer.data("channels.json")) {
			CHANNELS.put(((JSONObject) o).getString("type"), (JSONObject) o);
		}
		for (Object o : (JSONArray) StubServer.data("videos.json")) {
			Series s = new Series();
			s.j = (JSONObject) o;
			s.id = s.j.getIntValue("id");
			s.ch = CHANNELS.get(s.j.getString("type"));
			int n = s.j.getIntValue("episodes");
			int airing = s.ch.getIntValue("airing");
			LocalDate last = LocalDate.parse(s.s("date"));
			for (int i = 1; i <= n; i++) {
				Ep e = new Ep();
				e.s = s;
				e.id = s.id * 100 + i;
				e.index = i;
				e.date = last.minusDays((long) (n - i) * airing);
				e.name = n == 1 ? s.s("name") : s.grid() ? s.s("name") + " 第" + i + "集"
						: s.s("name") + " " + e.date.format(DateTimeFormatter.ofPattern("M月d日"));
				e.time = s.j.getIntValue("minutes") * 60 + (i * 37) % 120;
				e.playCount = s.j.getIntValue("playCount") / n + (n - i) * 1000;
				e.up = e.playCount / 1000 + 7;
				e.down = e.playCount / 20000 + 1;
				s.eps.add(e);
				EPS.put(e.id, e);
			}
			SERIES.put(s.id, s);
		}
		home = (JSONObject) StubServer.data("home.json");
		config = (JSONObject) StubServer.data("config.json");
		live = (JSONArray) StubServer.data("live.json");
		JSONObject hot = (JSONObject) StubServer.data("hotwords.json");
		for (String k : hot.keySet()) {
			HOT.put(k, hot.getIntValue(k));
		}
	}

	static boolean handle(StubServer.Req r) throws IOException {
		switch (r.path) {
		case "/pad/recommend":
			return recommend(r);
		case "/pad/getCategorys":
			return categories(r);
		case "/pad/getDownloadUrl":
			return r.ok(map("url", config.getString("appDownloadUrl")));
		case "/pad/p2pSwitch":
			return r.ok(map("p2pDetails", config.get("p2p")));
		case "/pad/feedback":
			if (r.p("content").isEmpty()) {
				return r.err(10001, "请填写反馈内容");
			}
			FEEDBACK.add(map("content", r.p("content"), "contact", r.p("contact"), "device", r.p("device"), "osType", r.p("osType")));
			return r.ok(null);
		case "/list":
			return list(r);
		case "/video/getById":
		case "/video/getSource":
			return detail(r, r.path.endsWith("getSource"));
		case "/video/getList":
			return episodes(r);
		case "/video/relatedVideos":
			return related(r);
		case "/video/getTopTen":
			return r.ok(topTen());
		case "/video/getLiveChannel":
			return liveChannels(r);
		case "/video/getSupport":
			return support(r, null);
		case "/video/support":
			return support(r, r.p("op"));
		case "/search/hotWords":
			return hotWords(r);
		case "/search/autocomplete":
			return autocomplete(r);
		case "/search/getResult":
			return search(r);
		default:
			if (r.path.startsWith("/v/") && r.path.endsWith(".html")) {
				return webPage(r);
			}
			return false;
		}
	}

	static Ep ep(String id) {
		try {
			return EPS.get(Integer.valueOf(id.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	static <T> List<T> page(List<T> all, int page, int size) {
		int from = Math.max(0, (page - 1) * size);
		return from >= all.size() ? new ArrayList<T>() : new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
	}

	private static List<Series> hottest(String type) {
		List<Series> out = new ArrayList<Series>();
		for (Series s : SERIES.values()) {
			if (type == null || s.s("type").equals(type)) {
				out.add(s);
			}
		}
		out.sort(Comparator.comparingInt(Series::playCount).reversed());
		return out;
	}

	private static boolean recommend(StubServer.Req r) throws IOException {
		List<Object> flash = new ArrayList<Object>();
		for (Object id : home.getJSONArray("flash")) {
			Series s = SERIES.get(((Number) id).intValue());
			flash.add(map("image", IMG + "/img/b" + s.id + ".png", "name", s.s("name"), "desc", s.s("desc"), "categoryId", s.s("type"),
					"localPlayTime", "", "updateInfo", s.update(), "videoId", s.rep().id, "tvPlayTime", ""));
		}
		List<Object> rows = new ArrayList<Object>();
		for (Object o : home.getJSONArray("rows")) {
			JSONObject row = (JSONObject) o;
			List<Object> items = new ArrayList<Object>();
			if (row.getIntValue("layoutType") == 2) {
				List<Ep> latest = new ArrayList<Ep>();
				for (Series s : hottest(row.getString("type"))) {
					latest.addAll(s.eps);
				}
				latest.sort(Comparator.comparing((Ep e) -> e.date).reversed());
				for (Ep e : page(latest, 1, 8)) {
					items.add(map("image", e.image(), "name", e.name, "desc", e.s.s("name"), "categoryId", e.s.s("type"),
							"exclusive", e.s.s("exclusive"), "index", items.size(), "videoId", e.id, "monthDay", e.date.format(MD),
							"tag", e.s.s("tag"), "weekDay", WEEK[e.date.getDayOfWeek().getValue() - 1]));
				}
			} else {
				List<Series> list = new ArrayList<Series>();
				if (row.containsKey("ids")) {
					for (Object id : row.getJSONArray("ids")) {
						list.add(SERIES.get(((Number) id).intValue()));
					}
				} else {
					list = hottest(row.getString("type"));
				}
				for (Series s : page(list, 1, 10)) {
					items.add(map("image", s.image(), "name", s.s("name"), "desc", s.s("desc"), "categoryId", s.s("type"),
							"exclusive", s.s("exclusive"), "index", items.size(), "videoId", s.rep().id, "monthDay", s.date().format(MD),
							"tag", s.update(), "weekDay", WEEK[s.date().getDayOfWeek().getValue() - 1]));
				}
			}
			rows.add(map("name", row.getString("name"), "displayName", row.getString("displayName"), "items", items,
					"layoutType", row.getIntValue("layoutType")));
		}
		return r.ok(map("flash", flash, "recommends", rows));
	}

	private static boolean categories(StubServer.Req r) throws IOException {
		List<Object> menus = new ArrayList<Object>();
		for (JSONObject ch : CHANNELS.values()) {
			JSONObject f = ch.getJSONObject("filters");
			if (f == null) {
				continue;
			}
			List<Object> sub = new ArrayList<Object>();
			for (String key : f.keySet()) {
				JSONArray names = f.getJSONArray(key);
				List<Object> items = new ArrayList<Object>();
				items.add(map("id", "-1", "name", "全部"));
				for (int i = 1; i < names.size(); i++) {
					items.add(map("id", String.valueOf(i), "name", names.getString(i)));
				}
				sub.add(map("filtertype", key, "filtername", names.getString(0), "filters", items));
			}
			menus.add(map("type", ch.getString("type"), "typeName", ch.getString("typeName"), "filterItems", sub));
		}
		return r.ok(menus);
	}

	private static boolean list(StubServer.Req r) throws IOException {
		JSONObject ch = CHANNELS.get(r.p("type"));
		if (ch == null || ch.getJSONObject("filters") == null) {
			return r.err(10001, "频道不存在");
		}
		JSONObject f = ch.getJSONObject("filters");
		List<Series> found = new ArrayList<Series>();
		for (Series s : SERIES.values()) {
			boolean match = s.s("type").equals(r.p("type"));
			for (String key : f.keySet()) {
				int sel = r.i(key, -1);
				JSONArray names = f.getJSONArray(key);
				if (match && sel > 0 && sel < names.size()) {
					match = names.getString(sel).equals(s.s(key));
				}
			}
			if (match) {
				found.add(s);
			}
		}
		Comparator<Series> order = r.i("order", 0) == 1 ? Comparator.comparingInt(Series::playCount)
				: Comparator.comparing(Series::date);
		found.sort(order.reversed().thenComparingInt(s -> s.id));
		List<Object> items = new ArrayList<Object>();
		// The app sends no page size; pages of 3 let the small data set page (4 series in the larger channels).
		for (Series s : page(found, r.i("pageCount", 1), r.i("pageSize", 3))) {
			items.add(map("image", s.image(), "name", s.s("name"), "playCount", s.playCount(), "tag", s.update(), "desc", s.s("desc"),
					"videoId", s.rep().id, "publishTime", s.date().toString()));
		}
		return r.ok(map("total", found.size(), "items", items));
	}

	private static List<Object> sources(Ep e, String kind) {
		String[] names = {"标清", "高清", "超清"};
		int n = "movie".equals(e.s.s("type")) || "tv".equals(e.s.s("type")) ? 3 : 2;
		List<Object> out = new ArrayList<Object>();
		for (int d = 0; d < n; d++) {
			out.add(map("definition", d, "name", names[d], "url", CDN + "/" + kind + "/" + e.id + "/" + d));
		}
		return out;
	}

	private static boolean detail(StubServer.Req r, boolean source) throws IOException {
		Ep e = ep(r.p("videoId"));
		if (e == null) {
			return r.err(10010, "视频不存在");
		}
		int gate = Users.gate(r, e.s);
		if (source && gate != 200) {
			return r.err(gate, Users.gateMessage(gate));
		}
		if (source) {
			e.playCount++;
			e.s.plays++;
		}
		Series s = e.s;
		Map<String, Object> d = map("pcUrl", API + "/v/" + e.id + ".html", "videoId", e.id, "director", s.s("director"),
				"player", s.s("player"), "typeName", s.ch.getString("typeName"), "image", e.image(), "desc", s.s("desc"),
				"typeId", s.grid() ? 1 : 0, "publishTime", e.date.toString(), "name", e.name, "playCount", e.playCount,
				"time", e.time, "isFull", s.j.getIntValue("clip") == 1 ? 0 : 1, "favorite", Users.isFavorite(r, e.id) ? 1 : 0);
		boolean open = gate == 200;
		return r.ok(map("reviewState", 0, "videoSources", open ? sources(e, "vod") : new ArrayList<Object>(), "years", s.s("year"),
				"downloadUrl", open ? sources(e, "dl") : new ArrayList<Object>(), "detail", d, "redirectUrl", "",
				"adParams", "type=" + s.s("type") + "&sid=" + s.id + "&vid=" + e.id));
	}

	private static Map<String, Object> listItem(Ep e, boolean open) {
		return map("image", e.image(), "time", e.time, "name", e.name, "desc", e.s.s("desc"), "videoId", e.id, "videoIndex", e.index,
				"downloadUrl", open ? CDN + "/dl/" + e.id + "/1" : "");
	}

	private static boolean episodes(StubServer.Req r) throws IOException {
		Ep e = ep(r.p("videoId"));
		if (e == null) {
			return r.err(10010, "视频不存在");
		}
		boolean open = Users.gate(r, e.s) == 200;
		List<Object> out = new ArrayList<Object>();
		for (Ep x : page(e.s.eps, r.i("pageCount", 1), r.i("pageSize", 10))) {
			out.add(listItem(x, open));
		}
		return r.ok(out);
	}

	private static boolean related(StubServer.Req r) throws IOException {
		Ep e = ep(r.p("videoId"));
		if (e == null) {
			return r.err(10010, "视频不存在");
		}
		List<Series> all = hottest(null);
		List<Series> picked = new ArrayList<Series>();
		for (int pass = 0; pass < 3; pass++) {
			for (Series s : all) {
				boolean sameType = s.s("type").equals(e.s.s("type"));
				boolean sameKind = sameType && s.s("types").equals(e.s.s("types"));
				boolean take = pass == 0 ? sameKind : pass == 1 ? sameType : true;
				if (take && s != e.s && !picked.contains(s) && picked.size() < 8) {
					picked.add(s);
				}
			}
		}
		List<Object> out = new ArrayList<Object>();
		for (Series s : picked) {
			out.add(listItem(s.rep(), Users.gate(r, s) == 200));
		}
		return r.ok(out);
	}

	static List<Object> topTen() {
		List<Object> out = new ArrayList<Object>();
		for (Series s : page(hottest(null), 1, 10)) {
			out.add(map("image", s.image(), "name", s.s("name"), "playCount", s.playCount(), "publishTime", s.date().toString(),
					"videoId", s.rep().id));
		}
		return out;
	}

	private static boolean liveChannels(StubServer.Req r) throws IOException {
		List<Object> out = new ArrayList<Object>();
		for (Object o : live) {
			JSONObject c = (JSONObject) o;
			out.add(map("channelName", c.getString("channelName"), "channelSource", MEDIA + "/live/" + c.getString("id") + ".mp4"));
		}
		return r.ok(out);
	}

	private static boolean support(StubServer.Req r, String op) throws IOException {
		Ep e = ep(r.p("videoId"));
		if (e == null) {
			return r.err(10010, "视频不存在");
		}
		if (op == null) {
			int c = e.playCount;
			String count = c < 10000 ? String.valueOf(c) : c / 10000 + "." + c % 10000 / 100 + "万";
			return r.ok(map("down", e.down, "up", e.up, "playCount", count));
		}
		synchronized (e) {
			if ("1".equals(op)) {
				e.up++;
			} else if ("0".equals(op)) {
				e.down++;
			} else {
				return r.err(10001, "参数错误");
			}
		}
		return r.ok(new ArrayList<Object>());
	}

	private static Map<String, Object> suggestion(Series s, String name) {
		return map("videoId", s == null ? 0 : s.rep().id, "name", name, "playCount", s == null ? 0 : s.playCount(),
				"time", s == null ? 0 : s.rep().time, "image", s == null ? "" : s.image(), "type", 0,
				"videoType", s == null ? "" : s.ch.getString("typeName"));
	}

	private static boolean hotWords(StubServer.Req r) throws IOException {
		List<Map.Entry<String, Integer>> words;
		synchronized (HOT) {
			words = new ArrayList<Map.Entry<String, Integer>>(HOT.entrySet());
		}
		words.sort(Map.Entry.<String, Integer>comparingByValue().reversed());
		List<Object> out = new ArrayList<Object>();
		for (Map.Entry<String, Integer> w : page(words, 1, 10)) {
			List<Series> hits = matching(w.getKey());
			out.add(suggestion(hits.isEmpty() ? null : hits.get(0), w.getKey()));
		}
		return r.ok(out);
	}

	private static boolean contains(String text, String q) {
		return text.toLowerCase().contains(q.toLowerCase());
	}

	private static List<Series> matching(String q) {
		List<Series> out = new ArrayList<Series>();
		for (Series s : hottest(null)) {
			if (!q.isEmpty() && (contains(s.s("name"), q) || contains(s.s("player"), q))) {
				out.add(s);
			}
		}
		return out;
	}

	private static boolean autocomplete(StubServer.Req r) throws IOException {
		List<Object> out = new ArrayList<Object>();
		for (Series s : page(matching(r.p("name")), 1, 10)) {
			out.add(suggestion(s, s.s("name")));
		}
		return r.ok(out);
	}

	private static boolean search(StubServer.Req r) throws IOException {
		String q = r.p("name");
		int pageNo = r.i("pageCount", 1);
		List<Object> related = new ArrayList<Object>();
		if (pageNo == 1 && !q.isEmpty()) {
			synchronized (HOT) {
				HOT.put(q, (HOT.containsKey(q) ? HOT.get(q) : 0) + 1);
			}
			for (Series s : matching(q)) {
				List<Object> videos = new ArrayList<Object>();
				for (Ep e : s.eps) {
					videos.add(map("name", e.name, "videoId", e.id, "publishTime", Integer.parseInt(e.date.toString().replace("-", ""))));
				}
				related.add(map("descPrefix", s.s("player").isEmpty() ? "导演：" : "主演：",
						"name", s.s("name"), "videoId", s.rep().id,
						"descStr", s.s("player").isEmpty() ? s.s("director") : s.s("player"), "desc", s.s("desc"), "image", s.image(),
						"updateDesc", s.update(), "videos", videos, "playCount", s.playCount(), "videoType", s.ch.getString("typeName"),
						"orientation", s.poster() ? 1 : 0, "isMore", s.eps.size() > (s.grid() ? 11 : 5) ? 1 : 0, "layoutId", s.grid() ? 1 : 0));
			}
		}
		List<Ep> hits = new ArrayList<Ep>();
		for (Ep e : EPS.values()) {
			if (!q.isEmpty() && (contains(e.name, q) || contains(e.s.s("player"), q))) {
				hits.add(e);
			}
		}
		hits.sort(Comparator.comparingInt((Ep e) -> e.playCount).reversed().thenComparingInt(e -> e.id));
		List<Object> other = new ArrayList<Object>();
		for (Ep e : page(hits, pageNo, r.i("pageSize", 10))) {
			other.add(map("image", e.image(), "name", e.name, "playCount", e.playCount, "publishTime", e.date.toString(), "videoId", e.id));
		}
		return r.ok(map("isRelatedVideo", related.isEmpty() ? 0 : 1, "otherVideo", other, "relatedVideo", related));
	}

	private static boolean webPage(StubServer.Req r) throws IOException {
		Ep e = ep(r.path.substring(3, r.path.length() - 5));
		if (e == null) {
			return false;
		}
		return r.html(e.name, "<p>" + StubServer.esc(e.s.s("desc")) + "</p><img src=\"" + e.image() + "\"><p><a href=\"imgotvhd://player?videoId="
				+ e.id + "\">在应用中播放</a></p>");
	}
}

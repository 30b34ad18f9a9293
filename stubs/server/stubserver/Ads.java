// Stand-in server for tests and the start command; NOT the real service. This part is the ad server
// (ad-server.example): the boot ad JSON and its VAST, the video pre-roll VAST with a pause image, tracking.
// Pre-roll ads go to the video types they name (the type in the request's "num"): a type none names gets an
// empty VAST; a type listed under "outage" gets HTTP 503, as from an ad server that is down.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static stubserver.StubServer.ADS;
import static stubserver.StubServer.esc;
import static stubserver.StubServer.map;

final class Ads {

	private static JSONObject ads;
	private static int nextBoot;

	private Ads() {
	}

	static void load() {
		ads = (JSONObject) StubServer.data("ads.json");
	}

	static boolean handle(StubServer.Req r) throws IOException {
		if (r.path.equals("/json/app/boot")) {
			return boot(r);
		}
		if (r.path.startsWith("/vast/boot/")) {
			JSONObject ad = find(ads.getJSONArray("boot"), r.path.substring("/vast/boot/".length()));
			if (ad == null) {
				return vast(r, "");
			}
			return vast(r, inline(ad, 0, ad.getIntValue("seconds"), true,
					mediaFile("image/png", 480, 800, ADS + "/img/" + ad.getString("id") + "_480x800.png")));
		}
		if (r.path.equals("/video/player")) {
			String type = videoType(r.p("num"));
			if (ads.getJSONArray("outage").contains(type)) {
				r.send(503, "text/plain", new byte[0]);
				return true;
			}
			StringBuilder xml = new StringBuilder();
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Object o : ads.getJSONArray("preroll")) {
				if (((JSONObject) o).getJSONArray("types").contains(type)) {
					list.add((JSONObject) o);
				}
			}
			JSONObject pause = ads.getJSONObject("pause");
			for (int i = 0; i < list.size(); i++) {
				JSONObject ad = list.get(i);
				String media = mediaFile("video/mp4", 640, 360, ADS + "/media/" + ad.getString("id") + ".mp4");
				if (i == 0 && pause != null) {
					int w = pause.getIntValue("width");
					int h = pause.getIntValue("height");
					media += mediaFile("image/png", w, h, ADS + "/img/" + pause.getString("id") + "_" + w + "x" + h + ".png");
				}
				xml.append(inline(ad, i + 1, ad.getIntValue("seconds"), ad.getBooleanValue("click"), media));
			}
			return vast(r, xml.toString());
		}
		if (r.path.startsWith("/track/")) {
			return Media.gif(r);
		}
		if (r.path.startsWith("/landing/")) {
			return r.html("广告详情", "<p>" + esc(r.path.substring("/landing/".length())) + " 的活动页面</p>"
					+ "<p><a href=\"javascript:client.finish()\">返回</a></p>");
		}
		return false;
	}

	/** The "type" of the video's ad parameters ("type=show&sid=1&vid=107"). */
	private static String videoType(String num) {
		for (String pair : num.split("&")) {
			if (pair.startsWith("type=")) {
				return pair.substring(5);
			}
		}
		return "";
	}

	private static JSONObject find(JSONArray list, String id) {
		for (Object o : list) {
			if (((JSONObject) o).getString("id").equals(id)) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	/** Answers the boot ads of the data in turn: type "1" names the image, type "2" the VAST address to POST to. */
	private static boolean boot(StubServer.Req r) throws IOException {
		JSONArray list = ads.getJSONArray("boot");
		if (list.isEmpty()) {
			return r.json(map("code", 204, "msg", "no ad", "data", null));
		}
		JSONObject ad;
		synchronized (Ads.class) {
			ad = list.getJSONObject(nextBoot++ % list.size());
		}
		String id = ad.getString("id");
		List<Object> impressions = new ArrayList<Object>();
		impressions.add(ADS + "/track/impression?ad=" + id);
		Object data = "1".equals(ad.getString("type"))
				? map("type", "1", "url", ADS + "/img/" + id + "_480x800.png", "impressions", impressions)
				: map("type", "2", "url", ADS + "/vast/boot/" + id, "impressions", new ArrayList<Object>(),
						"body", map("type", "boot", "url", id, "impressions", new ArrayList<Object>()));
		return r.json(map("code", 200, "msg", "ok", "data", data));
	}

	private static String cdata(String url) {
		return "<![CDATA[" + url + "]]>";
	}

	private static String mediaFile(String type, int w, int h, String url) {
		return "<MediaFile delivery=\"progressive\" type=\"" + type + "\" width=\"" + w + "\" height=\"" + h + "\">" + cdata(url) + "</MediaFile>";
	}

	private static String inline(JSONObject ad, int sequence, int seconds, boolean clickable, String mediaFiles) {
		String id = ad.getString("id");
		String track = ADS + "/track/";
		StringBuilder x = new StringBuilder();
		x.append("<Ad id=\"").append(id).append('"').append(sequence > 0 ? " sequence=\"" + sequence + "\"" : "").append("><InLine>")
				.append("<AdSystem version=\"1.0\">stand-in ad server</AdSystem>")
				.append("<AdTitle>").append(esc(ad.getString("title"))).append("</AdTitle>")
				.append("<Error>").append(cdata(track + "error?ad=" + id + "&code=[ERRORCODE]")).append("</Error>")
				.append("<Impression id=\"1\">").append(cdata(track + "impression?ad=" + id)).append("</Impression>")
				.append("<Impression id=\"2\">").append(cdata(track + "impression?ad=" + id + "&party=3")).append("</Impression>")
				.append("<Creatives><Creative id=\"").append(id).append("-1\" sequence=\"1\"><Linear>")
				.append(String.format("<Duration>%02d:%02d:%02d</Duration>", seconds / 3600, seconds / 60 % 60, seconds % 60))
				.append("<TrackingEvents>");
		for (String ev : new String[] {"start", "firstQuartile", "midpoint", "thirdQuartile", "complete"}) {
			x.append("<Tracking event=\"").append(ev).append("\">").append(cdata(track + "event?ad=" + id + "&e=" + ev)).append("</Tracking>");
		}
		x.append("</TrackingEvents>");
		if (clickable) {
			x.append("<VideoClicks><ClickThrough>").append(cdata(ADS + "/landing/" + id)).append("</ClickThrough>")
					.append("<ClickTracking>").append(cdata(track + "click?ad=" + id)).append("</ClickTracking></VideoClicks>");
		}
		x.append("<MediaFiles>").append(mediaFiles).append("</MediaFiles></Linear></Creative></Creatives></InLine></Ad>");
		return x.toString();
	}

	private static boolean vast(StubServer.Req r, String adsXml) throws IOException {
		return r.text("text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<VAST version=\"2.0\">" + adsXml + "</VAST>\n");
	}
}

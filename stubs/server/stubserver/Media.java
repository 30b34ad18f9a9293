// Stand-in server for tests and the start command; NOT the real service. This part serves placeholder
// images, media files (with Range), the CDN answers, the app download, and records statistics and beacons.
package stubserver;


import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import static stubserver.StubServer.API;
import static stubserver.StubServer.MEDIA;
import static stubserver.StubServer.map;

final class Media {

	private static final Map<String, byte[]> PNG = new ConcurrentHashMap<String, byte[]>();
	/** A 1x1 transparent GIF, the usual answer of a beacon. */
	private static final byte[] GIF = {0x47, 0x49, 0x46, 0x38, 0x39, 0x61, 1, 0, 1, 0, (byte) 0x80, 0, 0, 0, 0, 0, (byte) 0xff,
			(byte) 0xff, (byte) 0xff, 0x21, (byte) 0xf9, 4, 1, 0, 0, 0, 0, 0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, 0x3b};

	private Media() {
	}

	static boolean handle(StubServer.Req r) throws IOException {
		String p = r.path;
		switch (r.host) {
		case "img.videoservice.example":
		case "www.umeng.com":
		case "ad-server.example":
			if (p.matches(".*\\.(png|jpg|gif)")) {
				return image(r, p.substring(p.lastIndexOf('/') + 1, p.lastIndexOf('.')));
			}
			return "ad-server.example".equals(r.host) && p.endsWith(".mp4") && r.file("video/mp4", p.hashCode(), size());
		case "media.videoservice.example":
			return p.matches("/(vod|live)/[\\w.-]+\\.mp4") && r.file("video/mp4", p.hashCode(), size());
		case "cdn.videoservice.example":
			return cdn(r);
		case "download.vendor.example":
			return p.matches("/app/android/[\\w.-]+\\.apk") && r.file("application/vnd.android.package-archive", p.hashCode(), size());
		case "stats.example":
			return p.equals("/data.cgi") && r.ok(null);
		case "recv-a.example":
		case "recv-b.example":
			return p.equals("/collect.gif") && gif(r);
		case "b.scorecardresearch.com":
		case "sb.scorecardresearch.com":
			return p.equals("/p2") && gif(r);
		case "geo.analytics.example":
			return p.equals("/v2/g.aspx") && geo(r);
		case "t.cn":
			Integer id = Catalog.config.getJSONObject("shortLinks").getInteger(p.substring(1));
			return id != null && r.redirect(API + "/v/" + id + ".html");
		default:
			return false;
		}
	}

	static boolean gif(StubServer.Req r) throws IOException {
		r.send(200, "image/gif", GIF);
		return true;
	}

	private static int size() {
		return Catalog.config.getIntValue("mediaBytes");
	}

	/** Holds a file answer to the rate the CDN serves at ("mediaBytesPerSecond"), so progress and a pause can be seen. */
	static void pace(int bytes) {
		int rate = Catalog.config.getIntValue("mediaBytesPerSecond");
		if (rate > 0) {
			try {
				Thread.sleep(bytes * 1000L / rate);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Byte i of the deterministic file numbered seed. */
	static byte byteAt(int seed, int i) {
		int h = i * 0x9E3779B1 + seed;
		h ^= h >>> 15;
		h *= 0x85EBCA6B;
		h ^= h >>> 13;
		return (byte) h;
	}

	/** "/vod/{videoId}/{definition}" answers the play address, "/dl/{videoId}/{definition}" the download address. */
	private static boolean cdn(StubServer.Req r) throws IOException {
		String[] part = r.path.split("/");
		if (part.length != 4 || !(part[1].equals("vod") || part[1].equals("dl"))) {
			return false;
		}
		Catalog.Ep e = Catalog.ep(part[2]);
		if (e == null || !part[3].matches("[0-2]")) {
			return r.json(map("status", "fail", "info", "video not found", "isothercdn", "0"));
		}
		return r.json(map("status", "ok", "info", MEDIA + "/vod/" + e.id + "_" + part[3] + ".mp4", "isothercdn", "0"));
	}

	private static boolean geo(StubServer.Req r) throws IOException {
		String geo = Catalog.config.getString("geo");
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < geo.length(); i++) {
			s.append(i == 0 ? "" : "-").append((int) geo.charAt(i));
		}
		return r.text("text/plain", s.toString());
	}

	/** A solid PNG, its colour from the image key; size by the key's prefix (p poster, b banner, qr code, u avatar) or its "_WxH" suffix. */
	private static boolean image(StubServer.Req r, String key) throws IOException {
		byte[] png = PNG.get(key);
		if (png == null) {
			int w = 176;
			int h = 99;
			java.util.regex.Matcher size = java.util.regex.Pattern.compile(".*_(\\d{1,4})x(\\d{1,4})").matcher(key);
			if (size.matches()) {
				w = Math.max(1, Math.min(1280, Integer.parseInt(size.group(1))));
				h = Math.max(1, Math.min(1280, Integer.parseInt(size.group(2))));
			} else if (key.matches("p\\d+")) {
				w = 176;
				h = 246;
			} else if (key.matches("b\\d+")) {
				w = 320;
				h = 135;
			} else if (key.startsWith("qr") || key.matches("u\\d+")) {
				w = 96;
				h = 96;
			}
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			int rgb = Color.HSBtoRGB((key.hashCode() & 0xffff) / 65536f, 0.55f, 0.85f);
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					img.setRGB(x, y, rgb);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			png = out.toByteArray();
			PNG.put(key, png);
		}
		r.send(200, "image/png", png);
		return true;
	}
}

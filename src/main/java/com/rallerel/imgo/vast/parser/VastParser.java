/*
 * Reads VAST XML with DOM on the calling thread and uses recursion for Wrappers. Each InLine ad
 * becomes an AdDetail appended to the single VastAd of this parse. Each Wrapper's tag URL is
 * fetched over HTTP, and the answer is parsed one level deeper with the wrapper passed down, so
 * its URLs join every ad found below it. Results come back as codes, while the ad, the Throwable,
 * the failing URL and the failing text stay in fields until the next parse resets them.
 */
package com.rallerel.imgo.vast.parser;

import com.rallerel.imgo.vast.model.AdCreative;
import com.rallerel.imgo.vast.model.AdDetail;
import com.rallerel.imgo.vast.model.MediaFile;
import com.rallerel.imgo.vast.model.VastAd;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads a VAST document into a VastAd: each InLine ad with its impression and error URLs, its
 * linear creatives (duration, media files, click-through and click tracking) and non-linear
 * image creatives. A Wrapper ad is followed through its VASTAdTagURI (on the calling thread), and
 * its impression, error and click tracking URLs are added to the ads it leads to.
 */
public class VastParser {
	public static final int RESULT_OK = 100000;
	public static final int ERROR_XML = 100004;
	public static final int ERROR_WRAPPER = 100006;
	/**
	 * The top document is depth 0, so at most five tag URLs are fetched in one chain.
	 */
	private static final int MAX_WRAPPER_DEPTH = 5;

	/**
	 * Shared by every recursion level, so ads from all wrapper answers land in one list, in
	 * document order.
	 */
	private VastAd ad;
	private Throwable error;
	private String errorUrl;
	private String errorData;

	/**
	 * RESULT_OK when the document was read; an answer without ads is read too and gives a VastAd
	 * with no details.
	 */
	public int parse(String xml) {
		// Clears the results of any earlier parse.
		ad = new VastAd();
		error = null;
		errorUrl = null;
		errorData = null;
		return parseDocument(xml, null, 0);
	}

	public VastAd getAd() {
		return ad;
	}

	public Throwable getError() {
		return error;
	}

	/**
	 * The wrapper URL whose answer failed, if one did.
	 */
	public String getErrorUrl() {
		return errorUrl;
	}

	/**
	 * The text that could not be read, if any.
	 */
	public String getErrorData() {
		return errorData;
	}

	private int parseDocument(String xml, AdDetail wrapper, int depth) {
		Element root;
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			// External entities resolve to empty text, so a DOCTYPE reference does not make the
			// parser read anything else.
			builder.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			// Trimming removes leading whitespace, which the parser rejects before an XML
			// declaration.
			Document document = builder.parse(new InputSource(new StringReader(xml.trim())));
			root = document.getDocumentElement();
		} catch (Exception e) {
			error = e;
			errorData = xml;
			return ERROR_XML;
		}
		// A well-formed root that is not VAST fails with error left null; only errorData is set.
		if (!"VAST".equals(root.getTagName())) {
			errorData = xml;
			return ERROR_XML;
		}
		// Ad elements with neither InLine nor Wrapper are skipped. Ads read before a later failure
		// stay in the VastAd.
		for (Element adElement : children(root, "Ad")) {
			Element inLine = child(adElement, "InLine");
			Element wrapperElement = child(adElement, "Wrapper");
			if (inLine != null) {
				AdDetail detail = readAd(inLine);
				// At the top level wrapper is null. Below that it has already been merged with its
				// own parents, so Wrapper A, then Wrapper B, then InLine C gives C the URLs of
				// both B and A.
				addWrapperUrls(detail, wrapper);
				ad.getAdDetails().add(detail);
			} else if (wrapperElement != null) {
				String tagUrl = text(child(wrapperElement, "VASTAdTagURI"));
				// Checked before fetching, so errorUrl is the tag URL that was not requested.
				if (depth >= MAX_WRAPPER_DEPTH) {
					errorUrl = tagUrl;
					return ERROR_WRAPPER;
				}
				AdDetail outer = readAd(wrapperElement);
				addWrapperUrls(outer, wrapper);
				String answer;
				try {
					// This is a blocking network call; a missing tag URL also arrives here as an
					// IOException.
					answer = fetch(tagUrl);
				} catch (IOException e) {
					error = e;
					errorUrl = tagUrl;
					return ERROR_WRAPPER;
				}
				// The first failing Ad stops the rest of this document.
				int code = parseDocument(answer, outer, depth + 1);
				if (code != RESULT_OK) {
					// An inner failure may already hold a deeper URL, which is kept. An unreadable
					// answer sets none, so this tag URL is recorded instead.
					if (errorUrl == null) {
						errorUrl = tagUrl;
					}
					return code;
				}
			}
		}
		return RESULT_OK;
	}

	private AdDetail readAd(Element body) {
		AdDetail detail = new AdDetail();
		addTexts(detail.getImpressionUrls(), body, "Impression");
		addTexts(detail.getErrorUrls(), body, "Error");
		// A missing Creatives gives an empty list, so the ad then has no creatives.
		for (Element creativeElement : children(child(body, "Creatives"), "Creative")) {
			Element linear = child(creativeElement, "Linear");
			if (linear != null) {
				AdCreative creative = new AdCreative(true);
				creative.setDuration(parseDuration(text(child(linear, "Duration"))));
				Element clicks = child(linear, "VideoClicks");
				creative.getClickInfo().setClickThroughUrl(text(child(clicks, "ClickThrough")));
				addTexts(creative.getClickInfo().getClickTrackingUrls(), clicks, "ClickTracking");
				for (Element media : children(child(linear, "MediaFiles"), "MediaFile")) {
					creative.getMediaFiles().add(new MediaFile(media.getAttribute("type"), text(media),
							intAttribute(media, "width"), intAttribute(media, "height")));
				}
				detail.getCreatives().add(creative);
			}
			// One Creative can yield one linear creative and then several non-linear ones, in that
			// order.
			for (Element nonLinear : children(child(creativeElement, "NonLinearAds"), "NonLinear")) {
				AdCreative creative = new AdCreative(false);
				// A missing attribute gives "", which parseDuration turns into 0.
				creative.setDuration(parseDuration(nonLinear.getAttribute("minSuggestedDuration")));
				creative.getClickInfo().setClickThroughUrl(text(child(nonLinear, "NonLinearClickThrough")));
				addTexts(creative.getClickInfo().getClickTrackingUrls(), nonLinear, "NonLinearClickTracking");
				for (Element resource : children(nonLinear, "StaticResource")) {
					// Width and height come from the NonLinear element and are shared by all its
					// resources.
					creative.getMediaFiles().add(new MediaFile(resource.getAttribute("creativeType"), text(resource),
							intAttribute(nonLinear, "width"), intAttribute(nonLinear, "height")));
				}
				detail.getCreatives().add(creative);
			}
		}
		return detail;
	}

	/**
	 * A wrapper's impression and error URLs go to the ad, its click tracking URLs to the ad's
	 * creatives of the same kind.
	 */
	private static void addWrapperUrls(AdDetail detail, AdDetail wrapper) {
		if (wrapper == null) {
			return;
		}
		detail.getImpressionUrls().addAll(wrapper.getImpressionUrls());
		detail.getErrorUrls().addAll(wrapper.getErrorUrls());
		for (AdCreative outer : wrapper.getCreatives()) {
			for (AdCreative creative : detail.getCreatives()) {
				// Each wrapper creative adds its URLs to every creative of the same kind.
				if (creative.isLinear() == outer.isLinear()) {
					creative.getClickInfo().getClickTrackingUrls()
							.addAll(outer.getClickInfo().getClickTrackingUrls());
				}
			}
		}
	}

	/**
	 * "HH:MM:SS" or "HH:MM:SS.mmm" in whole seconds; 0 when absent or unreadable.
	 */
	static int parseDuration(String value) {
		if (value == null) {
			return 0;
		}
		// Example: "00:01:30.500" splits into three parts and gives 0 + 60 + 30 = 90; "90" is one
		// part and gives 0.
		String[] parts = value.trim().split(":");
		if (parts.length != 3) {
			return 0;
		}
		try {
			// The cast drops fractional seconds.
			return Integer.parseInt(parts[0].trim()) * 3600 + Integer.parseInt(parts[1].trim()) * 60
					+ (int) Double.parseDouble(parts[2].trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String fetch(String url) throws IOException {
		if (url == null || url.length() == 0) {
			throw new IOException("wrapper without VASTAdTagURI");
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(5 * 1000);
		connection.setReadTimeout(5 * 1000);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("response code " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			// The body is decoded as UTF-8 whatever charset the response names.
			return out.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> result = new ArrayList<Element>();
		if (parent != null) {
			for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
				// Only direct children match, by exact node name, so a prefixed name such as x:Ad
				// does not.
				if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(node.getNodeName())) {
					result.add((Element) node);
				}
			}
		}
		return result;
	}

	private static Element child(Element parent, String name) {
		List<Element> found = children(parent, name);
		// The first match wins; later elements with the same name are ignored.
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * The trimmed text (CDATA included); null for a missing or empty element.
	 */
	private static String text(Element element) {
		if (element == null) {
			return null;
		}
		String value = element.getTextContent().trim();
		// A blank element counts as missing, so an empty ClickThrough leaves the creative
		// unclickable.
		return value.length() == 0 ? null : value;
	}

	private static void addTexts(List<String> list, Element parent, String name) {
		for (Element element : children(parent, name)) {
			String value = text(element);
			if (value != null) {
				list.add(value);
			}
		}
	}

	private static int intAttribute(Element element, String name) {
		try {
			// A missing attribute gives "", parseInt throws, and the result is 0.
			return Integer.parseInt(element.getAttribute(name).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}

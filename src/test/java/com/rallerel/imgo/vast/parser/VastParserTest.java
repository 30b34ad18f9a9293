/*
 * Covers VastParser's wrapper handling and its error results. A Wrapper's VASTAdTagURI is fetched
 * from the StubServer, and the resulting ad must carry the impression and click-tracking URLs of
 * both the fetched ad and the wrapper. A truncated document yields ERROR_XML, and a wrapper
 * without its tag URI yields ERROR_WRAPPER.
 */
package com.rallerel.imgo.vast.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rallerel.imgo.vast.model.AdDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubserver.StubServer;

/** The parser's rules that no ad server answer of the jobs reaches: wrappers and malformed answers. */
@RunWith(RobolectricTestRunner.class)
public class VastParserTest {

	@Test
	public void aWrapperLeadsToTheAdItNamesAndAddsItsTracking() {
		// Parsing the wrapper fetches its tag URI from the server, so the server must be running
		// first. The second test follows no address and needs no server.
		StubServer.ensureStarted();
		VastParser parser = new VastParser();
		assertEquals(VastParser.RESULT_OK, parser.parse("<VAST version=\"2.0\"><Ad id=\"w\"><Wrapper><AdSystem>test</AdSystem>"
				+ "<VASTAdTagURI><![CDATA[http://ad-server.example/vast/boot/boot1]]></VASTAdTagURI>"
				+ "<Impression>http://track.example/wrapper-imp</Impression>"
				+ "<Creatives><Creative><Linear><VideoClicks><ClickTracking>http://track.example/wrapper-click</ClickTracking>"
				+ "</VideoClicks></Linear></Creative></Creatives></Wrapper></Ad></VAST>"));
		AdDetail ad = parser.getAd().getCurrentAd();
		// The ad's impression URLs must include both the fetched ad's own impression URL and the
		// wrapper's.
		assertTrue(ad.getImpressionUrls().containsAll(Arrays.asList("http://ad-server.example/track/impression?ad=boot1",
				"http://track.example/wrapper-imp")));
		// The first creative's click tracking must likewise hold the URLs from both documents.
		assertTrue(ad.nextCreative().getClickInfo().getClickTrackingUrls().containsAll(Arrays.asList(
				"http://ad-server.example/track/click?ad=boot1", "http://track.example/wrapper-click")));
	}

	@Test
	public void aMalformedAnswerOrAWrapperWithoutItsAddressIsAnError() {
		// The document is cut off after its opening tags, so it cannot be parsed as XML.
		assertEquals(VastParser.ERROR_XML, new VastParser().parse("<VAST><Ad>"));
		assertEquals(VastParser.ERROR_WRAPPER,
				new VastParser().parse("<VAST version=\"2.0\"><Ad><Wrapper><AdSystem>test</AdSystem></Wrapper></Ad></VAST>"));
	}
}

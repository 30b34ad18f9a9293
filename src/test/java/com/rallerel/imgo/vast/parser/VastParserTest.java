package com.rallerel.imgo.vast.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.rallerel.imgo.vast.model.AdCreative;
import com.rallerel.imgo.vast.model.AdDetail;
import com.rallerel.imgo.vast.model.AdItem;
import com.rallerel.imgo.vast.model.MediaFile;
import com.rallerel.imgo.vast.model.VastAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VastParserTest {

	private static final String PRE_ROLL_AND_PAUSE_IMAGE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<VAST version=\"2.0\">\n"
			+ " <Ad id=\"pre\"><InLine><AdSystem>test</AdSystem><AdTitle>pre-roll</AdTitle>\n"
			+ "  <Impression><![CDATA[http://track.example/imp?a=1&b=2]]></Impression>\n"
			+ "  <Impression>http://track.example/imp2</Impression>\n"
			+ "  <Error><![CDATA[http://track.example/err]]></Error>\n"
			+ "  <Creatives><Creative><Linear>\n"
			+ "   <Duration>00:01:05</Duration>\n"
			+ "   <TrackingEvents><Tracking event=\"start\">http://track.example/start</Tracking></TrackingEvents>\n"
			+ "   <VideoClicks><ClickThrough><![CDATA[http://shop.example/item]]></ClickThrough>\n"
			+ "    <ClickTracking><![CDATA[http://track.example/click1]]></ClickTracking>\n"
			+ "    <ClickTracking>http://track.example/click2</ClickTracking></VideoClicks>\n"
			+ "   <MediaFiles>\n"
			+ "    <MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"1280\" height=\"720\">\n"
			+ "     <![CDATA[ http://cdn.example/ad.mp4 ]]></MediaFile>\n"
			+ "    <MediaFile delivery=\"progressive\" type=\"video/x-flv\" width=\"640\" height=\"360\">http://cdn.example/ad.flv</MediaFile>\n"
			+ "   </MediaFiles></Linear></Creative></Creatives></InLine></Ad>\n"
			+ " <Ad id=\"pause\"><InLine><AdSystem>test</AdSystem><AdTitle>pause</AdTitle>\n"
			+ "  <Impression>http://track.example/pause-imp</Impression>\n"
			+ "  <Creatives><Creative><NonLinearAds><NonLinear width=\"600\" height=\"500\" minSuggestedDuration=\"00:00:10\">\n"
			+ "   <StaticResource creativeType=\"image/png\">http://cdn.example/pause.png</StaticResource>\n"
			+ "   <NonLinearClickThrough>http://shop.example/pause</NonLinearClickThrough>\n"
			+ "   <NonLinearClickTracking>http://track.example/pause-click</NonLinearClickTracking>\n"
			+ "  </NonLinear></NonLinearAds></Creative></Creatives></InLine></Ad>\n"
			+ "</VAST>";

	@Test
	public void readsLinearCreativeAndImageAd() {
		VastParser parser = new VastParser();
		assertEquals(VastParser.RESULT_OK, parser.parse(PRE_ROLL_AND_PAUSE_IMAGE));
		VastAd ad = parser.getAd();
		assertEquals(2, ad.getAdDetails().size());

		AdDetail preRoll = ad.getCurrentAd();
		assertEquals(Arrays.asList("http://track.example/imp?a=1&b=2", "http://track.example/imp2"),
				preRoll.getImpressionUrls());
		assertEquals(Arrays.asList("http://track.example/err"), preRoll.getErrorUrls());
		AdCreative creative = preRoll.nextCreative();
		assertEquals(65, creative.getDuration());
		assertEquals("http://cdn.example/ad.mp4", creative.getUrl());
		assertEquals(2, creative.getMediaFiles().size());
		MediaFile flv = creative.getMediaFiles().get(1);
		assertEquals("video/x-flv", flv.getType());
		assertEquals(640, flv.getWidth());
		assertEquals(360, flv.getHeight());
		assertTrue(creative.isClickable());
		assertEquals("http://shop.example/item", creative.getClickInfo().getClickThroughUrl());
		assertEquals(Arrays.asList("http://track.example/click1", "http://track.example/click2"),
				creative.getClickInfo().getClickTrackingUrls());
		assertEquals(65, ad.getDuration());
		assertEquals(65, ad.getEndPosition(creative));
		// the image ad does not play: the pre-roll ends after the one linear creative
		assertNull(preRoll.nextCreative());
		assertNull(ad.nextAd().nextCreative());
		assertNull(ad.nextAd());

		AdItem item = new AdItem();
		assertEquals(VastParser.RESULT_OK, new VastXmlParser().parse(PRE_ROLL_AND_PAUSE_IMAGE, item));
		assertEquals("http://cdn.example/pause.png", item.url);
		assertEquals(Arrays.asList("http://track.example/pause-imp"), item.impressions);
		assertEquals("http://track.example/pause-click", item.clickTrack);
	}

	@Test
	public void imageSearchLeavesThePreRollInPlace() {
		VastParser parser = new VastParser();
		parser.parse(PRE_ROLL_AND_PAUSE_IMAGE);
		VastAd ad = parser.getAd();
		AdDetail first = ad.getCurrentAd();
		ad.reset();
		AdDetail detail = ad.getCurrentDetail();
		MediaFile media = detail.nextMediaFile();
		while (media == null || !media.getType().startsWith("image")) {
			if (media == null) {
				detail = ad.nextDetail();
			}
			media = detail.nextMediaFile();
		}
		assertEquals("http://cdn.example/pause.png", media.getUrl());
		assertEquals(600, media.getWidth());
		assertEquals(10, detail.getDuration());
		assertEquals("http://shop.example/pause", detail.getCreative().getClickInfo().getClickThroughUrl());
		assertSame(first, ad.getCurrentAd());
	}

	@Test
	public void documentWithoutAds() {
		VastParser parser = new VastParser();
		assertEquals(VastParser.RESULT_OK, parser.parse("<VAST version=\"2.0\"></VAST>"));
		assertTrue(parser.getAd().getAdDetails().isEmpty());
		assertNull(parser.getAd().getCurrentAd());
		assertEquals(VastXmlParser.ERROR_NO_IMAGE, new VastXmlParser().parse("<VAST version=\"2.0\"/>", new AdItem()));
		assertEquals(VastParser.ERROR_XML, new VastParser().parse("<VAST><Ad>"));
	}
}

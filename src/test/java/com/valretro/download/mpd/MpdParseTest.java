/*
 * Checks that Mpd.parse reads a DASH manifest into a period, adaptation sets and representations,
 * with segment URLs already resolved through the nested BaseURL chain. getRepresentation and
 * getMediaList pick a representation by both id and content type. The cases cover SegmentTemplate
 * with $Number$ and with a SegmentTimeline, SegmentBase, and SegmentList with ContentProtection.
 * They also cover storing and rereading through writeMpd2File and readMpdFromFile, and a live
 * template whose segment window is computed from the current clock.
 */
package com.valretro.download.mpd;

import static org.junit.Assert.*;

import java.io.File;
import java.time.Instant;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** DASH manifests as FileDownloadTask parses and stores them and MpdDownloadTask reads them. */
public class MpdParseTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The prefix leaves the MPD tag open, so each case appends its own attributes and the closing
     * '>'.
     */
    private static final String NS = "<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" xmlns:cenc=\"urn:mpeg:cenc:2013\" ";

    @Test
    public void segmentTemplateWithNumberAndBaseUrlChain() throws Exception {
        // The presentation lasts 9.5 s, and a duration of 4000 at timescale 1000 makes each
        // segment 4 s.
        String xml = NS + "type=\"static\" mediaPresentationDuration=\"PT9.5S\" minBufferTime=\"PT2S\">"
                + "<BaseURL>media/</BaseURL><Period>"
                + "<AdaptationSet mimeType=\"video/mp4\"><BaseURL>v/</BaseURL>"
                + "<SegmentTemplate timescale=\"1000\" duration=\"4000\" startNumber=\"1\""
                + " initialization=\"$RepresentationID$/init.mp4\" media=\"$RepresentationID$/seg-$Number%05d$.m4s\"/>"
                + "<Representation id=\"v1\" bandwidth=\"800000\" width=\"640\" height=\"360\" codecs=\"avc1.4d401e\"/>"
                + "<Representation id=\"v2\" bandwidth=\"3000000\" width=\"1280\" height=\"720\" codecs=\"avc1.64001f\"/>"
                + "</AdaptationSet>"
                + "<AdaptationSet contentType=\"audio\" lang=\"en\">"
                + "<Representation id=\"a1\" bandwidth=\"128000\" codecs=\"mp4a.40.2\" audioSamplingRate=\"48000\">"
                + "<BaseURL>https://cdn.example/audio.mp4</BaseURL><SegmentBase indexRange=\"0-99\"/></Representation>"
                + "</AdaptationSet></Period></MPD>";
        Mpd mpd = Mpd.parse("http://h/path/manifest.mpd?sig=1", xml);

        assertFalse(mpd.isLive());
        assertFalse(mpd.isEncrypted());
        // The Period has no duration of its own, so it takes the MPD's mediaPresentationDuration.
        assertEquals("PT9.5S", mpd.period.duration);
        AdaptationSet video = mpd.period.adaptationSetList.get(0);
        // contentType is filled from the mimeType video/mp4 when the attribute is absent.
        assertEquals("video", video.contentType);
        // Representations are sorted by bandwidth, highest first: 3000000 comes before 800000.
        assertEquals("v2", video.representationList.get(0).id); // best first
        // Each representation points back to the adaptation set that holds it.
        assertSame(video, video.representationList.get(0).adaptationSet);
        // 3000000 bps is shown as 3.0 Mbps.
        assertEquals("1280x720 | 3.0 Mbps | avc1.64001f", video.representationList.get(0).getSummaryInfo());

        List<MediaInfo> media = mpd.getMediaList("v1", "video");
        assertEquals(4, media.size()); // init + ceil(9.5 / 4) segments
        assertEquals("http://h/path/media/v/v1/init.mp4", media.get(0).getMediaUrl());
        // $Number%05d$ formats number 1 as 00001, counting from startNumber 1.
        assertEquals("http://h/path/media/v/v1/seg-00001.m4s", media.get(1).getMediaUrl());
        assertEquals("http://h/path/media/v/v1/seg-00003.m4s", media.get(3).getMediaUrl());
        assertEquals("video", media.get(0).contentType);

        // An absolute BaseURL inside a representation replaces the whole chain.
        assertEquals("https://cdn.example/audio.mp4", mpd.getRepresentation("a1", "audio").segmentBase.media);
        // SegmentBase yields one MediaInfo covering the whole file.
        assertEquals(1, mpd.getMediaList("a1", "audio").size());
        // The id matches but the content type does not, so nothing is returned.
        assertNull(mpd.getRepresentation("a1", "video"));
        // A null id gives an empty list rather than an error.
        assertTrue(mpd.getMediaList(null, "audio").isEmpty());
    }

    @Test
    public void segmentTimelineWithTimeAndRepeats() throws Exception {
        // At timescale 10 each unit is a tenth of a second, so the 10 s period ends at 100.
        String xml = NS + "type=\"static\"><Period duration=\"PT10S\">"
                + "<AdaptationSet contentType=\"video\">"
                + "<SegmentTemplate timescale=\"10\" media=\"t/$Time$.m4s\" initialization=\"t/init-$Bandwidth$.mp4\">"
                + "<SegmentTimeline><S t=\"0\" d=\"20\" r=\"1\"/><S d=\"30\"/><S d=\"10\" r=\"-1\"/></SegmentTimeline>"
                + "</SegmentTemplate><Representation id=\"r\" bandwidth=\"5000\"/></AdaptationSet></Period></MPD>";
        // r counts extra repeats, so r="1" gives two 20-unit segments at 0 and 20. The single d=30
        // segment starts at 40. r="-1" repeats d=10 from 70 until the period ends.
        SegmentTemplate st = Mpd.parse("http://h/d/a.mpd", xml).getRepresentation("r", "video").segmentTemplate;
        // $Bandwidth$ is filled with the representation's 5000.
        assertEquals("http://h/d/t/init-5000.mp4", st.initialization);
        // 0, 20, 40 (d=30), then d=10 from 70 up to the period end at 100
        assertEquals(List.of("0", "20", "40", "70", "80", "90"),
                st.segmentUrlList.stream().map(u -> u.replaceAll(".*/(\\d+)\\.m4s", "$1")).toList());
    }

    @Test
    public void segmentListProtectionAndStoredCopy() throws Exception {
        // Two ContentProtection elements on the adaptation set, one with a cenc:default_KID
        // attribute and one with a cenc:pssh child element.
        String xml = NS + "type=\"static\" mediaPresentationDuration=\"PT4S\"><Period>"
                + "<AdaptationSet mimeType=\"audio/mp4\">"
                + "<ContentProtection schemeIdUri=\"urn:mpeg:dash:mp4protection:2011\" value=\"cenc\" cenc:default_KID=\"1234-ab\"/>"
                + "<ContentProtection schemeIdUri=\"urn:uuid:edef8ba9\"><cenc:pssh>AAAA</cenc:pssh></ContentProtection>"
                + "<Representation id=\"a\" bandwidth=\"96000\"><SegmentList duration=\"2\">"
                + "<Initialization sourceURL=\"a/init.mp4\"/><SegmentURL media=\"a/1.m4s\"/><SegmentURL media=\"a/2.m4s\"/>"
                + "</SegmentList></Representation></AdaptationSet></Period></MPD>";
        Mpd mpd = Mpd.parse("http://h/x.mpd", xml);
        // The ContentProtection alone is enough to make the manifest count as encrypted.
        assertTrue(mpd.isEncrypted());
        List<ContentProtection> cps = mpd.period.adaptationSetList.get(0).contentProtectionList;
        // Namespaced names map to fields with a double underscore in place of the colon, so
        // cenc:default_KID is stored in cenc__default_KID.
        assertEquals("1234-ab", cps.get(0).cenc__default_KID);
        // The pssh value is the element's text, not an attribute.
        assertEquals("AAAA", cps.get(1).cenc__pssh);

        // stored by FileDownloadTask, read back by MpdDownloadTask
        File dir = tmp.newFolder();
        // The helpers take a directory prefix, so the separator must be appended here.
        Mpd.writeMpd2File(dir.getPath() + "/", mpd);
        Mpd back = Mpd.readMpdFromFile(dir.getPath() + "/", "http://h/x.mpd");
        Representation rep = back.getRepresentation("a", "audio");
        // assertSame shows that the back-references are rebuilt after reading, not left null by
        // deserialization.
        assertSame(back.period.adaptationSetList.get(0), rep.adaptationSet);
        assertEquals("http://h/a/init.mp4", rep.segmentList.initialization.sourceURL);
        assertEquals("http://h/a/2.m4s", rep.segmentList.segmentURLList.get(1).media);
        // Three entries: the initialization plus two SegmentURLs.
        assertEquals(3, back.getMediaList("a", "audio").size());
        assertEquals("1234-ab", back.period.adaptationSetList.get(0).contentProtectionList.get(0).cenc__default_KID);

        // the merged local MPD (no base URL) keeps its relative file names
        Mpd local = Mpd.parse("", "<MPD><Period><AdaptationSet contentType=\"video\"><Representation id=\"1\">"
                + "<SegmentList><Initialization sourceURL=\"video_init.mp4\"/><SegmentURL media=\"video_1.m4s\"/>"
                + "</SegmentList></Representation></AdaptationSet></Period></MPD>");
        assertEquals("video_1.m4s", local.period.adaptationSetList.get(0).representationList.get(0)
                .segmentList.segmentURLList.get(0).media);
    }

    @Test
    public void liveTemplateListsTheTimeShiftWindow() throws Exception {
        // The presentation became available 101 s before now.
        String ast = Instant.now().minusSeconds(101).toString();
        // With no timescale the duration of 2 is in seconds, and the 10 s time-shift depth holds
        // five such segments.
        String xml = NS + "type=\"dynamic\" availabilityStartTime=\"" + ast + "\" timeShiftBufferDepth=\"PT10S\">"
                + "<Period start=\"PT0S\"><AdaptationSet mimeType=\"video/mp4\">"
                + "<SegmentTemplate duration=\"2\" startNumber=\"1\" media=\"live/$Number$.m4s\"/>"
                + "<Representation id=\"v\" bandwidth=\"1\"/></AdaptationSet></Period></MPD>";
        Mpd mpd = Mpd.parse("http://h/live.mpd", xml);
        assertTrue(mpd.isLive());
        List<String> urls = mpd.getRepresentation("v", "video").segmentTemplate.segmentUrlList;
        // 10 s divided by 2 s gives five URLs in the window.
        assertEquals(5, urls.size());
        int last = Integer.parseInt(urls.get(4).replaceAll(".*/(\\d+)\\.m4s", "$1"));
        // Segment n covers seconds 2(n-1) to 2n, so at 101 s segment 50 (98 to 100 s) is the
        // latest complete one. The range allows for time passing between building and parsing the
        // manifest.
        assertTrue("last available segment " + last, last >= 50 && last <= 52);
        // The window is consecutive, so the first URL is four numbers below the last.
        assertEquals("http://h/live/" + (last - 4) + ".m4s", urls.get(0));
    }
}

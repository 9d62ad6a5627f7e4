/*
 * Checks that M3U8.parse turns HLS playlist text into an M3U8 whose URLs are resolved against the
 * playlist's own URL. Each parsed object is passed through a fastjson2 round trip before its
 * asserts, so the stored form is checked as well. The first case covers a master playlist's
 * variants and rendition groups and the M3U8ResolutionInfo built from them. The second covers a
 * media playlist's segments, keys, init maps and byte ranges, and the local playlist that
 * toLocalM3U8File writes. The third covers live detection and the IOException for text that is not
 * a playlist.
 */
package com.valretro.download.m3u8;

import static org.junit.Assert.*;

import com.alibaba.fastjson2.JSON;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** HLS playlists as the download tasks parse, store (fastjson2) and rewrite them. */
public class M3U8ParseTest {
    /**
     * Gives each case a fresh directory that is removed afterwards, so segment files written by
     * one case never reach another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void masterPlaylistListsVariantsAndRenditionGroups() throws Exception {
        // The second STREAM-INF line ends in \r\n, so CRLF and LF line ends must both be accepted
        // in one text.
        String text = "#EXTM3U\n"
                + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",NAME=\"English\",LANGUAGE=\"en\",URI=\"audio/en.m3u8\"\n"
                + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",NAME=\"Main\",DEFAULT=YES\n"
                + "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"subs\",NAME=\"Deutsch\",LANGUAGE=\"de\",URI=\"../subs/de.m3u8\"\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=2500000,CODECS=\"avc1.4d401f,mp4a.40.2\",RESOLUTION=1280x720,AUDIO=\"aud\",SUBTITLES=\"subs\"\n"
                + "v720/index.m3u8\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360\r\n"
                + "https://cdn.example/v360.m3u8\n";
        M3U8 m = M3U8.parse("http://h/show/master.m3u8?token=1", text);
        // stored and reloaded as M3U8DownloadTask.saveM3U8 / loadM3U8 do
        m = JSON.parseObject(JSON.toJSONString(m), M3U8.class);

        assertTrue(m.isMaster());
        assertFalse(m.isLive());
        assertEquals("http://h/show/master.m3u8?token=1", m.m3u8Url);
        assertEquals(2, m.EXT_X_STREAM_INF_LIST.size());
        ExtXStreamInf hd = m.EXT_X_STREAM_INF_LIST.get(0);
        assertEquals("http://h/show/v720/index.m3u8", hd.url);
        assertEquals(2500000, hd.BANDWIDTH);
        assertEquals("avc1.4d401f,mp4a.40.2", hd.CODECS);
        // The summary joins resolution, bandwidth and codecs with " | ", where 2500000 bps divided
        // by 1,000,000 gives 2.5 Mbps.
        assertEquals("1280x720 | 2.5 Mbps | avc1.4d401f,mp4a.40.2", hd.getSummaryInfo());
        // An absolute variant URL is kept as written, not joined to the base.
        assertEquals("https://cdn.example/v360.m3u8", m.EXT_X_STREAM_INF_LIST.get(1).url);

        // the rendition without URI is inside the variant and is not offered
        List<ExtXMedia> audio = m.getGroupExtXMedia("AUDIO", hd.AUDIO);
        assertEquals(1, audio.size());
        assertEquals("http://h/show/audio/en.m3u8", audio.get(0).URI);
        // The summary is NAME followed by LANGUAGE in parentheses.
        assertEquals("English (en)", audio.get(0).getSummaryInfo());
        List<ExtXMedia> subs = m.getGroupExtXMedia("SUBTITLES", hd.SUBTITLES);
        assertEquals("http://h/subs/de.m3u8", subs.get(0).URI);
        // A variant with no group gives an empty list, not every rendition of that type.
        assertTrue(m.getGroupExtXMedia("AUDIO", null).isEmpty());

        // the picker's choice as Plan keeps it in extral
        M3U8ResolutionInfo info = new M3U8ResolutionInfo();
        info.videoUrl = hd.url;
        info.audio = audio.get(0);
        info.subtitleList.add(subs.get(0));
        // The round trip must keep nested ExtXMedia objects in both the single audio field and the
        // subtitle list. The attribute GROUP-ID is read back from the GROUP_ID field.
        M3U8ResolutionInfo back = JSON.parseObject(JSON.toJSONString(info), M3U8ResolutionInfo.class);
        assertEquals("de", back.subtitleList.get(0).LANGUAGE);
        assertEquals("aud", back.audio.GROUP_ID);
    }

    @Test
    public void mediaPlaylistSegmentsKeysMapsAndLocalCopy() throws Exception {
        // Media sequence 10, an init map with a byte range, and a key without IV. Then come
        // segments with byte ranges, written both before and after their EXTINF, a key with an
        // explicit IV, and METHOD=NONE before the last segment.
        String text = "#EXTM3U\n#EXT-X-VERSION:7\n#EXT-X-TARGETDURATION:6\n#EXT-X-MEDIA-SEQUENCE:10\n"
                + "#EXT-X-MAP:URI=\"init.mp4\",BYTERANGE=\"720@0\"\n"
                + "#EXT-X-KEY:METHOD=AES-128,URI=\"/keys/k1\"\n"
                + "#EXTINF:6.006,\nseg10.m4s\n"
                + "#EXTINF:5.5,title, with comma\n#EXT-X-BYTERANGE:1000@2000\nall.m4s\n"
                + "#EXT-X-BYTERANGE:500\n#EXTINF:4,\nall.m4s\n"
                + "#EXT-X-KEY:METHOD=AES-128,URI=\"k2\",IV=0x000102030405060708090a0b0c0d0e0f\n"
                + "#EXTINF:6,\nhttp://other/seg13.ts?x=1\n"
                + "#EXT-X-KEY:METHOD=NONE\n#EXTINF:2,\nseg14\n#EXT-X-ENDLIST\n";
        M3U8 m = JSON.parseObject(JSON.toJSONString(M3U8.parse("http://h/a/b/media.m3u8", text)), M3U8.class);

        assertFalse(m.isMaster());
        assertFalse(m.isLive());
        assertEquals(6, m.EXT_X_TARGETDURATION);
        // Five EXTINF entries give five segments; tags alone add none.
        assertEquals(5, m.EXT_INF_LIST.size());
        ExtInf first = m.EXT_INF_LIST.get(0);
        assertEquals("http://h/a/b/seg10.m4s", first.url);
        // The duration keeps its decimals, 6.006, instead of being rounded to the whole-second
        // target.
        assertEquals(6.006, first.duration, 1e-9);
        assertEquals("http://h/a/b/init.mp4", first.extXMap.URI);
        // "720@0" splits into length 720 and offset 0.
        assertEquals(720, first.extXMap.getByteRangeLength());
        assertEquals(0, first.extXMap.getByteRangeOffset());
        // "/keys/k1" starts with a slash, so it resolves against the host root rather than /a/b/.
        assertEquals("http://h/keys/k1", first.extXKey.URI);
        // no IV attribute: the media sequence number
        assertEquals("0x0000000000000000000000000000000a", first.extXKey.IV);
        // The second segment has sequence number 11, so its IV ends in 0b, padded to 32 hex
        // digits.
        assertEquals("0x0000000000000000000000000000000b", m.EXT_INF_LIST.get(1).extXKey.IV);

        ExtInf r1 = m.EXT_INF_LIST.get(1), r2 = m.EXT_INF_LIST.get(2);
        // "1000@2000" means 1000 bytes starting at offset 2000.
        assertEquals(1000, r1.getByteRangeLength());
        assertEquals(2000, r1.getByteRangeOffset());
        assertEquals(3000, r2.getByteRangeOffset()); // continues the previous sub-range
        // Both ranges come from all.m4s, yet each gets its own local file name, so saving one does
        // not overwrite the other.
        assertNotEquals(r1.getFileName(), r2.getFileName());
        assertTrue(r1.getFileName().endsWith(".m4s"));

        // An explicit IV attribute is used as written, with no sequence number applied.
        assertEquals("0x000102030405060708090a0b0c0d0e0f", m.EXT_INF_LIST.get(3).extXKey.IV);
        assertEquals("http://h/a/b/k2", m.EXT_INF_LIST.get(3).extXKey.URI);
        // The URL's query ?x=1 does not end up after the extension of the local name.
        assertTrue(m.EXT_INF_LIST.get(3).getFileName().endsWith(".ts"));
        // METHOD=NONE ends encryption, leaving that segment without a key.
        assertNull(m.EXT_INF_LIST.get(4).extXKey);
        // One encrypted segment is enough to mark the whole playlist encrypted.
        assertTrue(m.isEncrypted());
        assertEquals("AES-128", m.getEncryptMethod());

        // local playlist over the segments on disk, missing ones left out
        File dir = tmp.newFolder();
        // The trailing separator is needed because file names are appended to saveDir directly.
        String saveDir = dir.getPath() + File.separator;
        // Only the first and third segments are written, so the other three are absent on disk.
        Files.write(new File(saveDir + first.getFileName()).toPath(), new byte[]{1});
        Files.write(new File(saveDir + r2.getFileName()).toPath(), new byte[]{2});
        File local = new File(saveDir + "video.m3u8");
        m.toLocalM3U8File(local, saveDir);
        String out = new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8);
        // The local copy is written as VERSION 3 with MEDIA-SEQUENCE 0, VOD type and ENDLIST, and
        // with no keys, maps or byte ranges. Its target of 7 is above the input's 6 so the 6.006 s
        // segment fits. Durations print as Java doubles, so 4 becomes 4.0.
        assertEquals("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:7\n#EXT-X-MEDIA-SEQUENCE:0\n"
                + "#EXT-X-PLAYLIST-TYPE:VOD\n#EXTINF:6.006,\n" + first.getFileName() + "\n#EXTINF:4.0,\n"
                + r2.getFileName() + "\n#EXT-X-ENDLIST\n", out);
    }

    @Test
    public void livePlaylistHasNoEndlistAndGarbageIsRejected() throws Exception {
        // A leading byte order mark is accepted, and the missing ENDLIST is what makes the
        // playlist live.
        M3U8 live = M3U8.parse("http://h/live.m3u8",
                "\uFEFF#EXTM3U\n#EXT-X-TARGETDURATION:4\n#EXT-X-MEDIA-SEQUENCE:300\n#EXTINF:4.0,\n300.ts\n#EXTINF:4.0,\n301.ts\n");
        assertTrue(live.isLive());
        assertFalse(live.isEncrypted());
        assertEquals(4, live.EXT_X_TARGETDURATION);
        assertEquals("http://h/301.ts", live.EXT_INF_LIST.get(1).url);
        // An HTML error page makes parse throw instead of returning an empty playlist.
        assertThrows(IOException.class, () -> M3U8.parse("http://h/x", "<html>not found</html>"));
    }
}

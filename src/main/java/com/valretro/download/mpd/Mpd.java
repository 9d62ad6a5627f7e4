/*
 * Turns DASH MPD XML into a download model and flattens it into per-representation file lists.
 * parse walks the first Period, then each AdaptationSet and Representation. It resolves the
 * BaseURL chain from Period to set to representation onto the MPD URL, and picks segment
 * addressing from the deepest level that declares one. Templates are expanded into concrete URLs
 * with a Timing built from the period start and length. writeMpd2File and readMpdFromFile keep the
 * model as mpd.json, and the set back-references are rebuilt after every parse and load.
 * getRepresentation and getMediaList then find a representation by id and contentType and list its
 * files in download order.
 */
package com.valretro.download.mpd;

import com.valretro.download.m3u8.M3U8;
import media.mpdmerge.MpdMerger;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.annotation.JSONField;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import media.mpdmerge.AdaptationSetConsumer;
import media.mpdmerge.AdaptationSetSink;
import media.mpdmerge.RepresentationComparator;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;

/**
 * A parsed DASH manifest: the MPD attributes (String fields, same names as in the XML) and its
 * first Period. Every media URL is resolved at parse time against the MPD URL and the BaseURL
 * chain, and SegmentTemplates are expanded into URL lists, so the model holds everything a
 * download needs. Stored as JSON (fastjson2, public fields) in the task folder.
 */
public class Mpd {
    /**
     * Raw attribute strings of the MPD element. type decides isLive, and timeShiftBufferDepth
     * sizes the live window when a template has no period length.
     */
    public String id;
    public String profiles;
    public String type;
    public String availabilityStartTime;
    public String publishTime;
    public String mediaPresentationDuration;
    public String minimumUpdatePeriod;
    public String minBufferTime;
    public String timeShiftBufferDepth;
    public String suggestedPresentationDelay;
    public String maxSegmentDuration;

    /**
     * parse always assigns a Period, an empty one when the XML has none, and readMpdFromFile does
     * the same for stored JSON, so callers can loop without a null check.
     */
    public Period period;

    /**
     * File name under the task folder; the writer and the reader must use the same name.
     */
    private static final String STORE_NAME = "mpd.json";
    /**
     * Cap on URLs produced per template, bounding memory for long timelines, huge r counts or
     * large computed segment counts.
     */
    private static final int MAX_SEGMENTS = 200000;

    /** Parses MPD XML loaded from url (empty url: relative URLs stay as written). */
    public static Mpd parse(String url, String xml) throws DocumentException {
        SAXReader reader = new SAXReader();
        // No external entities.
        reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        Document doc = reader.read(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        Element root = doc.getRootElement();
        // Any other root element is rejected with DocumentException, so callers handle it like
        // malformed XML.
        if (!"MPD".equals(root.getName())) throw new DocumentException("not a MPD: " + root.getName());

        Mpd mpd = new Mpd();
        MpdMerger.readAttributes(mpd, root);
        String mpdBase = resolve(url, baseUrl(root));
        mpd.period = new Period();
        Element periodEl = root.element("Period");
        // No Period: the model has no adaptation sets, so every getMediaList call returns an empty
        // list.
        if (periodEl == null) return mpd;

        // A missing or malformed start gives -1 from seconds, which is clamped to 0.
        double periodStart = Math.max(seconds(periodEl.attributeValue("start")), 0);
        mpd.period.duration = periodEl.attributeValue("duration");
        double periodSeconds = seconds(mpd.period.duration);
        // With a single Period lacking a usable duration, its length is the presentation duration
        // minus its start, e.g. PT10M with start PT1M gives 540 s. With several Periods the first
        // stays unknown (-1).
        if (periodSeconds < 0 && root.elements("Period").size() == 1) {
            double total = seconds(mpd.mediaPresentationDuration);
            if (total >= 0) {
                periodSeconds = total - periodStart;
                if (mpd.period.duration == null) mpd.period.duration = mpd.mediaPresentationDuration;
            }
        }
        Timing timing = new Timing(mpd, periodStart, periodSeconds);
        String periodBase = resolve(mpdBase, baseUrl(periodEl));

        for (Element asEl : periodEl.elements("AdaptationSet")) {
            AdaptationSet as = new AdaptationSet();
            MpdMerger.readAttributes(as, asEl);
            String asBase = resolve(periodBase, baseUrl(asEl));
            // Set-level descriptors come first and representation-level ones are appended to the
            // same set list below, so isEncrypted only has to check sets.
            addProtections(as, asEl);
            for (Element repEl : asEl.elements("Representation")) {
                Representation rep = new Representation();
                MpdMerger.readAttributes(rep, repEl);
                addProtections(as, repEl);
                String repBase = resolve(asBase, baseUrl(repEl));
                // Only set and representation BaseURLs count here; a BaseURL on the Period or MPD
                // alone does not make a representation a single file.
                boolean hasBase = baseUrl(asEl) != null || baseUrl(repEl) != null;
                // Ordered shallow to deep: segmentKind and closest scan from the end so the
                // Representation wins, and expandTemplate merges forward so deeper attributes
                // overwrite.
                Element[] levels = {periodEl, asEl, repEl};
                String kind = segmentKind(levels);
                if ("SegmentTemplate".equals(kind)) {
                    rep.segmentTemplate = expandTemplate(levels, rep, repBase, timing);
                } else if ("SegmentList".equals(kind)) {
                    rep.segmentList = segmentList(closest(levels, "SegmentList"), repBase);
                } else if (hasBase || kind != null) {
                    rep.segmentBase = new SegmentBase();
                    rep.segmentBase.media = repBase;
                }
                as.representationList.add(rep);
            }
            if (as.contentType == null || as.contentType.isEmpty()) {
                as.contentType = guessContentType(as, asEl);
            }
            // Representations are ordered by RepresentationComparator before the set is stored.
            as.representationList.sort(new RepresentationComparator());
            mpd.period.adaptationSetList.add(as);
        }
        // Links each representation back to its set; the link is not serialised, so
        // readMpdFromFile repeats this after loading.
        mpd.period.adaptationSetList.forEach(new AdaptationSetSink());
        return mpd;
    }

    /** Stores the model as JSON in dir (the task folder, ending with a separator). */
    public static void writeMpd2File(String dir, Mpd mpd) throws IOException {
        // Files.write truncates an existing mpd.json, so a re-parse replaces the stored model.
        Files.write(new File(dir + STORE_NAME).toPath(), JSON.toJSONString(mpd).getBytes(StandardCharsets.UTF_8));
    }

    /** Reads the model stored by writeMpd2File for the MPD at url and relinks its back-references. */
    public static Mpd readMpdFromFile(String dir, String url) throws IOException {
        File file = new File(dir + STORE_NAME);
        // A missing file means no parsed MPD has been stored for this task; url is used only in
        // the message.
        if (!file.exists()) throw new IOException("mpd not downloaded yet: " + url);
        Mpd mpd = JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), Mpd.class);
        if (mpd.period == null) mpd.period = new Period();
        mpd.period.adaptationSetList.forEach(new AdaptationSetSink());
        return mpd;
    }

    /** Points every representation of the set back at it. */
    public static void handleAdaptationSet(AdaptationSet adaptationSet) {
        adaptationSet.representationList.forEach(new AdaptationSetConsumer(adaptationSet));
    }

    public static void handleRepresentation(AdaptationSet adaptationSet, Representation representation) {
        representation.adaptationSet = adaptationSet;
    }

    @JSONField(serialize = false)
    public boolean isLive() {
        // Only type dynamic counts as live; an absent type or static is treated as on-demand.
        return "dynamic".equals(type);
    }

    /** True when any AdaptationSet (or one of its Representations) carries ContentProtection. */
    @JSONField(serialize = false)
    public boolean isEncrypted() {
        // Checking set lists is enough, because addProtections files representation-level
        // descriptors under their set.
        if (period == null) return false;
        for (AdaptationSet as : period.adaptationSetList) {
            if (!as.contentProtectionList.isEmpty()) return true;
        }
        return false;
    }

    /** The representation with this id in a set of this contentType, or null. */
    public Representation getRepresentation(String id, String contentType) {
        // A null id, as when no audio was chosen, returns null. contentType is dereferenced, so it
        // must not be null.
        if (period == null || id == null) return null;
        for (AdaptationSet as : period.adaptationSetList) {
            // Ids are matched only inside sets of the requested type, so video and audio
            // representations may share an id.
            if (!contentType.equals(as.contentType)) continue;
            for (Representation rep : as.representationList) {
                if (id.equals(rep.id)) return rep;
            }
        }
        return null;
    }

    /** Files to download for a representation, initialization first; empty for a null id. */
    public List<MediaInfo> getMediaList(String representationId, String contentType) {
        List<MediaInfo> list = new ArrayList<>();
        Representation rep = getRepresentation(representationId, contentType);
        if (rep == null) return list;
        // The three blocks are independent, but parse sets at most one, so the list follows that
        // one's order: initialization first, then media.
        if (rep.segmentBase != null && rep.segmentBase.media != null) {
            list.add(new MediaInfo(contentType, rep.segmentBase.media));
        }
        if (rep.segmentList != null) {
            // An Initialization without sourceURL was given the base URL in segmentList, so it
            // still yields an entry here.
            if (rep.segmentList.initialization != null && rep.segmentList.initialization.sourceURL != null) {
                list.add(new MediaInfo(contentType, rep.segmentList.initialization.sourceURL));
            }
            for (SegmentURL s : rep.segmentList.segmentURLList) {
                list.add(new MediaInfo(contentType, s.media));
            }
        }
        if (rep.segmentTemplate != null) {
            // An empty initialization string is skipped, so no entry with an empty URL is
            // produced.
            if (rep.segmentTemplate.initialization != null && !rep.segmentTemplate.initialization.isEmpty()) {
                list.add(new MediaInfo(contentType, rep.segmentTemplate.initialization));
            }
            for (String u : rep.segmentTemplate.segmentUrlList) {
                list.add(new MediaInfo(contentType, u));
            }
        }
        return list;
    }

    // ---------------------------------------------------------------------------------------

    /** Period position and length a template needs to count its segments. */
    private static final class Timing {
        final Mpd mpd;
        final double periodStart;
        /**
         * -1 when the length is unknown; expandTemplate then relies on the next S t value, or on
         * the live window for duration templates.
         */
        final double periodSeconds;

        Timing(Mpd mpd, double periodStart, double periodSeconds) {
            this.mpd = mpd;
            this.periodStart = periodStart;
            this.periodSeconds = periodSeconds;
        }
    }

    /**
     * Copies schemeIdUri, value, any attribute with local name default_KID and the trimmed text of
     * a pssh child, adding one descriptor per element in document order.
     */
    private static void addProtections(AdaptationSet as, Element parent) {
        for (Element cpEl : parent.elements("ContentProtection")) {
            ContentProtection cp = new ContentProtection();
            cp.schemeIdUri = cpEl.attributeValue("schemeIdUri");
            cp.value = cpEl.attributeValue("value");
            for (Attribute a : cpEl.attributes()) {
                if ("default_KID".equals(a.getName())) cp.cenc__default_KID = a.getValue();
            }
            Element pssh = cpEl.element("pssh");
            if (pssh != null) cp.cenc__pssh = pssh.getTextTrim();
            as.contentProtectionList.add(cp);
        }
    }

    /**
     * Only the first BaseURL child counts; empty or whitespace-only text is treated as absent, so
     * the parent base is used.
     */
    private static String baseUrl(Element e) {
        Element b = e.element("BaseURL");
        if (b == null) return null;
        String text = b.getTextTrim();
        return text.isEmpty() ? null : text;
    }

    /** Which of SegmentTemplate / SegmentList / SegmentBase the deepest level that has one uses. */
    private static String segmentKind(Element[] levels) {
        // Scans Representation, then AdaptationSet, then Period; within one level SegmentTemplate
        // beats SegmentList, which beats SegmentBase.
        for (int i = levels.length - 1; i >= 0; i--) {
            for (String kind : new String[]{"SegmentTemplate", "SegmentList", "SegmentBase"}) {
                if (levels[i].element(kind) != null) return kind;
            }
        }
        return null;
    }

    /** The element of that name on the deepest level that has one. */
    private static Element closest(Element[] levels, String name) {
        for (int i = levels.length - 1; i >= 0; i--) {
            Element e = levels[i].element(name);
            if (e != null) return e;
        }
        return null;
    }

    /**
     * A missing sourceURL or media attribute falls back to the base URL itself.
     */
    private static SegmentList segmentList(Element listEl, String base) {
        SegmentList list = new SegmentList();
        Element initEl = listEl.element("Initialization");
        if (initEl != null) {
            list.initialization = new Initialization();
            String src = initEl.attributeValue("sourceURL");
            list.initialization.sourceURL = src == null ? base : resolve(base, src);
        }
        for (Element s : listEl.elements("SegmentURL")) {
            SegmentURL u = new SegmentURL();
            String media = s.attributeValue("media");
            u.media = media == null ? base : resolve(base, media);
            list.segmentURLList.add(u);
        }
        return list;
    }

    /**
     * Merges the SegmentTemplate attributes of Period, AdaptationSet and Representation (deeper
     * wins) and lists the segment URLs: from the SegmentTimeline (t, d, r with r=-1 running to the
     * next S or the period end), else from duration over the period length, else (live, no
     * length) the segments inside the time-shift window up to now.
     */
    private static SegmentTemplate expandTemplate(Element[] levels, Representation rep, String base, Timing timing) {
        // A later level's put replaces an attribute of the same name, so Representation values
        // override AdaptationSet ones, which override Period ones.
        Map<String, String> attrs = new LinkedHashMap<>();
        Element timeline = null;
        for (Element level : levels) {
            Element t = level.element("SegmentTemplate");
            if (t == null) continue;
            for (Attribute a : t.attributes()) attrs.put(a.getName(), a.getValue());
            // Only the deepest SegmentTimeline is kept; timelines from several levels are not
            // merged.
            if (t.element("SegmentTimeline") != null) timeline = t.element("SegmentTimeline");
        }
        SegmentTemplate st = new SegmentTemplate();
        if (attrs.get("initialization") != null) {
            // The initialization URL is filled with number and time 0, so any $Number$ or $Time$
            // in it becomes 0.
            st.initialization = resolve(base, fill(attrs.get("initialization"), rep, 0, 0));
        }
        String media = attrs.get("media");
        // Without media only the initialization is known and the segment list stays empty.
        if (media == null) return st;
        // A zero, negative or unparsable timescale becomes 1, so later products and divisions stay
        // defined.
        long timescale = Math.max(longAttr(attrs.get("timescale"), 1), 1);
        long number = longAttr(attrs.get("startNumber"), 1);
        long pto = longAttr(attrs.get("presentationTimeOffset"), 0);
        List<String> urls = st.segmentUrlList;
        if (timeline != null) {
            List<Element> ss = timeline.elements("S");
            // Without t on the first S, time starts at presentationTimeOffset; each S without t
            // continues where the previous one ended.
            long time = pto;
            for (int i = 0; i < ss.size() && urls.size() < MAX_SEGMENTS; i++) {
                Element s = ss.get(i);
                if (s.attributeValue("t") != null) time = longAttr(s.attributeValue("t"), time);
                long d = longAttr(s.attributeValue("d"), 0);
                // A missing or non-positive d stops the timeline, since later start times cannot
                // be derived.
                if (d <= 0) break;
                long r = longAttr(s.attributeValue("r"), 0);
                if (r < 0) {
                    long end = -1;
                    if (i + 1 < ss.size() && ss.get(i + 1).attributeValue("t") != null) {
                        end = longAttr(ss.get(i + 1).attributeValue("t"), -1);
                    } else if (timing.periodSeconds > 0) {
                        end = pto + Math.round(timing.periodSeconds * timescale);
                    }
                    // Negative r repeats to the end. With time 0, end 10000 and d 3000,
                    // (10000+2999)/3000-1 gives 3 repeats, so 4 segments are listed. An unknown
                    // end gives r 0, one segment.
                    r = end > time ? (end - time + d - 1) / d - 1 : 0;
                }
                // r counts repeats, so the loop runs r+1 times; number and time carry over into
                // the next S.
                for (long k = 0; k <= r && urls.size() < MAX_SEGMENTS; k++) {
                    urls.add(resolve(base, fill(media, rep, number, time)));
                    number++;
                    time += d;
                }
            }
            return st;
        }
        long duration = longAttr(attrs.get("duration"), 0);
        if (duration <= 0) return st;
        long first = number;
        long count = 0;
        // Period length rounded up to whole segments; the 1e-9 keeps exact multiples from rounding
        // up. 60 s at timescale 1000 with duration 4000 gives 15 segments, 61 s gives 16. With no
        // length and not live, count stays 0.
        if (timing.periodSeconds > 0) {
            count = (long) Math.ceil(timing.periodSeconds * timescale / duration - 1e-9);
        } else if (timing.mpd.isLive() && instant(timing.mpd.availabilityStartTime) != null) {
            Instant ast = instant(timing.mpd.availabilityStartTime);
            // Wall-clock seconds since the period began, from availabilityStartTime plus the
            // period start.
            double elapsed = (System.currentTimeMillis() - ast.toEpochMilli()) / 1000.0 - timing.periodStart;
            long available = (long) Math.floor(elapsed * timescale / duration);
            double depth = seconds(timing.mpd.timeShiftBufferDepth);
            // The window is the time-shift buffer in whole segments, at least 1, or 5 without a
            // depth; depth 30 s, timescale 1 and duration 2 give 15.
            long window = depth > 0 ? Math.max(1, (long) Math.floor(depth * timescale / duration)) : 5;
            count = Math.min(window, Math.max(available, 0));
            // Lists the newest count numbers: available 100, window 15 and startNumber 1 give
            // numbers 86 to 100. A negative elapsed time gives count 0.
            first = number + available - count;
        }
        for (long k = 0; k < Math.min(count, MAX_SEGMENTS); k++) {
            long n = first + k;
            // $Time$ is derived from the offset to startNumber: n 3, startNumber 1, duration 4000
            // and pto 0 give 8000.
            urls.add(resolve(base, fill(media, rep, n, pto + (n - number) * duration)));
        }
        return st;
    }

    /**
     * Group 1 may be empty to match $$. Group 2 is the printf-style width such as %05d, and group
     * 3 holds its digits.
     */
    private static final Pattern IDENTIFIER = Pattern.compile("\\$(RepresentationID|Number|Time|Bandwidth|)(%0?(\\d+)[dxX])?\\$");

    /** Fills $RepresentationID$, $Bandwidth$, $Number$, $Time$ (with an optional %0Nd width) and $$. */
    private static String fill(String template, Representation rep, long number, long time) {
        Matcher m = IDENTIFIER.matcher(template);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String name = m.group(1);
            String value;
            // $$ stands for a literal dollar sign.
            if (name.isEmpty()) {
                value = "$";
            } else if (name.equals("RepresentationID")) {
                value = rep.id == null ? "" : rep.id;
            } else {
                // Bandwidth is converted from its attribute string by AdaptationSet.number.
                long v = name.equals("Number") ? number : name.equals("Time") ? time : AdaptationSet.number(rep.bandwidth);
                String fmt = m.group(2);
                // A width without the leading zero, like %5d, becomes %05d, so $Number%5d$ with 42
                // gives 00042; x and X give hexadecimal.
                value = fmt == null ? String.valueOf(v) : String.format(Locale.ROOT, fmt.startsWith("%0") ? fmt : "%0" + fmt.substring(1), v);
            }
            // quoteReplacement stops dollar signs and backslashes in ids from being read as group
            // references.
            m.appendReplacement(out, Matcher.quoteReplacement(value));
        }
        m.appendTail(out);
        return out.toString();
    }

    /**
     * An explicit ContentComponent contentType wins. Otherwise mime types decide, the set's first
     * and then each representation's. Codec prefixes come next in the same order, and the result
     * is null if nothing matches.
     */
    private static String guessContentType(AdaptationSet as, Element asEl) {
        List<String> hints = new ArrayList<>();
        hints.add(as.mimeType);
        Element component = asEl.element("ContentComponent");
        if (component != null && component.attributeValue("contentType") != null) {
            return component.attributeValue("contentType");
        }
        for (Representation rep : as.representationList) hints.add(rep.mimeType);
        for (String mime : hints) {
            if (mime == null) continue;
            if (mime.startsWith("video/")) return "video";
            if (mime.startsWith("audio/")) return "audio";
            if (mime.startsWith("text/") || mime.contains("ttml") || mime.contains("vtt")) return "text";
            if (mime.startsWith("image/")) return "image";
        }
        List<String> codecs = new ArrayList<>();
        codecs.add(as.codecs);
        for (Representation rep : as.representationList) codecs.add(rep.codecs);
        for (String c : codecs) {
            if (c == null) continue;
            String lc = c.toLowerCase(Locale.ROOT);
            if (lc.matches("^(avc|hvc|hev|vp0?8|vp0?9|av01|dvh|mp4v).*")) return "video";
            if (lc.matches("^(mp4a|opus|ac-3|ec-3|ac-4|flac|vorbis|dtsc|mp3).*")) return "audio";
            if (lc.matches("^(wvtt|stpp|tx3g).*")) return "text";
        }
        return null;
    }

    /**
     * Blank or unparsable text yields def, so a bad attribute falls back to its default instead of
     * failing the parse.
     */
    private static long longAttr(String s, long def) {
        if (s == null || s.trim().isEmpty()) return def;
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static final Pattern ISO_DURATION = Pattern.compile(
            "^P(?:([\\d.]+)Y)?(?:([\\d.]+)M)?(?:([\\d.]+)W)?(?:([\\d.]+)D)?(?:T(?:([\\d.]+)H)?(?:([\\d.]+)M)?(?:([\\d.]+)S)?)?$");

    /** ISO 8601 duration in seconds, -1 when absent or malformed. */
    public static double seconds(String iso) {
        if (iso == null) return -1;
        Matcher m = ISO_DURATION.matcher(iso.trim());
        if (!m.matches()) return -1;
        // Years count as 365 days and months as 30, so P1M is 2592000 s. Fractions are allowed in
        // any field, and a bare P gives 0.
        double[] unit = {365 * 86400.0, 30 * 86400.0, 7 * 86400.0, 86400.0, 3600.0, 60.0, 1.0};
        double total = 0;
        try {
            for (int i = 0; i < unit.length; i++) {
                if (m.group(i + 1) != null) total += Double.parseDouble(m.group(i + 1)) * unit[i];
            }
        } catch (NumberFormatException e) {
            return -1;
        }
        return total;
    }

    /** xs:dateTime (a missing zone means UTC), or null. */
    private static Instant instant(String text) {
        if (text == null) return null;
        try {
            // Text with a zone offset or Z parses here; text without one falls back to
            // LocalDateTime read as UTC.
            return OffsetDateTime.parse(text.trim()).toInstant();
        } catch (RuntimeException e) {
            try {
                return LocalDateTime.parse(text.trim()).toInstant(ZoneOffset.UTC);
            } catch (RuntimeException e2) {
                return null;
            }
        }
    }

    /** Resolves ref against base as playlists do; a missing ref is the base itself. */
    private static String resolve(String base, String ref) {
        return ref == null ? base : M3U8.resolve(base, ref);
    }
}

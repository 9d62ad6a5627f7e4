package com.valretro.download.m3u8;

import com.alibaba.fastjson2.annotation.JSONField;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A parsed HLS playlist, either a master playlist (EXT_X_STREAM_INF_LIST / EXT_X_MEDIA_LIST) or a
 * media playlist (EXT_INF_LIST). All URIs are resolved against m3u8Url. Stored as JSON
 * (fastjson2, public fields) in the task folder and handed to the picker the same way.
 */
public class M3U8 {
    /** URL the playlist was loaded from; the base of its relative URIs. */
    public String m3u8Url;
    public int EXT_X_TARGETDURATION;
    public long EXT_X_MEDIA_SEQUENCE;
    /** VOD, EVENT or null. */
    public String EXT_X_PLAYLIST_TYPE;
    public boolean EXT_X_ENDLIST;
    public List<ExtInf> EXT_INF_LIST = new ArrayList<>();
    public List<ExtXStreamInf> EXT_X_STREAM_INF_LIST = new ArrayList<>();
    public List<ExtXMedia> EXT_X_MEDIA_LIST = new ArrayList<>();

    /**
     * Parses playlist text loaded from url (which may be empty, leaving relative URIs as written).
     * Throws IOException when the text is not an HLS playlist.
     */
    public static M3U8 parse(String url, String text) throws IOException {
        M3U8 m = new M3U8();
        m.m3u8Url = url;
        if (text == null) throw new IOException("empty m3u8");
        String[] lines = text.replace("\uFEFF", "").split("\r?\n|\r");
        boolean header = false;
        double pendingDuration = -1;
        String pendingRange = null;
        ExtXStreamInf pendingStream = null;
        ExtXKey key = null;
        ExtXMap map = null;
        // Where the previous sub-range of each resource ended, for EXT-X-BYTERANGE without offset.
        Map<String, Long> rangeEnds = new LinkedHashMap<>();
        long sequence = 0;
        boolean sequenceSet = false;
        for (String raw : lines) {
            String line = raw.trim();
            if (line.isEmpty()) continue;
            if (!header) {
                if (!line.startsWith("#EXTM3U")) throw new IOException("not a m3u8 playlist");
                header = true;
                continue;
            }
            if (line.startsWith("#")) {
                int colon = line.indexOf(':');
                String tag = colon < 0 ? line : line.substring(0, colon);
                String value = colon < 0 ? "" : line.substring(colon + 1).trim();
                switch (tag) {
                    case "#EXTINF":
                        String d = value.contains(",") ? value.substring(0, value.indexOf(',')) : value;
                        pendingDuration = parseDouble(d);
                        break;
                    case "#EXT-X-BYTERANGE":
                        pendingRange = value;
                        break;
                    case "#EXT-X-TARGETDURATION":
                        m.EXT_X_TARGETDURATION = (int) Math.ceil(parseDouble(value));
                        break;
                    case "#EXT-X-MEDIA-SEQUENCE":
                        m.EXT_X_MEDIA_SEQUENCE = (long) parseDouble(value);
                        if (!sequenceSet) sequence = m.EXT_X_MEDIA_SEQUENCE;
                        break;
                    case "#EXT-X-PLAYLIST-TYPE":
                        m.EXT_X_PLAYLIST_TYPE = value.toUpperCase(Locale.ROOT);
                        break;
                    case "#EXT-X-ENDLIST":
                        m.EXT_X_ENDLIST = true;
                        break;
                    case "#EXT-X-KEY": {
                        Map<String, String> a = attributes(value);
                        String method = a.get("METHOD");
                        if (method == null || method.equalsIgnoreCase("NONE")) {
                            key = null;
                        } else {
                            key = new ExtXKey();
                            key.METHOD = method;
                            key.URI = a.containsKey("URI") ? resolve(url, a.get("URI")) : null;
                            key.IV = a.get("IV");
                        }
                        break;
                    }
                    case "#EXT-X-MAP": {
                        Map<String, String> a = attributes(value);
                        map = new ExtXMap();
                        map.URI = resolve(url, a.get("URI"));
                        map.BYTERANGE = a.containsKey("BYTERANGE") ? normalizeRange(a.get("BYTERANGE"), map.URI, rangeEnds) : null;
                        break;
                    }
                    case "#EXT-X-STREAM-INF": {
                        Map<String, String> a = attributes(value);
                        pendingStream = new ExtXStreamInf();
                        pendingStream.BANDWIDTH = (long) parseDouble(a.get("BANDWIDTH"));
                        pendingStream.CODECS = a.get("CODECS");
                        pendingStream.RESOLUTION = a.get("RESOLUTION");
                        pendingStream.AUDIO = a.get("AUDIO");
                        pendingStream.SUBTITLES = a.get("SUBTITLES");
                        break;
                    }
                    case "#EXT-X-MEDIA": {
                        Map<String, String> a = attributes(value);
                        ExtXMedia media = new ExtXMedia();
                        media.TYPE = a.get("TYPE");
                        media.GROUP_ID = a.get("GROUP-ID");
                        media.NAME = a.get("NAME");
                        media.LANGUAGE = a.get("LANGUAGE");
                        media.URI = a.containsKey("URI") ? resolve(url, a.get("URI")) : null;
                        m.EXT_X_MEDIA_LIST.add(media);
                        break;
                    }
                    default:
                        break;
                }
                continue;
            }
            // A URI line: a variant after EXT-X-STREAM-INF, otherwise a media segment.
            String uri = resolve(url, line);
            if (pendingStream != null) {
                pendingStream.url = uri;
                m.EXT_X_STREAM_INF_LIST.add(pendingStream);
                pendingStream = null;
                continue;
            }
            sequenceSet = true;
            ExtInf seg = new ExtInf();
            seg.url = uri;
            seg.duration = Math.max(pendingDuration, 0);
            seg.BYTERANGE = pendingRange == null ? null : normalizeRange(pendingRange, uri, rangeEnds);
            if (key != null) {
                ExtXKey k = new ExtXKey();
                k.METHOD = key.METHOD;
                k.URI = key.URI;
                k.IV = key.IV != null ? key.IV
                        : "0x" + String.format(Locale.ROOT, "%032x", BigInteger.valueOf(sequence));
                seg.extXKey = k;
            }
            seg.extXMap = map;
            m.EXT_INF_LIST.add(seg);
            sequence++;
            pendingDuration = -1;
            pendingRange = null;
        }
        if (!header) throw new IOException("not a m3u8 playlist");
        return m;
    }

    /** True for a master playlist (it lists variant streams). */
    @JSONField(serialize = false)
    public boolean isMaster() {
        return !EXT_X_STREAM_INF_LIST.isEmpty();
    }

    /** A media playlist that may still grow: no EXT-X-ENDLIST (and not declared VOD). */
    @JSONField(serialize = false)
    public boolean isLive() {
        return !isMaster() && !EXT_X_ENDLIST && !"VOD".equals(EXT_X_PLAYLIST_TYPE);
    }

    @JSONField(serialize = false)
    public boolean isEncrypted() {
        return getEncryptMethod() != null;
    }

    /** METHOD of the first key in force for a segment ("AES-128", "SAMPLE-AES", ...), or null. */
    @JSONField(serialize = false)
    public String getEncryptMethod() {
        for (ExtInf seg : EXT_INF_LIST) {
            if (seg.extXKey != null) return seg.extXKey.METHOD;
        }
        return null;
    }

    /**
     * Renditions of the given TYPE and GROUP-ID that have their own playlist (a rendition without
     * URI is inside the variant stream and needs no separate download).
     */
    public List<ExtXMedia> getGroupExtXMedia(String type, String groupId) {
        List<ExtXMedia> list = new ArrayList<>();
        if (groupId == null) return list;
        for (ExtXMedia media : EXT_X_MEDIA_LIST) {
            if (type.equals(media.TYPE) && groupId.equals(media.GROUP_ID)
                    && media.URI != null && !media.URI.isEmpty()) {
                list.add(media);
            }
        }
        return list;
    }

    /**
     * Writes a VOD playlist over the downloaded segments (saveDir + getFileName(), named relative to
     * the file, which should sit in saveDir). The segments are stored decrypted with their init
     * section prepended, so no EXT-X-KEY or EXT-X-MAP is written; missing segments are left out.
     * Nothing is written when no segment file exists.
     */
    public void toLocalM3U8File(File file, String saveDir) throws IOException {
        if (file.exists()) file.delete();
        StringBuilder body = new StringBuilder();
        double target = EXT_X_TARGETDURATION;
        int count = 0;
        for (ExtInf seg : EXT_INF_LIST) {
            String name = seg.getFileName();
            if (!new File(saveDir + name).exists()) continue;
            target = Math.max(target, seg.duration);
            body.append("#EXTINF:").append(formatDuration(seg.duration)).append(",\n").append(name).append('\n');
            count++;
        }
        if (count == 0) return;
        String text = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + (int) Math.ceil(target)
                + "\n#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-PLAYLIST-TYPE:VOD\n" + body + "#EXT-X-ENDLIST\n";
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------------------------------

    private static String formatDuration(double d) {
        String s = String.format(Locale.ROOT, "%.6f", d);
        s = s.replaceAll("0+$", "");
        return s.endsWith(".") ? s + "0" : s;
    }

    private static double parseDouble(String s) {
        if (s == null) return 0;
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** "n[@o]" to "n@o"; a missing offset continues after the previous sub-range of the same URI. */
    private static String normalizeRange(String range, String uri, Map<String, Long> rangeEnds) {
        range = range.trim();
        int at = range.indexOf('@');
        long length = Long.parseLong((at < 0 ? range : range.substring(0, at)).trim());
        long offset;
        if (at >= 0) {
            offset = Long.parseLong(range.substring(at + 1).trim());
        } else {
            Long end = rangeEnds.get(uri);
            offset = end == null ? 0 : end;
        }
        rangeEnds.put(uri, offset + length);
        return length + "@" + offset;
    }

    /** Attribute list: NAME=value pairs split on commas outside quoted strings; quotes removed. */
    static Map<String, String> attributes(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        int i = 0;
        int n = text.length();
        while (i < n) {
            int eq = text.indexOf('=', i);
            if (eq < 0) break;
            String name = text.substring(i, eq).trim();
            int j = eq + 1;
            String value;
            if (j < n && text.charAt(j) == '"') {
                int close = text.indexOf('"', j + 1);
                if (close < 0) close = n;
                value = text.substring(j + 1, close);
                j = close + 1;
                int comma = text.indexOf(',', j);
                j = comma < 0 ? n : comma + 1;
            } else {
                int comma = text.indexOf(',', j);
                int end = comma < 0 ? n : comma;
                value = text.substring(j, end).trim();
                j = end + 1;
            }
            map.put(name.toUpperCase(Locale.ROOT), value);
            i = j;
        }
        return map;
    }

    /** Resolves ref against base (RFC 3986); an empty base or an unparsable pair leaves ref as is. */
    public static String resolve(String base, String ref) {
        if (ref == null) return null;
        ref = ref.trim();
        if (base == null || base.isEmpty() || ref.matches("^[A-Za-z][A-Za-z0-9+.-]*:.*")) return ref;
        if (ref.startsWith("?")) return base.trim().replaceAll("[?#].*$", "") + ref;
        try {
            return URI.create(base.trim()).resolve(URI.create(ref)).toString();
        } catch (IllegalArgumentException e) {
            try {
                return new URL(new URL(base.trim()), ref).toString();
            } catch (Exception e2) {
                return ref;
            }
        }
    }
}

package com.valretro.download.m3u8;

import com.alibaba.fastjson2.annotation.JSONField;

import app.util.UrlFileUtils;

/**
 * One media segment (EXTINF + URI line). url is absolute (or as written when the playlist had no
 * base URL); BYTERANGE is "length@offset" (the offset filled in from the previous sub-range when the
 * tag leaves it out) or null; extXKey/extXMap are the key and init section in force for it.
 */
public class ExtInf {
    public String url;
    public double duration;
    public String BYTERANGE;
    public ExtXKey extXKey;
    public ExtXMap extXMap;

    @JSONField(serialize = false)
    public long getByteRangeLength() {
        return rangeLength(BYTERANGE);
    }

    @JSONField(serialize = false)
    public long getByteRangeOffset() {
        return rangeOffset(BYTERANGE);
    }

    /** Local file name, unique per URL and byte range; keeps the URL's extension (".ts" if none). */
    @JSONField(serialize = false)
    public String getFileName() {
        return localName(url, BYTERANGE, "ts");
    }

    static long rangeLength(String range) {
        if (range == null || range.isEmpty()) return 0;
        int at = range.indexOf('@');
        return Long.parseLong((at < 0 ? range : range.substring(0, at)).trim());
    }

    static long rangeOffset(String range) {
        if (range == null) return 0;
        int at = range.indexOf('@');
        return at < 0 ? 0 : Long.parseLong(range.substring(at + 1).trim());
    }

    static String localName(String url, String range, String defaultExt) {
        String key = range == null ? String.valueOf(url) : url + "@" + range;
        String path = String.valueOf(url).split("[?#]", 2)[0];
        String last = path.substring(path.lastIndexOf('/') + 1);
        int dot = last.lastIndexOf('.');
        String ext = dot >= 0 ? last.substring(dot + 1) : "";
        if (!ext.matches("[A-Za-z0-9]{1,5}")) ext = defaultExt;
        return UrlFileUtils.md5(key) + "." + ext;
    }
}

package com.valretro.download.m3u8;

import com.alibaba.fastjson2.annotation.JSONField;

/**
 * EXT-X-MAP: the media initialization section of the segments after it. URI is absolute;
 * BYTERANGE is "length@offset" or null for the whole resource.
 */
public class ExtXMap {
    public String URI;
    public String BYTERANGE;

    @JSONField(serialize = false)
    public long getByteRangeLength() {
        return ExtInf.rangeLength(BYTERANGE);
    }

    @JSONField(serialize = false)
    public long getByteRangeOffset() {
        return ExtInf.rangeOffset(BYTERANGE);
    }

    /** Local file name, unique per URI and byte range. */
    @JSONField(serialize = false)
    public String getFileName() {
        return ExtInf.localName(URI, BYTERANGE, "mp4");
    }
}

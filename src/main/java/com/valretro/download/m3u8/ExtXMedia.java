package com.valretro.download.m3u8;

import java.io.Serializable;

/**
 * EXT-X-MEDIA rendition of a master playlist (TYPE AUDIO, SUBTITLES, ...). URI is absolute, null
 * when the rendition is carried in the variant stream itself.
 */
public class ExtXMedia implements Serializable {
    private static final long serialVersionUID = 1L;

    public String TYPE;
    public String GROUP_ID;
    public String NAME;
    public String LANGUAGE;
    public String URI;

    /** Label for pickers, e.g. "English (en)". */
    public String getSummaryInfo() {
        String name = NAME != null && !NAME.isEmpty() ? NAME : "unknown";
        return LANGUAGE != null && !LANGUAGE.isEmpty() ? name + " (" + LANGUAGE + ")" : name;
    }
}

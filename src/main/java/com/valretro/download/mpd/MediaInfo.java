package com.valretro.download.mpd;

/** One file to download for a representation: its URL and the AdaptationSet's contentType. */
public class MediaInfo {
    public String contentType;
    private final String mediaUrl;

    public MediaInfo(String contentType, String mediaUrl) {
        this.contentType = contentType;
        this.mediaUrl = mediaUrl;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }
}

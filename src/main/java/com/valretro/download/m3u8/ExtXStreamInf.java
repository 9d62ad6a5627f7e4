package com.valretro.download.m3u8;

import java.util.ArrayList;
import java.util.List;

/**
 * EXT-X-STREAM-INF variant of a master playlist; url is the absolute URI of its media playlist,
 * AUDIO/SUBTITLES the GROUP-IDs of its renditions.
 */
public class ExtXStreamInf {
    public String url;
    public long BANDWIDTH;
    public String CODECS;
    public String RESOLUTION;
    public String AUDIO;
    public String SUBTITLES;

    /** Label for pickers, e.g. "1280x720 | 2.5 Mbps | avc1.4d401f,mp4a.40.2". */
    public String getSummaryInfo() {
        List<String> parts = new ArrayList<>();
        if (RESOLUTION != null && !RESOLUTION.isEmpty()) parts.add(RESOLUTION);
        if (BANDWIDTH > 0) parts.add(formatBitrate(BANDWIDTH));
        if (CODECS != null && !CODECS.isEmpty()) parts.add(CODECS);
        return parts.isEmpty() ? "unknown" : String.join(" | ", parts);
    }

    public static String formatBitrate(long bps) {
        if (bps >= 1_000_000) return String.format(java.util.Locale.US, "%.1f Mbps", bps / 1_000_000.0);
        return (bps / 1000) + " Kbps";
    }
}

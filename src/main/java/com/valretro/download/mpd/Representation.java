package com.valretro.download.mpd;

import com.alibaba.fastjson2.annotation.JSONField;
import com.valretro.download.m3u8.ExtXStreamInf;

import java.util.ArrayList;
import java.util.List;

/**
 * A Representation. Its String fields are the XML attributes of the same name (read at parse,
 * written back by MpdMerger.writeAttributes); exactly one of segmentBase / segmentList /
 * segmentTemplate is set when the MPD says where its media is.
 */
public class Representation {
    public String id;
    public String bandwidth;
    public String width;
    public String height;
    public String codecs;
    public String mimeType;
    public String frameRate;
    public String sar;
    public String audioSamplingRate;
    public String startWithSAP;

    /** The set that lists this representation; not serialised, relinked by Mpd.handleAdaptationSet. */
    @JSONField(serialize = false, deserialize = false)
    public AdaptationSet adaptationSet;

    public SegmentBase segmentBase;
    public SegmentList segmentList;
    public SegmentTemplate segmentTemplate;

    /** Label for pickers, e.g. "1920x1080 | 4.5 Mbps | avc1.640028". */
    @JSONField(serialize = false)
    public String getSummaryInfo() {
        List<String> parts = new ArrayList<>();
        if (notEmpty(width) && notEmpty(height)) parts.add(width + "x" + height);
        if (notEmpty(frameRate)) parts.add(frameRate + "fps");
        long bps = AdaptationSet.number(bandwidth);
        if (bps > 0) parts.add(ExtXStreamInf.formatBitrate(bps));
        if (notEmpty(codecs)) parts.add(codecs);
        if (notEmpty(audioSamplingRate)) parts.add(audioSamplingRate + "Hz");
        if (parts.isEmpty()) parts.add(notEmpty(id) ? id : "unknown");
        return String.join(" | ", parts);
    }

    private static boolean notEmpty(String s) {
        return s != null && !s.isEmpty();
    }
}

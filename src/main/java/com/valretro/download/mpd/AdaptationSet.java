package com.valretro.download.mpd;

import java.util.ArrayList;
import java.util.List;

/**
 * An AdaptationSet. Its String fields are the XML attributes of the same name; contentType is
 * filled in at parse ("video", "audio", "text", "image") from mimeType or codecs when the MPD
 * leaves it out.
 */
public class AdaptationSet {
    public String id;
    public String contentType;
    public String mimeType;
    public String codecs;
    public String lang;
    public String par;
    public String frameRate;
    public String maxWidth;
    public String maxHeight;
    public String maxFrameRate;
    public String audioSamplingRate;
    public String segmentAlignment;
    public String subsegmentAlignment;
    public String startWithSAP;
    public String subsegmentStartsWithSAP;
    public String bitstreamSwitching;

    public List<Representation> representationList = new ArrayList<>();
    public List<ContentProtection> contentProtectionList = new ArrayList<>();

    /** Best first: higher bandwidth, then greater height. */
    public static int compareRepresentations(Representation r1, Representation r2) {
        int c = Long.compare(number(r2.bandwidth), number(r1.bandwidth));
        return c != 0 ? c : Long.compare(number(r2.height), number(r1.height));
    }

    static long number(String s) {
        if (s == null) return 0;
        try {
            return (long) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

package com.valretro.download.mpd;

import java.util.ArrayList;
import java.util.List;

/**
 * A SegmentTemplate expanded for one representation at parse time: the initialization URL and
 * every media URL ($RepresentationID$, $Bandwidth$, $Number$, $Time$ filled in, resolved).
 */
public class SegmentTemplate {
    public String initialization;
    public List<String> segmentUrlList = new ArrayList<>();
}

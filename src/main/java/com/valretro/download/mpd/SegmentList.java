package com.valretro.download.mpd;

import java.util.ArrayList;
import java.util.List;

/** Explicit segment list of a representation. */
public class SegmentList {
    public Initialization initialization;
    public List<SegmentURL> segmentURLList = new ArrayList<>();
}

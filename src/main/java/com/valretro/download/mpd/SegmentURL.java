package com.valretro.download.mpd;

/** One SegmentURL of a SegmentList; media is absolute after parsing a remote MPD. */
public class SegmentURL {
    public String media;
}

package com.valretro.download.mpd;

/** Initialization of a SegmentList; sourceURL is absolute after parsing a remote MPD. */
public class Initialization {
    public String sourceURL;
}

package com.valretro.download.mpd;

/** A representation stored as one file: media is its resolved BaseURL. */
public class SegmentBase {
    public String media;
}

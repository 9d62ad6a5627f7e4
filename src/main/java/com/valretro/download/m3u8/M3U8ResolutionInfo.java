package com.valretro.download.m3u8;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The variant, audio rendition and subtitles chosen from a master playlist; returned by the picker
 * as an intent extra and kept as JSON in Plan.extral.
 */
public class M3U8ResolutionInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String videoUrl;
    public long videoBANDWIDTH;
    public String videoCODECS;
    public ExtXMedia audio;
    public List<ExtXMedia> subtitleList = new ArrayList<>();
}

package com.valretro.download.mpd;

import java.util.ArrayList;
import java.util.List;

/**
 * The (first) Period of an MPD. duration is the attribute as written (ISO 8601), or the MPD's
 * mediaPresentationDuration when the Period has none.
 */
public class Period {
    public String duration;
    public List<AdaptationSet> adaptationSetList = new ArrayList<>();
}

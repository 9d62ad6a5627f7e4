package com.valretro.download.mpd;

import com.valretro.download.core.Plan;

import java.io.File;

/** What a DASH merge needs: the task's plan and the local MPD (video.mpd) over the downloaded files. */
public class MPDMergeData {
    public Plan plan;
    public File mpdFile;
}

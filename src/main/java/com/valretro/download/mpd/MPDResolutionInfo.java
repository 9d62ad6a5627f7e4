package com.valretro.download.mpd;

import java.io.Serializable;

/**
 * The representations chosen in the MPD picker (audio id null when there is none); returned as an
 * intent extra and kept as JSON in Plan.extral.
 */
public class MPDResolutionInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String videoRepresentationId;
    public String audioRepresentationId;
}

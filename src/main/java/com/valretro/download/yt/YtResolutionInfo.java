package com.valretro.download.yt;

import java.io.Serializable;

/**
 * The streams chosen in YtResolutionActivity: an audio stream, optionally a video stream (null for
 * audio only), and whether the audio is re-encoded at a higher bitrate. Kept as JSON in Plan.extral.
 */
public class YtResolutionInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String videoUrl;
    public String audioUrl;
    public boolean boostAudio;
}

package com.valretro.player;

import java.io.Serializable;

public class VideoPlayerSetting implements Serializable {
    /**
     * Playback goes on after leaving the screen, with a notification to control it.
     */
    public boolean backgroundPlay;

    public static VideoPlayerSetting getDefault() {
        return new VideoPlayerSetting();
    }
}

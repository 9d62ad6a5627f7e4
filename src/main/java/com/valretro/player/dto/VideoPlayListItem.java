package com.valretro.player.dto;

import java.util.Map;

/**
 * One playlist entry; it travels to the player as JSON.
 */
public class VideoPlayListItem {
    public String videoUri;
    public String title;
    public Map<String, String> headers;
}

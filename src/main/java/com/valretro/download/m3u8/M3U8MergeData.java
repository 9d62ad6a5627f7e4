package com.valretro.download.m3u8;

import com.valretro.download.core.Plan;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * What an HLS merge needs: the task's plan, the local playlist to give ffmpeg (video.m3u8, or
 * stream.m3u8 over video and audio) and the local subtitle playlists.
 */
public class M3U8MergeData {
    public Plan plan;
    public File m3u8File;
    public List<File> subtitleFileList = new ArrayList<>();
}

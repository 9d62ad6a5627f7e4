/*
 * Plays video from either a single URI (intent data or shared text) or a JSON playlist built by
 * launch, and hands the list to VideoPlayerView. The VideoPlayerSetting comes from the intent
 * extra or the default. It decides whether playback goes on when the activity pauses outside
 * picture-in-picture. Back presses go to the player view first, and the view is released on
 * destroy.
 */
package com.valretro.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.alibaba.fastjson2.JSON;
import com.valretro.player.dto.VideoPlayListItem;

import resources.LayoutIds;
import player.ui.PlaylistItemConsumer;
import resources.ViewIds;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import app.activity.ActivityCaller;
import base.ComponentHelper;

public class VideoPlayerActivity extends ActivityCaller {

    private VideoPlayerView playerView;
    private VideoPlayerSetting setting;

    public static void prepareItem(VideoPlayListItem item) {
        addFileScheme(item);
    }

    private static void addFileScheme(VideoPlayListItem item) {
        if (item.videoUri.startsWith("/")) {
            item.videoUri = "file://" + item.videoUri;
        }
    }

    public static void launch(Context context, List<VideoPlayListItem> items, int index, VideoPlayerSetting setting) {
        // Every item goes through PlaylistItemConsumer before the list is serialized for the
        // intent.
        items.forEach(new PlaylistItemConsumer());
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        // The list travels as a JSON string under "playList", and loadIntent parses it back with
        // the same key and the "playListIndex" extra.
        intent.putExtra("playList", JSON.toJSONString(items));
        intent.putExtra("playListIndex", index);
        intent.putExtra("setting", setting);
        context.startActivity(intent);
    }

    /**
     * A single URI wins over any playlist extra. When a URI is used, the setting is reset to the
     * default, which replaces the one read in onCreate. With neither a URI nor a playlist, nothing
     * is loaded.
     */
    private void loadIntent(Intent intent) {
        List<VideoPlayListItem> items = new LinkedList<>();
        int startIndex = 0;

        Uri uri = intent.getData();
        if (uri == null) {
            try {
                String text = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (StringUtils.isNotEmpty(text)) {
                    uri = Uri.parse(text);
                }
            } catch (Exception e) {
                // A failure while reading or parsing the shared text shows a toast and closes the
                // activity.
                Toast.makeText(this, "error video url", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        }

        if (uri != null) {
            VideoPlayListItem item = new VideoPlayListItem();
            item.videoUri = uri.toString();
            items.add(item);
            setting = VideoPlayerSetting.getDefault();
        } else {
            String data = intent.getStringExtra("playList");
            if (StringUtils.isNotEmpty(data)) {
                startIndex = intent.getIntExtra("playListIndex", 0);
                items = JSON.parseArray(data, VideoPlayListItem.class);
            }
        }

        // Returns without touching the player view when no URI and no playlist were found.
        if (items.isEmpty()) return;

        // Playback starts at startIndex from position 0.
        playerView.loadPlaylist(items, startIndex, 0L, setting);
    }

    @Override
    public void onBackPressed() {
        // Falls back to the default back behaviour only when the player view does not consume the
        // press.
        if (!playerView.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ComponentHelper.from(this).setup();
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.PLAYER_LAYOUT);

        playerView = findViewById(ViewIds.PLAYER);
        // The setting is read before loadIntent, which may replace it with the default for
        // single-URI launches.
        setting = (VideoPlayerSetting) getIntent().getSerializableExtra("setting");
        if (setting == null) {
            setting = VideoPlayerSetting.getDefault();
        }

        loadIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (playerView != null) {
            playerView.release();
            // Clearing the field makes any later onNewIntent skip loading.
            playerView = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (playerView != null) {
            loadIntent(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses when leaving the foreground, unless picture-in-picture is active or the setting
        // allows background play.
        if (!isInPictureInPictureMode() && !setting.backgroundPlay) {
            if (playerView != null) {
                playerView.getPlayer().pause();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping while in picture-in-picture finishes the activity.
        if (isInPictureInPictureMode()) {
            finish();
        }
    }

}

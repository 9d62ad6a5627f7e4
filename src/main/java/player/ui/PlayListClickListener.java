package player.ui;

import android.view.View;

import com.valretro.player.VideoPlayerView;

/**
 * Click listener that passes each click and its view to VideoPlayerView.onPlayListClick.
 */
public final  class PlayListClickListener implements View.OnClickListener {
    public final   VideoPlayerView playerView;

    public PlayListClickListener(VideoPlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public final void onClick(View view) {
        VideoPlayerView.onPlayListClick(this.playerView, view);
    }
 }

package player.ui;

import android.view.View;

import com.valretro.player.VideoPlayerView;

/**
 * Click listener that passes each click and its view to VideoPlayerView.onScaleTypeClick, unchanged.
 */
public final  class ScaleTypeClickListener implements View.OnClickListener {
    public final   VideoPlayerView playerView;

    public ScaleTypeClickListener(VideoPlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public final void onClick(View view) {
        VideoPlayerView.onScaleTypeClick(this.playerView, view);
    }
 }

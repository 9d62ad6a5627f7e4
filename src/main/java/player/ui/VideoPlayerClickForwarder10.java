package player.ui;

import android.view.View;

import com.valretro.player.VideoPlayerView;

/**
 * Click listener that passes each click and its view to VideoPlayerView.onScaleTypeClick, unchanged.
 */
public final  class VideoPlayerClickForwarder10 implements View.OnClickListener {
    public final   VideoPlayerView playerView;

    public VideoPlayerClickForwarder10(VideoPlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public final void onClick(View view) {
        VideoPlayerView.onScaleTypeClick(this.playerView, view);
    }
 }

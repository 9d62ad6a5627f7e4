package player.ui;

import android.view.View;

import com.valretro.player.VideoPlayerView;

/**
 * Click listener that passes each click and its view to VideoPlayerView.onCloseClick.
 */
public final  class CloseClickListener implements  View.OnClickListener {
    public final   VideoPlayerView playerView;

    public CloseClickListener(VideoPlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public final void onClick(View view) {
        VideoPlayerView.onCloseClick(this.playerView, view);
    }
 }

package player.ui;

import android.view.View;

import com.valretro.player.VideoPlayerView;

/**
 * Click listener that passes each click and its view to VideoPlayerView.onShuffleClick.
 */
public final  class ShuffleClickListener implements View.OnClickListener {
    public final   VideoPlayerView playerView;

    public ShuffleClickListener(VideoPlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public final void onClick(View view) {
        VideoPlayerView.onShuffleClick(this.playerView, view);
    }
 }

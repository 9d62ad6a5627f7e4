package player.ui;

import android.view.View;

import com.valretro.player.VideoPlayerView;

/**
 * Click listener that passes each click and its view to VideoPlayerView.onSpeedClick.
 */
public final  class SpeedClickListener implements View.OnClickListener {
    public final   VideoPlayerView playerView;

    public SpeedClickListener(VideoPlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public final void onClick(View view) {
        VideoPlayerView.onSpeedClick(this.playerView, view);
    }
 }

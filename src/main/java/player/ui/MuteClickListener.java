package player.ui;

import android.view.View;

import com.valretro.player.VideoPlayerView;

/**
 * Click listener that passes each click and its view to VideoPlayerView.onMuteClick, unchanged.
 */
public final  class MuteClickListener implements View.OnClickListener {
    public final   VideoPlayerView playerView;

    public MuteClickListener(VideoPlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public final void onClick(View view) {
        VideoPlayerView.onMuteClick(this.playerView, view);
    }
 }

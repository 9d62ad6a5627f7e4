package player.ui;

import android.view.View;

import com.valretro.player.VideoPlayerView;

/**
 * Click listener that passes each click and its view to VideoPlayerView.onSubtitleClick.
 */
public final  class SubtitleClickListener implements View.OnClickListener {
    public final   VideoPlayerView playerView;

    public SubtitleClickListener(VideoPlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public final void onClick(View view) {
        VideoPlayerView.onSubtitleClick(this.playerView, view);
    }
 }

package player.ui;

import android.view.View;

import com.valretro.player.VideoPlayerView;

/**
 * Click listener that passes each click and its view to VideoPlayerView.onRepeatTypeClick.
 */
public final  class RepeatTypeClickListener implements View.OnClickListener {
    public final   VideoPlayerView playerView;

    public RepeatTypeClickListener(VideoPlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public final void onClick(View view) {
        VideoPlayerView.onRepeatTypeClick(this.playerView, view);
    }
 }

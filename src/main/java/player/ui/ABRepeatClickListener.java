package player.ui;

import android.view.View;

import com.valretro.player.VideoPlayerView;

/**
 * Click listener that passes each click and its view to VideoPlayerView.onABRepeatClick.
 */
public final  class ABRepeatClickListener implements View.OnClickListener {
    public final   VideoPlayerView playerView;

    public ABRepeatClickListener(VideoPlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public final void onClick(View view) {
        VideoPlayerView.onABRepeatClick(this.playerView, view);
    }
 }

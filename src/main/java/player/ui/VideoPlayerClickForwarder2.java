package player.ui;

import android.view.View;

import com.valretro.player.VideoPlayerView;

/**
 * Click listener that passes each click and its view to VideoPlayerView.onABRepeatClick.
 */
public final  class VideoPlayerClickForwarder2 implements View.OnClickListener {
    public final   VideoPlayerView playerView;

    public VideoPlayerClickForwarder2(VideoPlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public final void onClick(View view) {
        VideoPlayerView.onABRepeatClick(this.playerView, view);
    }
 }

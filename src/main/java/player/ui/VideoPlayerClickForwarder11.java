package player.ui;

import android.view.View;

import com.valretro.player.VideoPlayerView;

/**
 * Click listener that passes each click and its view to VideoPlayerView.onMuteClick, unchanged.
 */
public final  class VideoPlayerClickForwarder11 implements View.OnClickListener {
    public final   VideoPlayerView playerView;

    public VideoPlayerClickForwarder11(VideoPlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public final void onClick(View view) {
        VideoPlayerView.onMuteClick(this.playerView, view);
    }
 }

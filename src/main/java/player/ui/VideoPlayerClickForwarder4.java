package player.ui;

import android.view.View;

import com.valretro.player.VideoPlayerView;

/**
 * Click listener that passes each click and its view to VideoPlayerView.onSubtitleClick.
 */
public final  class VideoPlayerClickForwarder4 implements View.OnClickListener {
    public final   VideoPlayerView playerView;

    public VideoPlayerClickForwarder4(VideoPlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public final void onClick(View view) {
        VideoPlayerView.onSubtitleClick(this.playerView, view);
    }
 }

package player.ui;

import android.view.View;

import com.valretro.player.VideoPlayerView;

/**
 * Click listener that passes each click and its view to VideoPlayerView.onAudioTrackClick.
 */
public final  class VideoPlayerClickForwarder3 implements View.OnClickListener {
    public final   VideoPlayerView playerView;

    public VideoPlayerClickForwarder3(VideoPlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public final void onClick(View view) {
        VideoPlayerView.onAudioTrackClick(this.playerView, view);
    }
 }

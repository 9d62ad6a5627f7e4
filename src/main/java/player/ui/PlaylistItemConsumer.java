/*
 * Consumer that casts each item to VideoPlayListItem and passes it to
 * VideoPlayerActivity.prepareItem; other types throw ClassCastException.
 */
package player.ui;

import com.valretro.player.VideoPlayerActivity;
import com.valretro.player.dto.VideoPlayListItem;

import java.util.function.Consumer;

public final  class PlaylistItemConsumer implements Consumer {
    @Override
    public final  void accept(Object item) {
        VideoPlayerActivity.prepareItem((VideoPlayListItem)item);
    }
 }

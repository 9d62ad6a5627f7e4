/*
 * Adapts Mpd.handleRepresentation into a Consumer of Representation by binding one AdaptationSet,
 * so each accepted representation is passed to that static handler together with the stored set.
 */
package media.mpdmerge;

import com.valretro.download.mpd.AdaptationSet;
import com.valretro.download.mpd.Mpd;
import com.valretro.download.mpd.Representation;

import java.util.function.Consumer;

public final class AdaptationSetConsumer implements Consumer<Representation> {
    public final AdaptationSet adaptationSet;

    public AdaptationSetConsumer(AdaptationSet adaptationSet) {
        this.adaptationSet = adaptationSet;
    }

    @Override
    public void accept(Representation representation) {
        Mpd.handleRepresentation(this.adaptationSet, representation);
    }
}

/*
 * Forwards each accepted AdaptationSet to the static Mpd.handleAdaptationSet, so that handler can
 * be passed wherever a Consumer is expected.
 */
package media.mpdmerge;

import com.valretro.download.mpd.AdaptationSet;
import com.valretro.download.mpd.Mpd;

import java.util.function.Consumer;

public final class AdaptationSetSink implements Consumer<AdaptationSet> {
    @Override
    public void accept(AdaptationSet adaptationSet) {
        Mpd.handleAdaptationSet(adaptationSet);
    }
}

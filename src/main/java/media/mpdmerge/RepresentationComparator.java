/*
 * Lets AdaptationSet.compareRepresentations be used wherever a Comparator of Representation is
 * needed, such as for sorting; the ordering comes entirely from that method.
 */
package media.mpdmerge;

import com.valretro.download.mpd.AdaptationSet;
import com.valretro.download.mpd.Representation;

import java.util.Comparator;

public final class RepresentationComparator implements Comparator<Representation> {
    @Override
    public int compare(Representation r1, Representation r2) {
        return AdaptationSet.compareRepresentations(r1, r2);
    }
}

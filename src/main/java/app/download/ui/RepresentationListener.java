/*
 * Consumer that keeps the AdaptationSet it was built with and passes each received value, cast to
 * Representation, together with that set to MpdResolutionActivity.bindRepresentation.
 */
package app.download.ui;

import com.valretro.download.mpd.AdaptationSet;
import com.valretro.download.mpd.Representation;

import java.util.function.Consumer;

public final class RepresentationListener implements Consumer {
   public final AdaptationSet adaptationSet;

   public RepresentationListener(AdaptationSet adaptationSet) {
      this.adaptationSet = adaptationSet;
   }

   @Override
   public final void accept(Object value) {
      MpdResolutionActivity.bindRepresentation(this.adaptationSet, (Representation)value);
   }
}

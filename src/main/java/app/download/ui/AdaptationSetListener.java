/*
 * Consumer that casts each received value to AdaptationSet and passes it to
 * MpdResolutionActivity.bindAdaptationSet.
 */
package app.download.ui;

import com.valretro.download.mpd.AdaptationSet;

import java.util.function.Consumer;

public final class AdaptationSetListener implements Consumer {
   @Override
   public final void accept(Object value) {
      MpdResolutionActivity.bindAdaptationSet((AdaptationSet)value);
   }
}

/*
 * Consumer built by ResolutionSelectActivity.selectSubtitle; it keeps the listed subtitles so the
 * Integer[] of chosen positions resolves against that same list in onSubtitlesChosen.
 */
package app.download.ui;

import java.util.List;
import java.util.function.Consumer;

public final class SubtitleSelectListener implements Consumer {
   public final ResolutionSelectActivity owner;
   public final List subtitleList;

   public SubtitleSelectListener(ResolutionSelectActivity owner, List subtitleList) {
      this.owner = owner;
      this.subtitleList = subtitleList;
   }

   @Override
   public final void accept(Object value) {
      ResolutionSelectActivity.onSubtitlesChosen(this.owner, this.subtitleList, (Integer[])value);
   }
}

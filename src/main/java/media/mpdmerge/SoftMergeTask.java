package media.mpdmerge;

import android.content.Context;

import com.valretro.download.api.MergeResult;
import com.valretro.download.mpd.MPDMergeData;

import java.io.File;
import java.util.function.Consumer;

/**
 * The software merge of MpdMerger.hardMerge, run on its own thread: concatenates the segments of
 * each adaptation set, then muxes them into the output file with ffmpeg.
 */
public final class SoftMergeTask implements Runnable {
    public final MPDMergeData mergeData;
    public final File outputFile;
    public final String codec;
    public final Context context;
    public final Consumer<MergeResult> callback;

    public SoftMergeTask(MPDMergeData mergeData, File outputFile, String codec, Context context, Consumer<MergeResult> callback) {
        this.mergeData = mergeData;
        this.outputFile = outputFile;
        this.codec = codec;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        MpdMerger.mergeMpd(mergeData, outputFile, codec, context, callback);
    }
}

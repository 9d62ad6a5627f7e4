/*
 * Receives the ffmpeg completion callback and passes the stored merge data, context, output file
 * and result consumer, plus the execution id and return code, to MpdMerger.onFfmpegFinished. The
 * four fields are captured at construction because apply itself receives only the id and the code.
 */
package media.mpdmerge;

import android.content.Context;

import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.valretro.download.mpd.MPDMergeData;

import java.io.File;
import java.util.function.Consumer;

public final class MergeCallback implements ExecuteCallback {

    public final MPDMergeData mergeData;
    public final Context context;
    public final File outputFile;
    public final Consumer callback;

    public MergeCallback(MPDMergeData mergeData, Context context, File outputFile, Consumer callback) {
        this.mergeData = mergeData;
        this.context = context;
        this.outputFile = outputFile;
        this.callback = callback;
    }

    @Override
    public void apply(long executionId, int returnCode) {
        MpdMerger.onFfmpegFinished(mergeData, context, outputFile, callback, executionId, returnCode);
    }
}

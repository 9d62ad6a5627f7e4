/*
 * Keeps the inputs of one merge, so that when the ffmpeg run ends its execution id and result code
 * can go to FfmpegMerger.handleResult together with them.
 */
package ffmpeg;

import android.content.Context;

import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.valretro.download.api.MergeResult;
import com.valretro.download.core.Plan;

import java.io.File;
import java.util.function.Consumer;

public final class MergeCallback implements ExecuteCallback {

    public final File sourceFile;
    public final Context context;
    public final Plan plan;
    public final File outputFile;
    public final Consumer<MergeResult> consumer;

    public MergeCallback(
        File sourceFile, Context context,
        Plan plan, File outputFile,
        Consumer<MergeResult> consumer
    ) {
        this.sourceFile = sourceFile;
        this.context = context;
        this.plan = plan;
        this.outputFile = outputFile;
        this.consumer = consumer;
    }

    @Override
    public final void apply(long executionId, int resultCode) {
        // outputFile becomes handleResult's destFile, which is the file saved to the media store
        // on success.
        FfmpegMerger.handleResult(sourceFile, context, plan, outputFile, consumer, executionId, resultCode);
    }
}

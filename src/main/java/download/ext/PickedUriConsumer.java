/*
 * Consumer bound to an activity, an overwrite flag and a downstream consumer. It casts the picked
 * value to a Uri and passes all of them to DownloadLocations.onDirectoryPicked. A null value
 * reaches saveDownloadUri and shows the "failed to access dir" message. Any value that is not a
 * Uri throws ClassCastException.
 */
package download.ext;

import android.net.Uri;

import java.util.function.Consumer;

import app.activity.ActivityCaller;

public final class PickedUriConsumer
implements Consumer
{
    public final ActivityCaller activity;
    public final boolean overwrite;
    public final Consumer consumer;

    public PickedUriConsumer(ActivityCaller activity, boolean overwrite, Consumer consumer)
    {
        this.activity = activity;
        this.overwrite = overwrite;
        this.consumer = consumer;
    }

    @Override
    public final void accept(Object obj)
    {
        DownloadLocations.onDirectoryPicked(activity, overwrite, consumer, (Uri) obj);
    }
}

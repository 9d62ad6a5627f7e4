package app.activity;

import android.content.Context;
import android.content.Intent;

/**
 * One activity-for-result request, launched through {@link ActivityCaller#launchForResult}:
 * the intent to start, how to read the returned data, and what to do with it.
 */
public abstract class ActivityResultContract<T> {

    /** The intent that starts the activity whose result is wanted. */
    public abstract Intent createIntent(Context context);

    /** Reads the result; called only for RESULT_OK with non-null data. */
    public abstract T parseResult(int resultCode, Intent data);

    /** success is false (and result null) when the activity was cancelled or returned no data. */
    public abstract void onActivityResult(boolean success, T result);
}

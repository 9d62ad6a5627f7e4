/*
 * Saves and reads the download folder as a persisted document-tree URI stored under the key
 * "DownloadLocation". pickDownloadDirectory opens a folder picker whose result goes through
 * PickedUriConsumer and onDirectoryPicked to saveDownloadUri. That method takes lasting read and
 * write permission on the folder. It saves the URI only when no valid location exists yet or
 * overwrite is true, and then hands the picked folder to the consumer.
 */
package download.ext;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import com.valretro.common.util.KeyValueUtil;

import java.util.function.Consumer;

import app.activity.ActivityCaller;
import app.util.DocumentIntents;

public class DownloadLocations
{
    public static void onDirectoryPicked(ActivityCaller activity, boolean overwrite, Consumer consumer, Uri uri)
    {
        saveDownloadUri(activity, overwrite, consumer, uri);
    }

    public static DocumentFile getDownloadLocation(Context context)
    {
        try
        {
            // If no value is saved, Uri.parse receives null. That exception, or any exception from
            // fromTreeUri, is caught below and null is returned.
            Uri treeUri = Uri.parse(KeyValueUtil.getString("DownloadLocation", null));
            return DocumentFile.fromTreeUri(context, treeUri);
        } catch (Exception ignored)
        {
            // missing or invalid saved location
            return null;
        }
    }

    public static String getDirName(DocumentFile documentDir)
    {
        // A null folder gives an empty name instead of throwing.
        if (documentDir == null)
        {
            return "";
        }
        return documentDir.getName();
    }

    private static void saveDownloadUri(ActivityCaller activity, boolean overwrite, Consumer consumer, Uri treeUri)
    {
        // A null URI shows a message and returns, so the consumer is never called.
        if (treeUri == null)
        {
            Toast.makeText(activity, "failed to access dir", Toast.LENGTH_SHORT).show();
            return;
        }

        activity.getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // When overwrite is false, an existing valid location is kept.
        if (getDownloadLocation(activity) == null || overwrite)
        {
            KeyValueUtil.put("DownloadLocation", treeUri.toString());
        }
        // The consumer gets the picked folder even when it was not saved as the default.
        consumer.accept(DocumentFile.fromTreeUri(activity, treeUri));
    }

    public static void pickDownloadDirectory(ActivityCaller activity, boolean overwrite, Consumer<DocumentFile> consumer)
    {
        DocumentIntents.openDocumentTree(activity, new PickedUriConsumer(activity, overwrite, consumer));
    }
}

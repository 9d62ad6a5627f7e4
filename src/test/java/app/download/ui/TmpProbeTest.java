package app.download.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import com.valretro.common.proxy.ActivityLauncher;
import com.valretro.common.proxy.ProxyActivity;
import com.valretro.common.util.KeyValueUtil;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import download.ext.DownloadLocations;

@RunWith(RobolectricTestRunner.class)
public class TmpProbeTest {
    @Test
    public void probe() {
        Uri tree = DownloadScreensTest.FolderProvider.install();
        Intent intent = ActivityLauncher.createIntent(RuntimeEnvironment.getApplication(), DownloadScreensTest.CallerScreen.class);
        ProxyActivity caller = Robolectric.buildActivity(ProxyActivity.class, intent).setup().get();
        assertNull(DownloadLocations.getDownloadLocation(caller));
        AtomicReference<DocumentFile> picked = new AtomicReference<>();
        DownloadLocations.pickDownloadDirectory(caller, false, picked::set);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, started.intent.getAction());
        shadowOf(caller).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(tree));
        DocumentFile dir = picked.get();
        assertNotNull(dir);
        assertEquals(tree.toString(), KeyValueUtil.getString("DownloadLocation", null));
        DocumentFile saved = DownloadLocations.getDownloadLocation(caller);
        System.out.println("PROBE exists=" + saved.exists() + " dir=" + saved.isDirectory() + " write=" + saved.canWrite() + " name=" + DownloadLocations.getDirName(saved));
    }
}

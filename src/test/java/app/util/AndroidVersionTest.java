package app.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** A merged file handed to another app. */
@RunWith(RobolectricTestRunner.class)
public class AndroidVersionTest {

    @Test
    public void openFileGoesThroughTheFileProvider() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getExternalFilesDir("Download"), "merged.mp4");
        new FileOutputStream(file).close();

        AndroidVersion.openFile(app, file.getAbsolutePath());

        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", view.getData().getScheme());
        assertEquals("com.ralrelor.browser.fileprovider", view.getData().getAuthority());
        assertEquals("video/mp4", view.getType());
    }
}

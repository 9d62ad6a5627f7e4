package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app/util helpers, through the jobs that use them: a merged file handed to another app; and
 * the lookups that no job calls yet.
 */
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

    @Test
    public void languageCodesFindTheirLanguageOnly() {
        assertEquals("Filipino", LanguageCatalog.findLanguage("fil").name);
        assertEquals("Filipino", LanguageCatalog.findLanguage("fil-PH").name);
        assertEquals("Chinese", LanguageCatalog.findLanguage("zh-Hans").name);
        assertNull(LanguageCatalog.findLanguage("kok")); // Konkani, not Korean
    }
}

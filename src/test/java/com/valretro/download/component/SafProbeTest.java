package com.valretro.download.component;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SafProbeTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void probe() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        File dir = tmp.newFolder("save");
        Uri tree = TestDocumentsProvider.install(dir);
        DocumentFile parent = DocumentFile.fromTreeUri(ctx, tree);
        DocumentFile f = parent.createFile("video/mp4", "a.mp4");
        try (OutputStream out = ctx.getContentResolver().openOutputStream(f.getUri())) {
            out.write(new byte[]{1, 2, 3});
        }
        assertEquals(3, Files.size(new File(dir, "a.mp4").toPath()));
        android.database.Cursor c = ctx.getContentResolver().query(f.getUri(), new String[]{"_size", "_display_name"}, null, null, null);
        System.out.println("PROBE uri=" + f.getUri() + " cursor=" + c + " count=" + (c == null ? -1 : c.getCount()));
        if (c != null && c.moveToFirst()) System.out.println("PROBE size=" + c.getLong(0) + " name=" + c.getString(1) + " type=" + c.getType(0));
        assertEquals(3, f.length());
        assertEquals("a.mp4", f.getName());
    }
}

/*
 * Robolectric tests that call app.util helpers, and classes that use them, and check what comes
 * out of each. They cover the chooser and view intent built for a file, the subtitle file
 * extracted from a zip fetched from a local HTTP server, and the media item the player loads for a
 * shared link. They also cover language lookup by code and the resolution of relative links
 * against a page URL. Where a result arrives through a callback, the test waits for it with await.
 */
package app.util;

import static com.valretro.common.proxy.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.google.android.exoplayer2.ExoPlayer;
import com.ralrelor.browser.R;
import com.sun.net.httpserver.HttpServer;
import com.valretro.common.proxy.Screens;
import com.valretro.player.VideoPlayerActivity;
import com.valretro.player.VideoPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import subtitle.SubtitleDownloader;

/**
 * The app/util helpers, through the jobs that use them: a merged file handed to another app, a
 * subtitle archive, a shared video link; and the lookups that no job calls yet.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidVersionTest {

    @Test
    public void openFileGoesThroughTheFileProvider() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An empty file is enough, since only its path and .mp4 name matter to openFile.
        File file = new File(app.getExternalFilesDir("Download"), "merged.mp4");
        new FileOutputStream(file).close();

        AndroidVersion.openFile(app, file.getAbsolutePath());

        // openFile starts a chooser, and the VIEW intent it offers is carried in EXTRA_INTENT.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The path must be turned into a content Uri under the app's fileprovider authority, with
        // the type taken from the .mp4 name.
        assertEquals("content", view.getData().getScheme());
        assertEquals("com.ralrelor.browser.fileprovider", view.getData().getAuthority());
        assertEquals("video/mp4", view.getType());
    }

    @Test
    public void aSubtitleArchiveWithItsFileInAFolderIsExtracted() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("Subs/Movie.srt")); // no entry for the folder itself
            out.write("1\n00:00:01,000 --> 00:00:02,000\nHello\n".getBytes(StandardCharsets.UTF_8));
        }
        // Port 0 lets the system pick a free port, read back below for the URL; every request gets
        // the same zip with its exact length.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, zip.size());
            exchange.getResponseBody().write(zip.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            AtomicReference<File> subtitle = new AtomicReference<>();
            // The extracted file arrives through the callback, possibly later, so await polls the
            // reference until it is set.
            SubtitleDownloader.download(Screens.caller(), false,
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/movie.zip", subtitle::set);
            await(() -> subtitle.get() != null);
            // The extracted file keeps the archive's folder: its parent is named Subs.
            assertEquals("Subs" + File.separator + "Movie.srt",
                    subtitle.get().getParentFile().getName() + File.separator + subtitle.get().getName());
        } finally {
            // Stopping in finally frees the port even when await or the assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void aSharedVideoLinkWithoutAFileNameOpensThePlayer() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:9/"),
                RuntimeEnvironment.getApplication(), VideoPlayerActivity.class);
        // setup takes the activity to resumed with the VIEW intent; the player view's ExoPlayer
        // then holds the shared URL as its current item.
        ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        ExoPlayer exo = ((VideoPlayerView) player.get().findViewById(R.id.player)).getPlayer();
        assertEquals("http://127.0.0.1:9/", exo.getCurrentMediaItem().localConfiguration.uri.toString());
        // String.valueOf would give null for a missing title, so this checks that an empty title
        // is set when the URL has no file name.
        assertEquals("", String.valueOf(exo.getCurrentMediaItem().mediaMetadata.title));
        // The activity is taken through pause, stop and destroy so its teardown runs within the
        // test.
        player.pause().stop().destroy();
    }

    @Test
    public void languageCodesFindTheirLanguageOnly() {
        assertEquals("Filipino", LanguageCatalog.findLanguage("fil").name);
        // A region suffix or script subtag still finds the base language.
        assertEquals("Filipino", LanguageCatalog.findLanguage("fil-PH").name);
        assertEquals("Chinese", LanguageCatalog.findLanguage("zh-Hans").name);
        // kok yields null rather than Korean, so codes are not matched by prefix.
        assertNull(LanguageCatalog.findLanguage("kok")); // Konkani, not Korean
    }

    @Test
    public void aRelativeLinkOnAPageWithoutPathKeepsTheHost() {
        // A base with no path resolves against the root with a slash added; a relative name
        // replaces the base's last path segment; a link starting with // takes the base's https
        // scheme.
        assertEquals("https://example.com/page.html", UrlFileUtils.resolveUrl("https://example.com", "page.html"));
        assertEquals("https://example.com/a/page.html", UrlFileUtils.resolveUrl("https://example.com/a/b.html", "page.html"));
        assertEquals("https://cdn.example.com/x.js", UrlFileUtils.resolveUrl("https://example.com/a/b.html", "//cdn.example.com/x.js"));
    }
}

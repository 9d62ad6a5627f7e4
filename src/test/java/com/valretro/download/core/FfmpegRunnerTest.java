/*
 * Checks the ffmpeg runner against real encoding. Two one-second segments are generated into a
 * folder whose name has a space. M3U8Writer writes a playlist over them and merges it into
 * clip.mp4 in a save folder served by TestDocumentsProvider. A command with a missing input must
 * then report a non-zero code and an ffmpeg error in its log.
 */
package com.valretro.download.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.valretro.download.api.MergeResult;
import com.valretro.download.component.TestDocumentsProvider;
import com.valretro.download.m3u8.ExtInf;
import com.valretro.download.m3u8.M3U8MergeData;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import media.m3u8merge.M3U8Writer;

/**
 * The mobile-ffmpeg replacement runs the real ffmpeg binary: two generated HLS segments and the
 * local playlist M3U8Writer writes over them merge (as DownloadTask.mergeM3u8 asks) into an mp4
 * saved to the save folder, with ffmpeg's log beside the playlist; a failing command gives its
 * non-zero code and log lines.
 */
@RunWith(RobolectricTestRunner.class)
public class FfmpegRunnerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void mergesLocalPlaylistAndReportsFailure() throws Exception {
        String saveDir = tmp.newFolder("task 1").getAbsolutePath() + "/";  // a space, so quoting matters
        List<ExtInf> segments = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            ExtInf segment = new ExtInf();
            segment.url = "seg" + i + ".ts";
            segment.duration = 1;
            segments.add(segment);
            // The offset puts the second segment's timestamps after the first's, and the path is
            // quoted because of the space.
            assertEquals(0, FFmpeg.execute("-y -f lavfi -i testsrc=duration=1:size=64x64:rate=5 -c:v mpeg2video"
                    + " -output_ts_offset " + i + " -f mpegts \"" + saveDir + segment.url + "\""));
        }
        M3U8MergeData data = new M3U8MergeData();
        data.m3u8File = new File(saveDir + "video.m3u8");
        Files.write(data.m3u8File.toPath(), M3U8Writer.write(segments).getBytes(StandardCharsets.UTF_8));
        File saveFolder = tmp.newFolder("Downloads");
        data.plan = new Plan();
        data.plan.fileName = "clip.mp4";
        // The merge copies its result into the document tree at this location.
        data.plan.locationUri = TestDocumentsProvider.install(saveFolder).toString();

        MergeResult[] result = new MergeResult[1];
        CountDownLatch done = new CountDownLatch(1);
        // The merge reports through the callback, so the test waits on a latch.
        M3U8Writer.merge(RuntimeEnvironment.getApplication(), data, "hardware", "copy", r -> {
            result[0] = r;
            done.countDown();
        });
        assertTrue(done.await(60, TimeUnit.SECONDS));
        // ffmpeg's log is written to "log" beside the playlist.
        String log = new String(Files.readAllBytes(new File(saveDir + "log").toPath()), StandardCharsets.UTF_8);
        assertTrue(log, result[0].success);
        assertTrue(log.contains("Output #0, mp4"));
        // The copy in the save folder must be the same length as the video.mp4 produced in the
        // task folder.
        assertEquals(new File(saveDir + "video.mp4").length(), new File(saveFolder, "clip.mp4").length());

        int[] code = {0};
        String[] failLog = new String[1];
        CountDownLatch failed = new CountDownLatch(1);
        // The input playlist does not exist, so ffmpeg must fail before it writes any output.
        FFmpegLogRunner.runCommand("-i \"" + saveDir + "missing.m3u8\" \"" + saveDir + "out.mp4\"", (executionId, rc) -> {
            code[0] = rc;
            failLog[0] = FFmpegLogRunner.getLog(executionId);
            failed.countDown();
        });
        assertTrue(failed.await(60, TimeUnit.SECONDS));
        assertNotEquals(0, code[0]);
        assertTrue(failLog[0], failLog[0].contains("No such file or directory"));
        // The failed command leaves no output file behind.
        assertFalse(new File(saveDir + "out.mp4").exists());
    }
}

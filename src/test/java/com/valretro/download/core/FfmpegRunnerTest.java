package com.valretro.download.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.valretro.download.m3u8.ExtInf;
import com.valretro.download.m3u8.M3U8;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The mobile-ffmpeg replacement runs the real ffmpeg binary: two generated HLS segments, the local
 * playlist the download core writes over them, and the merge through FFmpegLogRunner (as the
 * mergers call it) give an mp4 with return code 0; a failing command gives its code and log lines.
 */
@RunWith(RobolectricTestRunner.class)
public class FfmpegRunnerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void mergesLocalPlaylistAndReportsFailure() throws Exception {
        String saveDir = tmp.newFolder("task 1").getAbsolutePath() + "/";  // a space, so quoting matters
        M3U8 m3u8 = M3U8.parse("http://127.0.0.1/hls/index.m3u8",
                "#EXTM3U\n#EXT-X-TARGETDURATION:1\n#EXTINF:1.0,\nseg0.ts\n#EXTINF:1.0,\nseg1.ts\n#EXT-X-ENDLIST\n");
        int offset = 0;
        for (ExtInf segment : m3u8.EXT_INF_LIST) {
            assertEquals(0, FFmpeg.execute("-y -f lavfi -i testsrc=duration=1:size=64x64:rate=5 -c:v mpeg2video"
                    + " -output_ts_offset " + offset++ + " -f mpegts \"" + saveDir + segment.getFileName() + "\""));
        }
        File playlist = new File(saveDir + "video.m3u8");
        m3u8.toLocalM3U8File(playlist, saveDir);

        File mp4 = new File(saveDir + "video.mp4");
        Result ok = run("-allowed_extensions ALL -i \"" + playlist.getAbsolutePath() + "\" -c copy \"" + mp4.getAbsolutePath() + "\"");
        assertEquals(ok.log, 0, ok.code);
        assertTrue(mp4.length() > 0);
        assertTrue(ok.log, ok.log.contains("Output #0, mp4"));

        Result bad = run("-i \"" + saveDir + "missing.m3u8\" -c copy \"" + saveDir + "out.mp4\"");
        assertNotEquals(0, bad.code);
        assertTrue(bad.log, bad.log.contains("No such file or directory"));
    }

    private static Result run(String command) throws InterruptedException {
        Result result = new Result();
        CountDownLatch done = new CountDownLatch(1);
        FFmpegLogRunner.runCommand(command, (executionId, code) -> {
            result.code = code;
            result.log = FFmpegLogRunner.getLog(executionId);
            done.countDown();
        });
        assertTrue(done.await(60, TimeUnit.SECONDS));
        return result;
    }

    private static class Result {
        int code = -1;
        String log;
    }
}

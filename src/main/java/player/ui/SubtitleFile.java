/*
 * Reads SRT subtitle text into cues and writes it back as SRT with a time shift applied. A line
 * containing "-->" opens a cue, the non-blank lines that follow become its text, and a blank line
 * or the end of input closes it. toString adds timeOffsetMs to every time when it writes, and
 * leaves the stored cues unchanged.
 */
package player.ui;

import android.content.Context;
import android.net.Uri;

import app.util.FileHelper;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 外部字幕文件SRT
 */

public class SubtitleFile {
    private List<SubtitleCue> cues = new LinkedList<>();
    private long timeOffsetMs = 0;

    public static SubtitleFile parse(Context context, Uri subUri) throws IOException {
        SubtitleFile subFile = new SubtitleFile();
        String subText = FileHelper.readText(context, subUri).replace("\r", ""); // 兼容换行

        // 解析字幕
        DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss,SSS");

        StringBuilder subSb = new StringBuilder();
        // The limit keeps trailing empty strings; removing carriage returns first makes CRLF files
        // split the same way.
        String[] subLines = subText.split("\n", Integer.MAX_VALUE);
        String timeLine = null;
        for (String ln : subLines) {
            // A blank line closes a cue only when a timestamp line and some text are both pending;
            // otherwise the pending state is kept.
            if (StringUtils.isEmpty(ln)) {
                // 解析时间戳，和字幕内容
                if (StringUtils.isNotEmpty(timeLine) && (subSb.length() > 0)) {
                    try {
                        String[] times = timeLine.split("-->");
                        SubtitleCue cue = new SubtitleCue();
                        cue.text = subSb.toString();
                        // Times are parsed as clock times in the default time zone; toString
                        // formats with the same zone, so the values round-trip.
                        cue.startMs = timeFormat.parse(times[0].trim()).getTime(); // 时:分:秒,毫秒
                        cue.endMs = timeFormat.parse(times[1].trim()).getTime();
                        subFile.cues.add(cue);
                    } catch (Exception e) {
                        // A malformed timestamp line drops this cue, but parsing continues and the
                        // pending state below is still cleared.
                        e.printStackTrace();
                    }
                    // 清除本次
                    timeLine = null;
                    subSb.setLength(0);
                }
            } else if (ln.contains("-->")) {
                // Lines seen while no timestamp is pending, such as cue numbers, are ignored.
                timeLine = ln.trim();
            } else if (StringUtils.isNotEmpty(timeLine)) {
                String line = ln.trim();
                // The text lines of one cue are joined with newlines.
                if (subSb.length() > 0) {
                    subSb.append("\n");
                    line = line.trim();
                }
                subSb.append(line);
            }
        }
        // 解析最后一段字幕
        try {
            // Closes a final cue when the input doesn't end with a blank line.
            if (StringUtils.isNotEmpty(timeLine) && (subSb.length() > 0)) {
                String[] times = timeLine.split("-->");
                SubtitleCue cue = new SubtitleCue();
                cue.text = subSb.toString();
                cue.startMs = timeFormat.parse(times[0].trim()).getTime(); // 时:分:秒,毫秒
                cue.endMs = timeFormat.parse(times[1].trim()).getTime();
                subFile.cues.add(cue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return subFile;
    }

    public void setTimeOffsetMs(long timeOffsetMs) {
        this.timeOffsetMs = timeOffsetMs;
    }

    @Override
    public String toString() {
        DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss,SSS");
        StringBuilder sb = new StringBuilder();
        // Example: a cue at 00:00:01,500 with an offset of 2000 ms is written as 00:00:03,500;
        // numbering restarts at 1 on every call.
        int index = 1;
        for (SubtitleCue cue : cues) {
            // 序号
            sb.append(index);
            sb.append("\n");
            // 时间戳
            sb.append(timeFormat.format(new Date(cue.startMs + timeOffsetMs)));
            sb.append(" --> ");
            sb.append(timeFormat.format(new Date(cue.endMs + timeOffsetMs)));
            sb.append("\n");
            // 字幕文本
            sb.append(cue.text);
            sb.append("\n\n");

            index++;
        }
        return sb.toString();
    }

    /**
     * Start and end are in milliseconds as parsed.
     */
    public static class SubtitleCue {
        public long startMs;
        public long endMs;
        public String text;
    }
}

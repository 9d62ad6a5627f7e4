/*
 * Lets the user choose one video stream from an M3U8 playlist, one audio track from that stream's
 * audio group and any subtitles from its subtitle group. The playlist arrives as JSON in a cache
 * file written by startForResult's createIntent and read and deleted in onCreate. Each list item
 * is a JSONObject whose selected flag marks a single choice, and the video list is filled in
 * playlist order so a position is also an index into EXT_X_STREAM_INF_LIST. Choosing a video
 * rebuilds the audio list and clears the subtitle choice; ok() returns the assembled
 * M3U8ResolutionInfo under the extra resolutionInfo.
 */
package app.download.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.google.android.material.button.MaterialButton;
import com.valretro.download.m3u8.ExtXMedia;
import com.valretro.download.m3u8.ExtXStreamInf;
import com.valretro.download.m3u8.M3U8;
import com.valretro.download.m3u8.M3U8ResolutionInfo;
import com.valretro.common.proxy.ActivityLauncher;
import com.valretro.juicer.view.JListView;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.io.FileUtils;

import app.activity.ActivityCaller;
import app.activity.ActivityResultContract;
import resources.Drawables;
import resources.Ids;
import resources.Layouts;
import app.util.DialogHelper;

public class ResolutionSelectActivity extends ActivityLauncher {

    private JListView videoListView;
    private JListView audioListView;
    private MaterialButton subtitleButton;
    private TextView summaryText;
    /**
     * Null if onCreate finished early for lack of the cache file.
     */
    private M3U8 m3u8Playlist;
    /**
     * subtitleList is filled by setSelectedSubtitles and cleared when the video changes; ok()
     * fills the video fields and audio.
     */
    private M3U8ResolutionInfo resolutionInfo = new M3U8ResolutionInfo();

    /**
     * The playlist goes through the fixed cache file intent_data.json rather than the Intent; each
     * launch deletes and rewrites it, and a write failure is rethrown unchecked. The listener gets
     * the resolutionInfo extra only on success.
     */
    public static void startForResult(ActivityCaller caller, M3U8 m3u8Playlist, Consumer<M3U8ResolutionInfo> listener) {
        caller.launchForResult(new ActivityResultContract<M3U8ResolutionInfo>() {

            @Override
            public M3U8ResolutionInfo parseResult(int resultCode, Intent data) {
                return (M3U8ResolutionInfo) data.getSerializableExtra("resolutionInfo");
            }

            @Override
            public Intent createIntent(Context context) {
                try {
                    File file = new File(context.getCacheDir().getAbsolutePath() + "/intent_data.json");
                    if (file.exists()) {
                        file.delete();
                    }
                    FileUtils.writeStringToFile(file, JSON.toJSONString(m3u8Playlist), "utf-8");
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                return ActivityLauncher.createIntent(caller, ResolutionSelectActivity.class);
            }

            @Override
            public void onActivityResult(boolean isSuccess, M3U8ResolutionInfo result) {
                if (isSuccess) {
                    listener.accept(result);
                }
            }
        });
    }

    /**
     * With an empty subtitle group nothing happens. The listener keeps subtitleMediaList so the
     * returned positions index the same list the labels came from.
     */
    public void selectSubtitle(View view) {
        int videoSelectedIndex = this.getSelectedIndex(this.videoListView);
        ExtXStreamInf streamInf = this.m3u8Playlist.EXT_X_STREAM_INF_LIST.get(videoSelectedIndex);
        List<ExtXMedia> subtitleMediaList = this.m3u8Playlist.getGroupExtXMedia("SUBTITLES", streamInf.SUBTITLES);
        if (subtitleMediaList.isEmpty()) {
            return;
        } else {
            String[] optionArray = new String[subtitleMediaList.size()];
            for (int i = 0; i < optionArray.length; ++i) {
                optionArray[i] = subtitleMediaList.get(i).getSummaryInfo();
            }
            DialogHelper.showMultiChoice(this.getActivity(), "Select Subtitles", optionArray, new SubtitleSelectListener(this, subtitleMediaList));
        }
    }

    /**
     * Returns the first position whose selected flag is true, or -1 when none is. Callers pass the
     * result straight to EXT_X_STREAM_INF_LIST.get, relying on onCreate having selected the first
     * stream, which needs at least one stream in the playlist.
     */
    private int getSelectedIndex(JListView videoListView) {
        for (int i = 0; i < videoListView.getAdapter().getItems().size(); ++i) {
            JListView.ListItem item = (JListView.ListItem) videoListView.getAdapter().getItems().get(i);
            if (item.data.getBooleanValue("selected")) {
                return i;
            }
        }
        return -1;
    }

    public static void onSubtitlesChosen(ResolutionSelectActivity owner, List options, Integer[] selectedIndexes) {
        owner.setSelectedSubtitles(options, selectedIndexes);
    }

    /**
     * Replaces any earlier choice, e.g. positions 0 and 2 add two entries and the button reads
     * Select 2 Subtitles.
     */
    private void setSelectedSubtitles(List subtitleList, Integer[] selectedIndexes) {
        this.resolutionInfo.subtitleList.clear();
        for (int i = 0; i < selectedIndexes.length; ++i) {
            int index = selectedIndexes[i];
            this.resolutionInfo.subtitleList.add((ExtXMedia) subtitleList.get(index));
        }
        this.subtitleButton.setText("Select " + this.resolutionInfo.subtitleList.size() + " Subtitles");
    }

    /**
     * Static accessors used by the anonymous click listeners in onCreate.
     */
    static JListView getAudioListView(ResolutionSelectActivity owner) {
        return owner.audioListView;
    }

    /**
     * Each track of the selected stream's audio group is copied into a JSONObject by a JSON round
     * trip and given an icon, a label, the track itself under media for ok(), and selected only
     * for the first one, added while the list is empty. The list redraws once after all adds. The
     * subtitle count is shown for the new stream and the earlier subtitle choice is cleared, since
     * it came from the previous stream's group.
     */
    private void refreshAudioTracks() {
        int videoIndex = this.getSelectedIndex(this.videoListView);
        ExtXStreamInf streamInf = this.m3u8Playlist.EXT_X_STREAM_INF_LIST.get(videoIndex);
        this.audioListView.getAdapter().clear(false);
        List audioMediaList = this.m3u8Playlist.getGroupExtXMedia("AUDIO", streamInf.AUDIO);
        Iterator audioIterator = audioMediaList.iterator();
        while (audioIterator.hasNext()) {
            ExtXMedia audioTrack = (ExtXMedia) audioIterator.next();
            JSONObject trackItem = JSON.parseObject(JSON.toJSONString(audioTrack));
            trackItem.put("icon", Drawables.ic_audio);
            trackItem.put("text", audioTrack.getSummaryInfo());
            trackItem.put("selected", this.audioListView.getAdapter().getItems().isEmpty());
            trackItem.put("media", audioTrack);
            this.audioListView.addItem(trackItem, Layouts.item_selectable, false);
        }

        this.audioListView.getAdapter().notifyDataSetChanged();
        List subtitleList = this.m3u8Playlist.getGroupExtXMedia("SUBTITLES", streamInf.SUBTITLES);
        this.summaryText.setText("found " + subtitleList.size() + " subtitles");
        this.subtitleButton.setText("Select 0 Subtitles");
        this.resolutionInfo.subtitleList.clear();
    }

    static JListView getVideoListView(ResolutionSelectActivity owner) {
        return owner.videoListView;
    }

    static void onResolutionChanged(ResolutionSelectActivity owner) {
        owner.refreshAudioTracks();
    }

    /**
     * Takes URL, bandwidth and codecs from the selected stream and the first audio item marked
     * selected; with an empty audio list, audio keeps its previous value.
     */
    public void ok(View view) {
        Intent intent = new Intent();
        int videoIndex = this.getSelectedIndex(this.videoListView);
        ExtXStreamInf selectedStream = this.m3u8Playlist.EXT_X_STREAM_INF_LIST.get(videoIndex);
        this.resolutionInfo.videoUrl = selectedStream.url;
        this.resolutionInfo.videoBANDWIDTH = selectedStream.BANDWIDTH;
        this.resolutionInfo.videoCODECS = selectedStream.CODECS;

        for (JListView.ListItem item : this.audioListView.getAdapter().getItems()) {
            if (item.data.getBooleanValue("selected")) {
                this.resolutionInfo.audio = (ExtXMedia) item.data.get("media");
                break;
            }
        }

        intent.putExtra("resolutionInfo", this.resolutionInfo);
        this.getActivity().setResult(Activity.RESULT_OK, intent);
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(Layouts.activity_resolution_select);
        try {
            // The file is deleted after reading, so a later creation finds none and finishes
            // without a result.
            File file = new File(this.getContext().getCacheDir().getAbsolutePath() + "/intent_data.json");
            if (file.exists()) {
                String jsonStr = FileUtils.readFileToString(file, "utf-8");
                file.delete();
                this.m3u8Playlist = JSON.parseObject(jsonStr, M3U8.class);
            } else {
                this.finish();
                return;
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        this.summaryText = this.getView(Ids.subtitle_summary_text, TextView.class);
        this.subtitleButton = this.getView(Ids.subtitle_button, MaterialButton.class);
        this.videoListView = this.getView(Ids.video_list, JListView.class);
        this.audioListView = this.getView(Ids.audio_list, JListView.class);
        this.audioListView.setEmptyView(this.getView(Ids.audio_empty_view));
        // Single selection: all video items are cleared, the clicked one is set, and the audio
        // list is rebuilt for it.
        this.videoListView.setOnListClickListener(new JListView.OnListClickListener() {
            @Override
            public void onListClick(View view, JSONObject item, int position) {
                Iterator videoIterator = ResolutionSelectActivity.getVideoListView(ResolutionSelectActivity.this).getAdapter().getItems().iterator();
                while (videoIterator.hasNext()) {
                    JListView.ListItem videoItem = (JListView.ListItem) videoIterator.next();
                    videoItem.data.put("selected", false);
                }
                item.put("selected", true);
                ResolutionSelectActivity.getVideoListView(ResolutionSelectActivity.this).getAdapter().notifyDataSetChanged();
                ResolutionSelectActivity.onResolutionChanged(ResolutionSelectActivity.this);
            }
        });
        // Same single-selection rule for audio, with no further effects.
        this.audioListView.setOnListClickListener(new JListView.OnListClickListener() {
            @Override
            public void onListClick(View view, JSONObject item, int position) {
                Iterator audioIterator = ResolutionSelectActivity.getAudioListView(ResolutionSelectActivity.this).getAdapter().getItems().iterator();
                while (audioIterator.hasNext()) {
                    JListView.ListItem audioItem = (JListView.ListItem) audioIterator.next();
                    audioItem.data.put("selected", false);
                }
                item.put("selected", true);
                ResolutionSelectActivity.getAudioListView(ResolutionSelectActivity.this).getAdapter().notifyDataSetChanged();
            }
        });

        // Only the first stream, added to an empty list, starts selected.
        for (ExtXStreamInf videoStream : this.m3u8Playlist.EXT_X_STREAM_INF_LIST) {
            JSONObject item = new JSONObject();
            item.put("icon", Drawables.ic_video);
            item.put("text", videoStream.getSummaryInfo());
            item.put("selected", ResolutionSelectActivity.this.videoListView.getAdapter().getItems().isEmpty());
            ResolutionSelectActivity.this.videoListView.addItem(item, Layouts.item_selectable, false);
        }

        this.videoListView.getAdapter().notifyDataSetChanged();
        // Fills the audio list for that first stream.
        this.refreshAudioTracks();
    }
}

/*
 * Lets the user choose a YouTube video stream and an audio stream found in a saved HTML page, with
 * options for audio only and boosted audio. The caller passes the page path as the "htmlFile"
 * extra. onCreate pulls the ytInitialPlayerResponse JSON out of the page with a regex and passes
 * its adaptiveFormats to DownloadTasks.requestYoutubeFormats together with a YtResultConsumer.
 * When the handler answers, loadStreams fills both lists. ok builds a YtResolutionInfo from the
 * selection flags, the boost switch and whether the video panel is visible.
 */
package app.download.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.valretro.common.proxy.ActivityLauncher;
import com.valretro.download.yt.YtResolutionInfo;
import com.valretro.juicer.view.JListView;

import java.io.File;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

import app.activity.ActivityCaller;
import app.activity.ActivityResultContract;
import download.ext.DownloadTasks;
import resources.Drawables;
import resources.Ids;
import resources.Layouts;

public class YtResolutionActivity extends ActivityLauncher
{
    private String htmlPath;
    private JListView videoList;
    private JListView audioList;
    private SwitchCompat videoSwitch;
    private SwitchCompat boostSwitch;

    /**
     * Static entry that YtResultConsumer uses to deliver the handler's answer to this activity.
     */
    public static void loadStreams(YtResolutionActivity activity, JSONObject data)
    {
        activity.onStreamsLoaded(data);
    }

    /**
     * Expects "videoList" and "audioList" arrays of stream objects, each holding the "url" that ok
     * reads. Both lists are cleared first, so a repeated call replaces the streams instead of
     * adding to them.
     */
    private void onStreamsLoaded(JSONObject data)
    {
        videoList.getAdapter().clear(false);
        JSONArray streams = data.getJSONArray("videoList");
        for (int i = 0; i < streams.size(); i++)
        {
            JSONObject stream = streams.getJSONObject(i);
            stream.put("icon", Drawables.ic_video);
            // The list was just cleared, so only the first stream starts selected.
            stream.put("selected", videoList.getAdapter().getItems().isEmpty());
            videoList.addItem(stream, Layouts.item_yt_resolution, false);
        }
        videoList.getAdapter().notifyDataSetChanged();

        audioList.getAdapter().clear(false);
        streams = data.getJSONArray("audioList");
        for (int i = 0; i < streams.size(); i++)
        {
            JSONObject stream = streams.getJSONObject(i);
            stream.put("icon", Drawables.ic_audio);
            // Uses the index to get the same result as the video list: only the first audio stream
            // starts selected.
            stream.put("selected", i == 0);
            audioList.addItem(stream, Layouts.item_yt_resolution, false);
        }
        audioList.getAdapter().notifyDataSetChanged();
    }

    /**
     * Starts the picker. result runs only on success, with the YtResolutionInfo that ok put under
     * "resolutionInfo".
     */
    public static void requestResolution(ActivityCaller activity, File htmlFile, Consumer<YtResolutionInfo> result)
    {
        activity.launchForResult(new ActivityResultContract<YtResolutionInfo>()
        {
            @Override
            public YtResolutionInfo parseResult(int resultCode, Intent data)
            {
                return (YtResolutionInfo) data.getSerializableExtra("resolutionInfo");
            }

            @Override
            public Intent createIntent(Context context)
            {
                Intent intent = ActivityLauncher.createIntent(activity, YtResolutionActivity.class);
                // onCreate reads this absolute path back from the same "htmlFile" key.
                intent.putExtra("htmlFile", htmlFile.getAbsolutePath());
                return intent;
            }

            @Override
            public void onActivityResult(boolean success, YtResolutionInfo value)
            {
                if (success)
                {
                    result.accept(value);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(Layouts.activity_yt_resolution);

        Intent intent = getIntent();
        htmlPath = intent.getStringExtra("htmlFile");

        videoList = getView(Ids.video_list, JListView.class);
        audioList = getView(Ids.audio_list, JListView.class);

        View emptyView = getView(Ids.audio_empty);
        audioList.setEmptyView(emptyView);

        videoSwitch = getView(Ids.audio_only, SwitchCompat.class);
        // When audio only is checked the video panel is hidden. ok checks that panel's visibility,
        // so no videoUrl is returned in that case.
        videoSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            getView(Ids.video_panel).setVisibility(isChecked ? View.GONE : View.VISIBLE);
        });

        boostSwitch = getView(Ids.boost_audio, SwitchCompat.class);

        videoList.setOnListClickListener(new JListView.OnListClickListener()
        {
            @Override
            public void onListClick(View itemView, JSONObject item, int position)
            {
                for (JListView.Item sub : videoList.getAdapter().getItems())
                {
                    sub.data.put("selected", false);
                }
                item.put("selected", true);
                videoList.getAdapter().notifyDataSetChanged();
            }
        });
        audioList.setOnListClickListener(new JListView.OnListClickListener()
        {
            @Override
            public void onListClick(View itemView, JSONObject item, int position)
            {
                for (JListView.Item sub : audioList.getAdapter().getItems())
                {
                    sub.data.put("selected", false);
                }
                item.put("selected", true);
                audioList.getAdapter().notifyDataSetChanged();
            }
        });

        try
        {
            File htmlFile = new File(htmlPath);
            String htmlContent = FileUtils.readFileToString(htmlFile, "utf-8");
            // strip line breaks so the pattern can match across the whole page
            htmlContent = htmlContent.replace("\n", "");

            JSONObject map = new JSONObject();
            // Lazy match from a script tag to the first "};</script>". For a page containing
            // "<script nonce=x>var ytInitialPlayerResponse = {"a":1};</script>", group 1 is
            // {"a":1}.
            String scriptPrefix = "<script .*?ytInitialPlayerResponse *= *(\\{.*?\\});</script>";
            Matcher m = Pattern.compile(scriptPrefix).matcher(htmlContent);
            // If nothing matches, no request is made and no message is shown, so both lists stay
            // empty.
            if (m.find())
            {
                String json = m.group(1);
                JSONObject metaInfo = JSON.parseObject(json);
                JSONArray formats = metaInfo.getJSONObject("streamingData").getJSONArray("adaptiveFormats");

                // The consumer holds this activity, so a later reply fills these lists through
                // loadStreams.
                DownloadTasks.requestYoutubeFormats(getActivity(), formats, new YtResultConsumer(this));
            }
        } catch (Exception e)
        {
            // Any failure here is reported as a short toast and the activity stays open. This
            // includes a read error, bad JSON, or a missing streamingData or adaptiveFormats.
            e.printStackTrace();
            Toast.makeText(getActivity(), "extract error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * boostAudio is always set. videoUrl is set only while the video panel is visible. Each url
     * comes from the first selected item, and an empty list leaves its field unset.
     */
    public void ok(View view)
    {
        Intent data = new Intent();

        YtResolutionInfo resolutionInfo = new YtResolutionInfo();
        resolutionInfo.boostAudio = boostSwitch.isChecked();
        if (getView(Ids.video_panel).getVisibility() == View.VISIBLE)
        {
            for (JListView.Item item : videoList.getAdapter().getItems())
            {
                if (item.data.getBooleanValue("selected"))
                {
                    resolutionInfo.videoUrl = item.data.getString("url");
                    break;
                }
            }
        }
        for (JListView.Item item : audioList.getAdapter().getItems())
        {
            if (item.data.getBooleanValue("selected"))
            {
                resolutionInfo.audioUrl = item.data.getString("url");
                break;
            }
        }

        data.putExtra("resolutionInfo", resolutionInfo);
        getActivity().setResult(Activity.RESULT_OK, data);
        finish();
    }
}

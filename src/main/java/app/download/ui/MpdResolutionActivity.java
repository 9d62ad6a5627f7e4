/*
 * Lets the user pick one video and one audio representation from an MPD and returns their ids to
 * the caller. pickResolution writes the Mpd as JSON to a fixed file in the cache directory and
 * then launches this activity. onCreate reads that file back and deletes it, links each
 * representation to its adaptation set, and fills one list for video and one for audio. Each list
 * keeps one "selected" flag per item, and ok returns the first selected id from each list inside
 * an MPDResolutionInfo. The cache file is the only way the Mpd reaches onCreate, so createIntent
 * must write it before the activity starts.
 */
package app.download.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.valretro.common.proxy.ActivityLauncher;
import com.valretro.download.mpd.AdaptationSet;
import com.valretro.download.mpd.MPDResolutionInfo;
import com.valretro.download.mpd.Mpd;
import com.valretro.download.mpd.Representation;
import com.valretro.juicer.view.JListView;

import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;

import org.apache.commons.io.FileUtils;

import app.activity.ActivityCaller;
import app.activity.ActivityResultContract;
import resources.Drawables;
import resources.Ids;
import resources.Layouts;

public class MpdResolutionActivity extends ActivityLauncher
{
    private Mpd mpd;
    private JListView videoList;
    private JListView audioList;

    /**
     * Sets the representation's back-reference to its owning set. onCreate calls this for every
     * set right after parsing the Mpd from JSON, so each representation then points at the set
     * that lists it.
     */
    private static void setAdaptationSet(AdaptationSet adaptationSet, Representation representation)
    {
        representation.adaptationSet = adaptationSet;
    }

    private static void linkRepresentations(AdaptationSet adaptationSet)
    {
        adaptationSet.representationList.forEach((representation) -> {
            setAdaptationSet(adaptationSet, representation);
        });
    }

    public static void bindAdaptationSet(AdaptationSet adaptationSet)
    {
        linkRepresentations(adaptationSet);
    }

    public static void bindRepresentation(AdaptationSet adaptationSet, Representation representation)
    {
        setAdaptationSet(adaptationSet, representation);
    }

    /**
     * Starts the picker. result is called only when success is true, so a cancelled pick never
     * reaches the consumer. parseResult casts the "resolutionInfo" extra that ok puts into the
     * result intent.
     */
    public static void pickResolution(ActivityCaller activity, Mpd mpd, Consumer<MPDResolutionInfo> result)
    {
        activity.launchForResult(new ActivityResultContract<MPDResolutionInfo>()
        {
            @Override
            public MPDResolutionInfo parseResult(int resultCode, Intent data)
            {
                return (MPDResolutionInfo) data.getSerializableExtra("resolutionInfo");
            }

            @Override
            public Intent createIntent(Context context)
            {
                try
                {
                    // This path must match the one onCreate reads, because the Mpd travels through
                    // this file and not through the Intent.
                    File file = new File(context.getCacheDir().getAbsolutePath() + "/intent_data.json");
                    if (file.exists())
                    {
                        file.delete();
                    }
                    FileUtils.writeStringToFile(file, JSON.toJSONString(mpd), "utf-8");
                } catch (IOException e)
                {
                    // A write failure is rethrown unchecked, so the intent is never created and
                    // nothing is launched.
                    throw new RuntimeException(e);
                }

                return ActivityLauncher.createIntent(activity, MpdResolutionActivity.class);
            }

            @Override
            public void onActivityResult(boolean success, MPDResolutionInfo value)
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
        setContentView(Layouts.activity_mpd_resolution);

        String dataText;
        try
        {
            File file = new File(getContext().getCacheDir().getAbsolutePath() + "/intent_data.json");

            // Without the file, for example on a second launch that pickResolution did not
            // prepare, the activity closes and shows nothing.
            if (!file.exists())
            {
                // No data found, nothing to display
                finish();
                return;
            }
            dataText = FileUtils.readFileToString(file, "utf-8");
            // The file is deleted once read, so its data is used by one onCreate only.
            file.delete();
        } catch (IOException e)
        {
            throw new RuntimeException(e);
        }

        mpd = JSON.parseObject(dataText, Mpd.class);
        // Rebuilds the representation-to-set links on the freshly parsed objects before any list
        // is filled.
        mpd.period.adaptationSetList.forEach(MpdResolutionActivity::bindAdaptationSet);

        videoList = getView(Ids.video_list, JListView.class);
        audioList = getView(Ids.audio_list, JListView.class);

        View emptyView = getView(Ids.audio_empty);
        audioList.setEmptyView(emptyView);

        // Clears the flag on every item and then sets it on the clicked one, so after any click
        // exactly one video item is selected.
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
        // Same single-selection rule as the video list, applied to the audio items.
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

        // Sets whose contentType is neither "video" nor "audio" are skipped entirely.
        for (AdaptationSet as : mpd.period.adaptationSetList)
        {
            if ("video".equals(as.contentType))
            {
                for (Representation representation : as.representationList)
                {
                    JSONObject item = new JSONObject();
                    item.put("id", representation.id);
                    item.put("icon", Drawables.ic_video);
                    item.put("text", representation.getSummaryInfo());
                    // True only while the list is still empty, so only the first item added is
                    // selected. With three video representations the flags are true, false, false.
                    // The list is not cleared between sets, so with two video sets only the very
                    // first item of the first set starts selected.
                    item.put("selected", videoList.getAdapter().getItems().isEmpty());
                    videoList.addItem(item, Layouts.item_mpd_resolution, false);
                }
                // The list is redrawn once after each set's items have been added.
                videoList.getAdapter().notifyDataSetChanged();
            } else if ("audio".equals(as.contentType))
            {
                for (Representation representation : as.representationList)
                {
                    JSONObject item = new JSONObject();
                    item.put("id", representation.id);
                    item.put("icon", Drawables.ic_audio);
                    item.put("text", representation.getSummaryInfo());
                    item.put("selected", audioList.getAdapter().getItems().isEmpty());
                    audioList.addItem(item, Layouts.item_mpd_resolution, false);
                }
                audioList.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * Takes the first selected item from each list. An empty list leaves the matching id field as
     * MPDResolutionInfo sets it. The result is then put under "resolutionInfo", the key
     * parseResult reads.
     */
    public void ok(View view)
    {
        Intent data = new Intent();

        MPDResolutionInfo resolutionInfo = new MPDResolutionInfo();
        for (JListView.Item item : videoList.getAdapter().getItems())
        {
            if (item.data.getBooleanValue("selected"))
            {
                resolutionInfo.videoRepresentationId = item.data.getString("id");
                break;
            }
        }
        for (JListView.Item item : audioList.getAdapter().getItems())
        {
            if (item.data.getBooleanValue("selected"))
            {
                resolutionInfo.audioRepresentationId = item.data.getString("id");
                break;
            }
        }

        data.putExtra("resolutionInfo", resolutionInfo);
        getActivity().setResult(Activity.RESULT_OK, data);
        finish();
    }
}

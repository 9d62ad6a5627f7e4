/*
 * Gives the code int constants for view ids used by download, subtitle, media-list and merge
 * screens, each field holding one R.id entry.
 */
package resources;

import com.ralrelor.browser.R;

/** Names that the code uses for the app's resources, each pointing at R. */
public final class Ids {
    /**
     * Input fields for an address, a file name and request headers, followed by text views for
     * headers, size, location and task type.
     */
    public static final int url_input = R.id.url_input;
    public static final int file_name_input = R.id.file_name_input;
    public static final int headers_input = R.id.headers_input;
    public static final int headers_text = R.id.headers_text;
    public static final int file_size_text = R.id.file_size_text;
    public static final int location_text = R.id.location_text;
    public static final int task_type_text = R.id.task_type_text;
    /**
     * A switch together with its row and note, which share the parallel_ prefix.
     */
    public static final int parallel_switch = R.id.parallel_switch;
    public static final int local_m3u8_panel = R.id.local_m3u8_panel;
    public static final int parallel_row = R.id.parallel_row;
    public static final int parallel_note = R.id.parallel_note;
    /**
     * The subtitle summary text and the button next to it.
     */
    public static final int subtitle_summary_text = R.id.subtitle_summary_text;
    public static final int subtitle_button = R.id.subtitle_button;
    /**
     * Separate lists for video and audio, with two ids for an empty audio state and one for an
     * audio-only control.
     */
    public static final int video_list = R.id.video_list;
    public static final int audio_list = R.id.audio_list;
    public static final int audio_empty_view = R.id.audio_empty_view;
    public static final int audio_empty = R.id.audio_empty;
    public static final int audio_only = R.id.audio_only;
    public static final int video_panel = R.id.video_panel;
    public static final int boost_audio = R.id.boost_audio;
    /**
     * From outputDir on, the field names are camelCase while the R ids stay snake_case, so
     * outputDir maps to output_dir.
     */
    public static final int outputDir = R.id.output_dir;
    public static final int type = R.id.type;
    public static final int fileList = R.id.file_list;
    public static final int audioCodec = R.id.audio_codec;
    public static final int log = R.id.log;
    public static final int cast = R.id.cast;
    public static final int more = R.id.more;
}

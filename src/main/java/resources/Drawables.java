package resources;

import com.ralrelor.browser.R;

/** Names that the code uses for the app's resources, each pointing at R. */
public final class Drawables {
    public static final int ic_video = R.drawable.ic_video;
    public static final int ic_audio = R.drawable.ic_audio;
    public static final int incognito = R.drawable.incognito;
}

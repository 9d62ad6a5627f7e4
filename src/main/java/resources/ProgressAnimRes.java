package resources;

import com.ralrelor.browser.R;

/** Names that the code uses for the app's resources, each pointing at R. */
public final class ProgressAnimRes {
    public static final int loadingAnimation = R.style.loading_animation;
}

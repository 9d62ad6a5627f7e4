package resources;

import com.ralrelor.browser.R;

/** Names that the code uses for the app's resources, each pointing at R. */
public final class Anims {
    public static final int open_enter = R.anim.open_enter;
    public static final int open_exit = R.anim.open_exit;
    public static final int close_enter = R.anim.close_enter;
    public static final int close_exit = R.anim.close_exit;
}

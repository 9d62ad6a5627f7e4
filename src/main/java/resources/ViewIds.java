package resources;

import com.ralrelor.browser.R;

/** Names that the code uses for the app's resources, each pointing at R. */
public final class ViewIds {
    public static final int appName = R.id.app_name;
    public static final int version = R.id.version;
    public static final int cpu = R.id.cpu;
    public static final int device = R.id.device;
    public static final int copyright = R.id.copyright;
}

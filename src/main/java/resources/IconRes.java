package resources;

import com.ralrelor.browser.R;

/** Names that the code uses for the app's resources, each pointing at R. */
public final class IconRes {
    public static final int iconAndroid = R.drawable.icon_device_android;
    public static final int iconIos = R.drawable.icon_device_ios;
    public static final int iconWeb = R.drawable.icon_device_web;
    public static final int iconTv = R.drawable.icon_device_tv;
}

package resources;

import com.ralrelor.browser.R;

/** Names that the code uses for the app's resources, each pointing at R. */
public final class ViewIds {
    public static final int appName = R.id.app_name;
    public static final int version = R.id.version;
    public static final int cpu = R.id.cpu;
    public static final int device = R.id.device;
    public static final int copyright = R.id.copyright;
    public static final int titleInput = R.id.title_input;
    public static final int urlInput = R.id.url_input;
    public static final int list = R.id.list;
    public static final int emptyView = R.id.empty_view;
    public static final int LIST = R.id.list;
    public static final int EMPTY = R.id.empty_view;
    public static final int more = R.id.more;
    public static final int webView = R.id.web_view;
    public static final int miniAppSwitch = R.id.mini_app_switch;
    public static final int fullscreenSwitch = R.id.fullscreen_switch;
    public static final int landscapeSwitch = R.id.landscape_switch;
    public static final int floatButtonSwitch = R.id.float_button_switch;
    public static final int dataSizeText = R.id.data_size_text;
    public static final int cacheSizeText = R.id.cache_size_text;
    public static final int titleText = R.id.title_text;
    public static final int urlText = R.id.url_text;
}

package resources;

import com.ralrelor.browser.R;

/** Names that the code uses for the app's resources, each pointing at R. */
public final class DrawableRes {
    public static final int bottomSheetBackground = R.drawable.bottom_sheet_background;
    public static final int dialogBackground = R.drawable.dialog_background;
    public static final int loadingBackground = R.drawable.loading_background;
    public static final int ic_orientation_default = R.drawable.ic_orientation_default;
    public static final int ic_orientation_landscape = R.drawable.ic_orientation_landscape;
    public static final int searchEngineGoogle = R.drawable.search_engine_google;
    public static final int searchEngineBing = R.drawable.search_engine_bing;
    public static final int searchEngineDuckDuckGo = R.drawable.search_engine_duckduckgo;
    public static final int searchEngineYahoo = R.drawable.search_engine_yahoo;
    public static final int searchEngineYandex = R.drawable.search_engine_yandex;
    public static final int searchEngineDefault = R.drawable.search_engine_default;
}

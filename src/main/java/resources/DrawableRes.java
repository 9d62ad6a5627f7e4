/*
 * Gives the code int constants for drawable resources, each field holding the id of one R.drawable
 * entry so that callers name the drawable by the field instead of by R.
 */
package resources;

import com.ralrelor.browser.R;

/** Names that the code uses for the app's resources, each pointing at R. */
public final class DrawableRes {
    public static final int bottomSheetBackground = R.drawable.bottom_sheet_background;
    public static final int dialogBackground = R.drawable.dialog_background;
    public static final int loadingBackground = R.drawable.loading_background;
    /**
     * Icons for the default and the landscape orientation, kept as a pair.
     */
    public static final int ic_orientation_default = R.drawable.ic_orientation_default;
    public static final int ic_orientation_landscape = R.drawable.ic_orientation_landscape;
    /**
     * One icon for each of five search engines, with searchEngineDefault as a sixth entry after
     * them.
     */
    public static final int searchEngineGoogle = R.drawable.search_engine_google;
    public static final int searchEngineBing = R.drawable.search_engine_bing;
    public static final int searchEngineDuckDuckGo = R.drawable.search_engine_duckduckgo;
    public static final int searchEngineYahoo = R.drawable.search_engine_yahoo;
    public static final int searchEngineYandex = R.drawable.search_engine_yandex;
    public static final int searchEngineDefault = R.drawable.search_engine_default;
    public static final int option_on = R.drawable.option_on;
    public static final int ad_on = R.drawable.ad_on;
    public static final int image_on = R.drawable.image_on;
    public static final int panelBackground = R.drawable.panel_background;
    public static final int defaultFavicon = R.drawable.default_favicon;
    public static final int avatarPlaceholder = R.drawable.avatar_placeholder;
    /**
     * incognitoIcon holds R.drawable.incognito, the same id as Drawables.incognito, while
     * normalIcon points at normal_tab.
     */
    public static final int incognitoIcon = R.drawable.incognito;
    public static final int normalIcon = R.drawable.normal_tab;
    public static final int homeFavicon = R.drawable.home_favicon;
}

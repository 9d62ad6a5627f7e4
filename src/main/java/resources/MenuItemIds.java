package resources;

import com.ralrelor.browser.R;

/** Names that the code uses for the app's resources, each pointing at R. */
public final class MenuItemIds {
    public static final int menuNewTab = R.string.new_tab;
    public static final int menuNewTabBackground = R.string.new_tab_background;
    public static final int menuCopy = R.string.copy_link;
    public static final int menuDownload = R.string.download_image;
    public static final int menuOpenImage = R.string.open_image;
    public static final int menuSearchImage = R.string.search_image;
    public static final int menuSelector = R.string.element_selector;
}

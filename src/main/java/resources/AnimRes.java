package resources;

import com.ralrelor.browser.R;

/** Names that the code uses for the app's resources, each pointing at R. */
public final class AnimRes {
    public static final int bottomSheetAnimation = R.style.bottom_sheet_animation;
    public static final int dialogAnimation = R.style.dialog_animation;
    public static final int sideAnimation = R.style.side_animation;
    public static final int popupMenuStyle = R.style.popup_menu_style;
}

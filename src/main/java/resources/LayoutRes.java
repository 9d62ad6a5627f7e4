package resources;

import com.ralrelor.browser.R;

/** Names that the code uses for the app's resources, each pointing at R. */
public final class LayoutRes {
    public static final int about = R.layout.about;
    public static final int proPromoActivity = R.layout.activity_pro_promo;
    public static final int activity_language = R.layout.activity_language;
    public static final int item_language = R.layout.item_language;
    public static final int qrCodeActivity = R.layout.activity_qr_code;
    public static final int dialogInput = R.layout.dialog_input;
    public static final int dialogList = R.layout.dialog_list;
    public static final int itemListWrap = R.layout.item_list_wrap;
    public static final int itemListFill = R.layout.item_list_fill;
    public static final int dialogMultiChoice = R.layout.dialog_multi_choice;
    public static final int itemMultiChoice = R.layout.item_multi_choice;
    public static final int dialogMessage = R.layout.dialog_message;
    public static final int dialogConfirm = R.layout.dialog_confirm;
    public static final int dialogLoading = R.layout.dialog_loading;
    public static final int video_fullscreen = R.layout.video_fullscreen;
    public static final int dialog_http_auth = R.layout.dialog_http_auth;
}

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
    public static final int activity_signin = R.layout.activity_signin;
    public static final int bookmarkEditLayout = R.layout.activity_bookmark_edit;
    public static final int bookmarkFolderItemLayout = R.layout.item_bookmark_folder;
    public static final int activityBookmarkSettings = R.layout.activity_bookmark_settings;
    public static final int O = R.layout.activity_history;
    public static final int P = R.layout.item_history;
    public static final int Q = R.layout.item_history_date;
    public static final int readLaterLayout = R.layout.activity_read_later;
    public static final int readLaterItemLayout = R.layout.item_read_later;
    public static final int quickAccessLayout = R.layout.activity_quick_access;
    public static final int quickAccessItemLayout = R.layout.item_quick_access;
    public static final int OFFLINE_PAGE_LIST = R.layout.activity_offline_page_list;
    public static final int PAGE_ITEM = R.layout.item_offline_page;
}

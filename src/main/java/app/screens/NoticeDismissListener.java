/*
 * Stores Download_Notice_Rate as false on every dismissal of the rate notice, whether from the
 * rate button or any other close.
 */
package app.screens;

import android.content.DialogInterface;

import com.valretro.common.util.KeyValueUtil;

class NoticeDismissListener implements DialogInterface.OnDismissListener {

    private final NoticeTask notice;

     NoticeDismissListener(final NoticeTask notice) {
        this.notice = notice;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        KeyValueUtil.put("Download_Notice_Rate", false);
    }
}

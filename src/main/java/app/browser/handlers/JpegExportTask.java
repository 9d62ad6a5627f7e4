/*
 * Draws the current page of the menu's container into one full-page bitmap and writes it as JPEG
 * to a document the user chose. doInBackground returns null on success or the exception's message
 * on failure, and onSuccess turns either result into a toast.
 */
package app.browser.handlers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.widget.Toast;

import app.util.AsyncDialogTask;

import com.valretro.common.webview.CommonWebView;

import java.io.IOException;
import java.io.OutputStream;

import app.activity.ActivityCaller;

class JpegExportTask extends AsyncDialogTask.TaskCallback {
    final ActivityCaller caller;
    final BrowserUiActions.MenuFragment owner;
    final Uri uri;

    JpegExportTask(BrowserUiActions.MenuFragment menuFragment, ActivityCaller caller, Uri uri) {
        this.owner = menuFragment;
        this.caller = caller;
        this.uri = uri;
    }

    @Override
    public Object doInBackground(AsyncDialogTask.TaskRunner taskRunner) {
        try {
            CommonWebView webView = BrowserUiActions.MenuFragment.getBrowserView(owner).getCurrPage().getWebView();
            // The bitmap covers the whole page, not just the visible part. RGB_565 uses two bytes
            // per pixel, so a 1080 by 10000 page needs about 21.6 MB.
            Bitmap bitmap = Bitmap.createBitmap(webView.getPageWidth(), webView.getPageHeight(), Bitmap.Config.RGB_565);
            webView.draw(new Canvas(bitmap));
            OutputStream out = caller.getContentResolver().openOutputStream(uri);
            try {
                // compress reports a failed write (a full disk) by returning false
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                    throw new IOException("write failed");
                }
                out.flush();
            } finally {
                // The bitmap is recycled and the stream closed whether or not compression
                // succeeded.
                bitmap.recycle();
                out.close();
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return e.getMessage();
        }
    }

    @Override
    public void onSuccess(Object obj) {
        (obj == null ? Toast.makeText(caller, "export success", Toast.LENGTH_SHORT) : Toast.makeText(caller, "export failed: " + obj.toString(), Toast.LENGTH_SHORT)).show();
    }
}

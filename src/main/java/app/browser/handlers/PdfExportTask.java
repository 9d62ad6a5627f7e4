/*
 * Exports the current page as a PDF to a document the user chose. The whole page is drawn into one
 * bitmap, encoded as PNG and placed on A4 pages with no margins. A page at most 1.4 times as tall
 * as it is wide goes on a single PDF page; a taller one is cut into slices. As in the JPEG export,
 * doInBackground returns null or the exception message, and onSuccess shows it as a toast.
 */
package app.browser.handlers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.widget.Toast;

import app.util.AsyncDialogTask;

import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;
import com.valretro.common.webview.CommonWebView;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

import app.activity.ActivityCaller;

class PdfExportTask extends AsyncDialogTask.TaskCallback {
    final ActivityCaller caller;
    final BrowserUiActions.MenuFragment owner;
    final Uri uri;

    PdfExportTask(BrowserUiActions.MenuFragment menuFragment, ActivityCaller caller, Uri uri) {
        this.owner = menuFragment;
        this.caller = caller;
        this.uri = uri;
    }

    @Override
    public Object doInBackground(AsyncDialogTask.TaskRunner taskRunner) {
        Bitmap bitmap = null;
        OutputStream outputStream = null;
        try {
            CommonWebView webView = BrowserUiActions.MenuFragment.getBrowserView(owner).getCurrPage().getWebView();
            bitmap = Bitmap.createBitmap(webView.getPageWidth(), webView.getPageHeight(), Bitmap.Config.RGB_565);
            webView.draw(new Canvas(bitmap));
            Rectangle pageSize = PageSize.A4;
            // All four margins are zero, so each image can use the full A4 area.
            Document document = new Document(pageSize, 0.0f, 0.0f, 0.0f, 0.0f);
            outputStream = caller.getContentResolver().openOutputStream(uri);
            PdfWriter.getInstance(document, outputStream);
            document.open();
            // 1.4 is close to A4's height-to-width ratio, so such a page fits on one sheet.
            // scaleToFit keeps the image's aspect ratio.
            if (((float) bitmap.getHeight()) / bitmap.getWidth() <= 1.4) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                Image image = Image.getInstance(bytes.toByteArray());
                image.scaleToFit(pageSize.getWidth(), pageSize.getHeight());
                document.add(image);
            } else {
                // Taller pages are cut into slices of 1.4 times the page width, one slice per PDF page
                float sliceHeight = ((float) bitmap.getWidth()) * 1.4f;
                // Example: a 1000 by 3000 bitmap gives slices 1400 tall and ceil(3000 / 1400) = 3
                // pages. That is two full slices of 1400 rows and a last one of 3000 - 2800 = 200
                // rows.
                int pageCount = (int) Math.ceil(bitmap.getHeight() / sliceHeight);
                System.out.println("pages:" + pageCount);
                for (int i = 0; i < pageCount; i++) {
                    // Only the last slice takes the leftover height, so no slice reaches past the
                    // bitmap's bottom. Offsets use the truncated slice height: a width of 1001
                    // gives 1401.4, cut to 1401 rows per slice.
                    Bitmap slice = i == pageCount - 1 ? Bitmap.createBitmap(bitmap, 0, ((int) sliceHeight) * i, bitmap.getWidth(), bitmap.getHeight() - ((int) sliceHeight) * i) : Bitmap.createBitmap(bitmap, 0, ((int) sliceHeight) * i, bitmap.getWidth(), (int) sliceHeight);
                    ByteArrayOutputStream sliceBytes = new ByteArrayOutputStream();
                    slice.compress(Bitmap.CompressFormat.PNG, 100, sliceBytes);
                    Image sliceImage = Image.getInstance(sliceBytes.toByteArray());
                    // A full slice is a little wider in proportion than A4, so every slice is
                    // scaled to the page width. A short last slice fills only the top part of its
                    // page.
                    sliceImage.scaleToFit(PageSize.A4.getWidth(), PageSize.A4.getHeight());
                    document.add(sliceImage);
                    slice.recycle();
                }
            }
            document.close();
            bitmap.recycle();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return e.getMessage();
        } finally {
            // A failed export leaves the document unfinished: its stream and the bitmap are released here
            IOUtils.closeQuietly(outputStream);
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    @Override
    public void onSuccess(Object obj) {
        (obj == null ? Toast.makeText(caller, "export success", Toast.LENGTH_SHORT) : Toast.makeText(caller, "export failed: " + obj.toString(), Toast.LENGTH_SHORT)).show();
    }
}

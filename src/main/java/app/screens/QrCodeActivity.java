/*
 * Shows a QR code for a string passed in the url extra. start() puts the string into the intent,
 * onCreate encodes it into a square bitmap 150 dp per side and sets it on an ImageView, and
 * onDestroy recycles that bitmap. The bitmap field links creation and teardown, and it stays null
 * if encoding fails.
 */
package app.screens;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.google.zxing.WriterException;
import com.valretro.common.proxy.ActivityLauncher;

import app.browser.handlers.BlankProxyActivity;
import app.qrcode.QrCodeEncoder;
import app.util.DensityUtils;
import resources.LayoutRes;
import resources.ResourceIdsD;

public final class QrCodeActivity extends BlankProxyActivity {

    private Bitmap bitmap;
    private ImageView qrView;

    public static void start(Context context, String content) {
        Intent intent = ActivityLauncher.createIntent(context, QrCodeActivity.class);
        intent.putExtra("url", content);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.qrCodeActivity);
        qrView = getView(ResourceIdsD.qrImage, ImageView.class);
        String content = getIntent().getStringExtra("url");
        // The pixel size for 150 dp at the current screen density, used for both width and height
        // so the code is square.
        int size = DensityUtils.dpToPx(getContext(), 150.0f);
        try {
            bitmap = QrCodeEncoder.encode(content, size, size);
            qrView.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycling frees the bitmap's pixel memory, and clearing the field prevents a second
        // recycle call.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

}

package cn.hugo.android.scanner;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.InputStream;
import java.util.function.Consumer;

import app.activity.ActivityCaller;
import app.activity.ActivityResultContract;

/**
 * STAND-IN for the camera QR scanner (the camera is a device that is not available here). Instead of
 * a camera preview, the user picks a picture of a QR code; it is decoded with ZXing and the code's
 * text goes to the callback, as the real scanner's result would. A picture without a readable QR
 * code shows a message and calls nothing.
 */
public final class CaptureActivity {

    private CaptureActivity() {
    }

    public static void startActivity(ActivityCaller caller, Consumer<String> callback) {
        caller.launchForResult(new ActivityResultContract<String>() {
            @Override
            public Intent createIntent(Context context) {
                return new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*");
            }

            @Override
            public String parseResult(int resultCode, Intent data) {
                try (InputStream in = caller.getContentResolver().openInputStream(data.getData())) {
                    return decode(BitmapFactory.decodeStream(in));
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public void onActivityResult(boolean success, String result) {
                if (result != null) {
                    callback.accept(result);
                } else if (success) {
                    Toast.makeText(caller, "no QR code found", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /** The QR code's text, or null when the picture holds none. */
    static String decode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (NotFoundException e) {
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

/*
 * Opens the about, language and QR code screens through ProxyActivity with launcher intents, and
 * checks what each one shows and the intents or side effects it produces. The about test reads the
 * intents the screen starts, one click at a time. The language test follows a pick through its
 * confirm dialog to the stored setting and the process kill. The QR test decodes the rendered
 * bitmap with the ZXing library and expects the original URL back.
 */
package app.screens;

import static com.valretro.common.proxy.Screens.column;
import static com.valretro.common.proxy.Screens.latestDialog;
import static com.valretro.common.proxy.Screens.open;
import static com.valretro.common.proxy.Screens.start;
import static com.valretro.common.proxy.Screens.tap;
import static com.valretro.common.proxy.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Process;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ralrelor.browser.R;
import com.ralrelor.core.Setting;
import com.valretro.common.proxy.ActivityLauncher;
import com.valretro.common.proxy.ProxyActivity;
import com.valretro.juicer.view.JListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.util.List;

import app.browser.handlers.ScriptConfig;
import app.util.AndroidVersion;
import app.util.AppVersion;

/** The small screens of app.screens, started as the app starts them (ProxyActivity + ActivityLauncher intent). */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Test
    public void aboutShowsTheAppAndDeviceAndFiresFeedbackPrivacyShare() {
        // start builds the screen from its launcher intent and runs it up to the resumed state.
        ProxyActivity activity = start(AboutActivity.class);
        assertEquals("Ralrelor Browser", text(activity, R.id.app_name));
        assertEquals("Version " + AppVersion.getVersionName(activity), text(activity, R.id.version));
        assertEquals(AndroidVersion.getCpuInfo(), text(activity, R.id.cpu));
        assertFalse(text(activity, R.id.cpu).isEmpty());
        // Checked with contains because the device text has more than the model and Android
        // release.
        assertTrue(text(activity, R.id.device).contains(Build.MODEL + " Android " + Build.VERSION.RELEASE));

        // Feedback starts a SENDTO mail intent to the configured address. Its body text includes
        // the package name.
        activity.findViewById(R.id.feedback).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + ScriptConfig.getFeedbackEmail(activity), mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Package: com.ralrelor.browser"));

        // Privacy opens the policy page with a VIEW intent on a fixed URL.
        activity.findViewById(R.id.privacy).performClick();
        Intent policy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("https://www.vendor.example/app/ralrelor/policy.html", policy.getDataString());

        // Share wraps a SEND intent in a chooser. The text is read from the inner intent inside
        // the chooser's extra.
        activity.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(ScriptConfig.getShareText(activity), share.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(share.getStringExtra(Intent.EXTRA_TEXT).isEmpty());
    }

    @Test
    public void languagePickedIsStoredAndTheAppRestarts() {
        ProxyActivity activity = start(LanguageActivity.class);
        JListView list = activity.findViewById(R.id.list_view);
        // The recommended English entry is row 0. Other languages are found by their title, so the
        // test does not rely on their order.
        List<String> titles = column(list, "title");
        assertEquals("English (Recommend)", titles.get(0));
        tap(list, titles.indexOf("Deutsch"));
        // Picking a language shows a confirm dialog. The choice is applied only after ok.
        latestDialog().findViewById(R.id.ok).performClick();

        assertEquals("Deutsch", Setting.getLanguageName(activity));
        assertTrue(activity.isFinishing());
        // After storing the choice the screen finishes and kills its own process. The test checks
        // both through the Robolectric shadow.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void qrCodeOfAUrlDecodesBackToIt() throws Exception {
        String url = "https://www.example.com/watch?v=42&t=7";
        // The URL goes in as the "url" extra. Its "&" and "=" check that the query string survives
        // encoding.
        Intent intent = ActivityLauncher.createIntent(RuntimeEnvironment.getApplication(), QrCodeActivity.class);
        intent.putExtra("url", url);
        ProxyActivity activity = open(intent);

        Bitmap qr = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.qr_image)).getDrawable()).getBitmap();
        int w = qr.getWidth(), h = qr.getHeight();
        int[] pixels = new int[w * h];
        // Copies the bitmap into an ARGB int array row by row, using the width as the stride. This
        // is the layout RGBLuminanceSource reads.
        qr.getPixels(pixels, 0, w, 0, 0, w, h);
        // HybridBinarizer turns the luminance into black and white, which QRCodeReader then
        // decodes to the encoded text.
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        assertEquals(url, new QRCodeReader().decode(image).getText());
    }
}

/*
 * Runs the app's main activity once under Robolectric with native graphics, so drawing the window
 * yields real pixels. After the setup, the main looper is idled so that posted work runs before
 * anything is read. The test then walks the window's view tree and prints the texts that are
 * shown, reports the URL the current page's WebView last loaded, and saves the drawn window as a
 * PNG. Nothing is asserted.
 */
package com.ralrelor.component;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app: Robolectric starts the manifest's launcher activity (with the URL of -Dapp.url as a VIEW
 * intent, when given), prints the texts the screen shows and writes a screenshot to target/app.png.
 * Run with: mvn test -Dtest=AppLauncher [-Dapp.url=https://example.com]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        String url = System.getProperty("app.url");
        // Without app.url the activity gets a plain MAIN intent; with it, a VIEW intent for that
        // URL.
        Intent intent = url == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Idling lets posted layout and loading work run before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
        print(root);
        // The current page may have no WebView; the load line is printed only when one exists.
        if (activity.getBrowser().getCurrPage().getWebView() != null) {
            System.out.println("WebView loads: " + shadowOf(activity.getBrowser().getCurrPage().getWebView()).getLastLoadedUrl());
        }
        // The bitmap takes the decor view's laid-out size; createBitmap throws if either side is
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory the test runs in.
        File png = new File("target/app.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void print(View view) {
        // isShown is false when the view or any ancestor is not visible, so hidden subtrees print
        // nothing.
        if (!view.isShown()) return;
        // Buttons and edit fields are TextViews too, so their texts print; empty texts are
        // skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}

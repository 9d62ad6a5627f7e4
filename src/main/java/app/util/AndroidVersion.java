package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson2.JSONObject;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

/**
 * Device facts and the system intents the app hands work to: clipboard, share, e-mail, store,
 * app settings, opening links and files in other apps, restarting the app.
 */
public final class AndroidVersion {

    private AndroidVersion() {
    }

    public static int sdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Whether the system (or the app's configuration) is in dark mode. */
    public static boolean isNightMode(Context context) {
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    /** The supported ABIs, best first, e.g. "arm64-v8a, armeabi-v7a, armeabi". */
    public static String getCpuInfo() {
        String[] abis = Build.SUPPORTED_ABIS;
        if (abis == null || abis.length == 0) {
            return System.getProperty("os.arch", "unknown");
        }
        return String.join(", ", abis);
    }

    /** The device and app as a JSON object string, for pages that ask through the JS bridge. */
    public static String getDeviceInfo(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        JSONObject info = new JSONObject();
        info.put("brand", Build.BRAND);
        info.put("manufacturer", Build.MANUFACTURER);
        info.put("model", Build.MODEL);
        info.put("release", Build.VERSION.RELEASE);
        info.put("sdkInt", Build.VERSION.SDK_INT);
        info.put("cpu", getCpuInfo());
        info.put("packageName", context.getPackageName());
        info.put("versionName", AppVersion.getVersionName(context));
        info.put("versionCode", AppVersion.getVersionCode(context));
        info.put("language", Locale.getDefault().toLanguageTag());
        info.put("screenWidth", metrics.widthPixels);
        info.put("screenHeight", metrics.heightPixels);
        info.put("density", metrics.density);
        return info.toJSONString();
    }

    /**
     * The device's IPv4 address on the local network (Wi-Fi first), which other devices on that
     * network can reach; "127.0.0.1" when there is none.
     */
    public static String getIpAddress(Context context) {
        String found = null;
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        if (nif.getName().startsWith("wlan")) {
                            return address.getHostAddress();
                        }
                        if (found == null) {
                            found = address.getHostAddress();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return found == null ? "127.0.0.1" : found;
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /** The clipboard's first item as text, "" when the clipboard is empty. */
    public static String getClipboardText(Context context) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = manager.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return "";
        }
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return text == null ? "" : text.toString();
    }

    /** Starts the intent; false (with a toast) when no app can take it. */
    private static boolean start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "no app can open it", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Hands a link to the app that handles it (a browser, a store, a mail or a map app...).
     * "intent:" links are parsed as intents and fall back to their browser_fallback_url.
     */
    public static void openUrl(Context context, String url) {
        if (url.startsWith("intent:")) {
            Intent intent;
            try {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            } catch (Exception e) {
                Toast.makeText(context, "error url", Toast.LENGTH_SHORT).show();
                return;
            }
            // A web page must not pick a component of its own choosing.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            String fallback = intent.getStringExtra("browser_fallback_url");
            if (fallback != null && context.getPackageManager().resolveActivity(intent, 0) == null) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fallback));
            }
            start(context, intent);
            return;
        }
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** The store page of an app: the store app when present, else its web page. */
    public static void openAppInStore(Context context, String appId) {
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId));
        if (context.getPackageManager().resolveActivity(market, 0) != null) {
            start(context, market);
        } else {
            openUrl(context, "https://play.google.com/store/apps/details?id=" + appId);
        }
    }

    /** The system's details page of an installed app (this app when packageName is empty). */
    public static void openAppSettings(Context context, String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            packageName = context.getPackageName();
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
        start(context, intent);
    }

    /**
     * Opens one of the app's own files in another app, through the app's FileProvider
     * ("<package>.fileprovider"), with the MIME type its name implies.
     */
    public static void openFile(Context context, String path) {
        File file = new File(path);
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        openFile(context, uri, FileHelper.getMimeType(file.getName()));
    }

    /** Opens a content (or file) uri in the app the user picks, granting it read access. */
    public static void openFile(Context context, Uri uri, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(context, Intent.createChooser(intent, "Open with"));
    }

    public static void sendEmail(Context context, String email, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        start(context, intent);
    }

    /** The system share sheet with plain text; title heads the sheet. */
    public static void shareText(Context context, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        start(context, Intent.createChooser(intent, title));
    }

    /**
     * Starts the app again from its launcher activity in a new task and ends this process, so
     * settings read at start (language, layout mode...) take effect.
     */
    public static void restartApp(Activity activity) {
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (launch != null && launch.getComponent() != null) {
            activity.startActivity(Intent.makeRestartActivityTask(launch.getComponent()));
        }
        activity.finishAffinity();
        Process.killProcess(Process.myPid());
    }
}

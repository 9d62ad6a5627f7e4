/*
 * Supplies download settings from the key-value store, lets the user pick a thread count, asks for
 * the notification permission, spots live streams by URL suffix, and decrypts AES-128 HLS
 * segments. showThreadPicker writes the same key that getConfig reads, so a new pick applies from
 * the next getConfig call. decrypt checks the method, the key length and the IV before any cipher
 * work, so bad input fails before the output file is touched.
 */
package download.ext;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.valretro.common.util.KeyValueUtil;
import com.valretro.download.m3u8.ExtXKey;

import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.FileUtils;

import app.activity.ActivityCaller;
import app.listener.BaseApplication;
import app.util.AndroidVersion;
import app.util.DialogHelper;
import app.util.PermissionRequests;
import app.util.UrlFileUtils;

/**
 * The app's DownloadExtension, registered by BaseApplication at start. Settings live in KeyValueUtil
 * (the keys DownloadTasks.setLiveAutoEnd / setLiveTimeoutMillis write); proVersion is the store
 * purchase (BaseApplication.isPro), which gates encrypted HLS.
 */
public final class DefaultDownloadExtension implements DownloadExtension {
    /**
     * The value is stored as a long, matching the getLong read in getConfig and the long written
     * by the picker.
     */
    static final String KEY_THREAD_COUNT = "Download_Thread_Count";
    static final int DEFAULT_THREAD_COUNT = 4;
    static final long DEFAULT_LIVE_TIMEOUT_MILLIS = 60_000L;
    private static final int MAX_THREAD_COUNT = 16;

    @Override
    public DownloadOptions getConfig() {
        DownloadOptions options = new DownloadOptions();
        // Only a floor of 1 applies here, and the cap of 16 comes only from the picker. Example: a
        // stored 0 gives 1 thread, and an unset key gives 4.
        options.threadCount = (int) Math.max(1, KeyValueUtil.getLong(KEY_THREAD_COUNT, DEFAULT_THREAD_COUNT));
        options.liveAutoEnd = KeyValueUtil.getBoolean("M3U8_Live_AutoEnd", true);
        options.liveTimeoutMillis = KeyValueUtil.getLong("Live_Timeout_Millis", DEFAULT_LIVE_TIMEOUT_MILLIS);
        BaseApplication app = BaseApplication.getInstance(null);
        // The null check makes proVersion false when no application instance is returned.
        options.proVersion = app != null && app.isPro();
        return options;
    }

    /** Picks 1..16 threads, stores the choice and hands it on. */
    @Override
    public void showThreadPicker(Activity activity, Consumer<Integer> callback) {
        String[] items = new String[MAX_THREAD_COUNT];
        // Entry i shows i + 1, so the chosen index maps straight to a count from 1 to 16.
        for (int i = 0; i < items.length; i++) {
            items[i] = String.valueOf(i + 1);
        }
        DialogHelper.showChoiceList(activity, "Download threads", items, index -> {
            // The choice is stored before the callback runs, so a getConfig call made inside the
            // callback already sees the new count.
            KeyValueUtil.put(KEY_THREAD_COUNT, (long) (index + 1));
            callback.accept(index + 1);
        });
    }

    /** Asks for the notification permission the download service's notifications need. */
    @Override
    public void init(Activity activity) {
        // POST_NOTIFICATIONS is a runtime permission from API 33 on. Older versions, and
        // activities that are not ActivityCaller, skip the request.
        if (AndroidVersion.sdkInt() >= 33 && activity instanceof ActivityCaller
                && activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            // The result is ignored, so a denial does not stop anything here.
            PermissionRequests.requestNotificationPermission((ActivityCaller) activity, granted -> { });
        }
    }

    @Override
    public boolean isTsLive(String url) {
        return pathOf(url).endsWith(".ts");
    }

    @Override
    public boolean isFlvLive(String url) {
        return pathOf(url).endsWith(".flv");
    }

    /**
     * AES-128-CBC (PKCS7 padding) with the key file md5(URI).key that the task saved beside the
     * segment, and the key's IV.
     */
    @Override
    public void decrypt(File segmentFile, File outFile, ExtXKey extXKey) throws IOException, java.security.InvalidAlgorithmParameterException, java.security.InvalidKeyException, java.security.NoSuchAlgorithmException, javax.crypto.BadPaddingException, javax.crypto.IllegalBlockSizeException, javax.crypto.NoSuchPaddingException {
        // Any other method, including a null one, fails before any file is read.
        if (!"AES-128".equals(extXKey.METHOD)) {
            throw new IOException("unsupported encryption " + extXKey.METHOD);
        }
        // getAbsoluteFile makes sure a relative segment path still has a parent folder.
        File keyFile = new File(segmentFile.getAbsoluteFile().getParentFile(), UrlFileUtils.md5(extXKey.URI) + ".key");
        byte[] key = FileUtils.readFileToByteArray(keyFile);
        if (key.length != 16) {
            throw new java.security.InvalidKeyException("AES-128 key must be 16 bytes, got " + key.length);
        }
        // Java's "PKCS5Padding" works as PKCS7 on AES's 16-byte blocks.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv(extXKey.IV)));
        // The whole segment is held in memory. A wrong key or IV can show up as
        // BadPaddingException from the padding check.
        byte[] plain = cipher.doFinal(FileUtils.readFileToByteArray(segmentFile));
        // The output is written only after decryption fully succeeds, so a failure leaves outFile
        // untouched.
        FileUtils.writeByteArrayToFile(outFile, plain);
    }

    /** "0x" + 32 hex digits (ExtXKey always carries one) → 16 bytes. */
    private static byte[] iv(String hex) throws java.security.InvalidAlgorithmParameterException {
        // A null IV becomes empty and is rejected below. The empty check comes after the prefix is
        // stripped, so "0x" on its own is also rejected.
        String digits = hex == null ? "" : hex.trim();
        if (digits.startsWith("0x") || digits.startsWith("0X")) {
            digits = digits.substring(2);
        }
        if (digits.length() > 32 || digits.isEmpty()) {
            throw new java.security.InvalidAlgorithmParameterException("bad IV " + hex);
        }
        // A short IV is left-padded. Example: "0x1" becomes 31 zeros followed by "1", so the last
        // byte is 0x01 and the rest are 0.
        while (digits.length() < 32) {
            digits = "0" + digits;
        }
        byte[] iv = new byte[16];
        for (int i = 0; i < 16; i++) {
            // A pair that is not hex throws an unchecked NumberFormatException. Values up to 255
            // keep their bits through the byte cast, so "ff" becomes -1.
            iv[i] = (byte) Integer.parseInt(digits.substring(i * 2, i * 2 + 2), 16);
        }
        return iv;
    }

    /** Lower-case path of the url without query or fragment. */
    private static String pathOf(String url) {
        if (url == null) {
            // A null url makes isTsLive and isFlvLive return false.
            return "";
        }
        return url.trim().split("[?#]", 2)[0].toLowerCase(java.util.Locale.ROOT);
    }
}

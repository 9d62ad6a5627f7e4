package download.ext;

import android.app.Activity;

import com.valretro.download.m3u8.ExtXKey;

import java.io.File;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.function.Consumer;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Optional feature set installed through DownloadTasks.setFeature. getFeature returns null until
 * one is set (BaseApplication sets DefaultDownloadExtension). decrypt passes crypto and IO failures
 * straight to the caller.
 */
public interface DownloadExtension
{
    void showThreadPicker(Activity activity, Consumer<Integer> callback);

    void init(Activity activity);

    DownloadOptions getConfig();

    /**
     * Whether the new-task form takes the url for a TS / FLV live recording.
     */
    boolean isTsLive(String url);

    boolean isFlvLive(String url);

    // 使用给定的密钥信息解密指定文件 (the key file, md5(URI).key, lies beside segmentFile)
    void decrypt(File segmentFile, File outFile, ExtXKey extXKey) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;
}

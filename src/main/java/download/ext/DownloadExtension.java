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
 * one is set. decryptSegment passes crypto and IO failures straight to the caller.
 */
public interface DownloadExtension
{
    void checkPermission(Activity activity, Consumer<Integer> callback);

    void showSetup(Activity activity);

    DownloadOptions getOptions();

    /**
     * Checks only the scheme; isSupportedUrl takes the whole url.
     */
    boolean isSupportedScheme(String scheme);

    boolean isSupportedUrl(String url);

    // 使用给定的密钥信息解密指定文件
    void decryptSegment(File segmentFile, File keyFile, ExtXKey extXKey) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;
}

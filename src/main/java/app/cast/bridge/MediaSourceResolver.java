/*
 * Base class that resolves a supplied address. http and https URLs pass through unchanged, and
 * anything else is parsed as a local Uri and served through CastWebServerService.
 */
package app.cast.bridge;

import android.content.Context;
import android.net.Uri;

import java.util.function.Supplier;

/**
 * 媒体源解析器
 */
public abstract class MediaSourceResolver {

    protected Context context;
    private Supplier<String> urlSupplier;

    public MediaSourceResolver(Context context, Supplier<String> url) {
        this.context = context;
        this.urlSupplier = url;
    }

    protected String resolveUrl() {
        if (urlSupplier == null) {
            return null;
        }
        String url = urlSupplier.get();
        // 如果是本地文件则要開始服务
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            // This returns null when the file's size and name cannot be read.
            url = CastWebServerService.startServing(context, Uri.parse(url));
        }
        return url;
    }
}

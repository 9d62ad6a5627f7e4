/*
 * Adds each consumed item to a UrlBuilder as the next path segment, in the order consumed; items
 * must be Strings or the cast fails.
 */
package url;

import cn.hutool.core.net.url.UrlBuilder;

import java.util.function.Consumer;

/**
 * Path 段消费者
 */
public final class PathSegmentConsumer implements Consumer {

    public final UrlBuilder builder;

    /**
     * 构造函数
     *
     * @param builder UrlBuilder
     */
    public PathSegmentConsumer(final UrlBuilder builder) {
        this.builder = builder;
    }

    @Override
    public final void accept(final Object pathSegment) {
        builder.addPathSegment((String) pathSegment);
    }

}

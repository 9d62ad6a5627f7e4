/*
 * Adds each key-value pair it receives to a UrlQuery as a query parameter; keys must be
 * CharSequences, while values pass through uncast.
 */
package url;

import cn.hutool.core.net.url.UrlQuery;

import java.util.function.BiConsumer;

/**
 * 查询参数消费者
 */
public final class QueryParamConsumer implements BiConsumer {

    public final UrlQuery query;

    /**
     * 构造函数
     *
     * @param query UrlQuery
     */
    public QueryParamConsumer(final UrlQuery query) {
        this.query = query;
    }

    @Override
    public final void accept(final Object key, final Object value) {
        query.add((CharSequence) key, value);
    }

}

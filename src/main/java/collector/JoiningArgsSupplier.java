/*
 * Supplies a new StringJoiner per call, each set up with the same delimiter, prefix and suffix, so
 * every join starts empty.
 */
package collector;

import java.util.StringJoiner;

import java.util.function.Supplier;

/**
 * 连接参数供应者
 */
public final class JoiningArgsSupplier implements Supplier {

    public final CharSequence delimiter;
    public final CharSequence prefix;
    public final CharSequence suffix;

    /**
     * 构造函数
     *
     * @param delimiter 分隔符
     * @param prefix    前缀
     * @param suffix    后缀
     */
    public JoiningArgsSupplier(final CharSequence delimiter, final CharSequence prefix, final CharSequence suffix) {
        this.delimiter = delimiter;
        this.prefix = prefix;
        this.suffix = suffix;
    }

    /**
     * Each call returns a separate joiner, so containers never share state.
     */
    @Override
    public final Object get() {
        return new StringJoiner(delimiter, prefix, suffix);
    }

}

package collector;

import cn.hutool.core.stream.CollectorUtil;

import java.util.function.Function;

/**
 * 值 finisher
 */
public final class ValueFinisher implements Function {

    /**
     * The argument is passed on uncast; its type is not checked here.
     */
    @Override
    public final Object apply(final Object optional) {
        return CollectorUtil.i(optional);
    }

}

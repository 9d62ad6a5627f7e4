package util.checked;

import cn.hutool.core.exceptions.ExceptionUtil;
import cn.hutool.core.lang.Matcher;

/**
 * Matches stack frames against a fixed class name by way of ExceptionUtil.a.
 */
public final class StackTraceMatcher implements Matcher<StackTraceElement> {
    public final String className;

    public StackTraceMatcher(String className) {
        this.className = className;
    }

    @Override
    public boolean match(StackTraceElement element) {
        return ExceptionUtil.a(className, element);
    }
}

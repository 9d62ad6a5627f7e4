package util.checked;

import cn.hutool.core.util.StrUtil;
import cn.hutool.core.lang.Matcher;

/**
 * Matches stack frames against a fixed class name by class name (StrUtil.equals).
 */
public final class StackTraceMatcher implements Matcher<StackTraceElement> {
    public final String className;

    public StackTraceMatcher(String className) {
        this.className = className;
    }

    @Override
    public boolean match(StackTraceElement element) {
        return StrUtil.equals(className, element.getClassName());
    }
}

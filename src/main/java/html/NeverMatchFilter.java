/*
 * Rejects every tag name by always returning false.
 */
package html;

import handler.BooleanHandler;

/**
 * 从不匹配的过滤器
 */
public class NeverMatchFilter implements BooleanHandler {

    @Override
    public boolean handle(final String tag) {
        return false;
    }

}

/*
 * Answers whether a tag name is one of three fixed names: p, blockquote or br.
 */
package html;

import java.util.HashSet;
import java.util.Set;

import handler.BooleanHandler;

/**
 * 块标签过滤器
 */
public class BlockTagFilter implements BooleanHandler {

    private final Set<String> tags = new HashSet<String>();

    /**
     * 构造函数
     */
    public BlockTagFilter() {
        tags.add("p");
        tags.add("blockquote");
        tags.add("br");
    }

    /**
     * Matching is exact and case-sensitive, so "P" is rejected.
     */
    @Override
    public boolean handle(final String tag) {
        return tags.contains(tag);
    }

}

/*
 * Consumer that collects Language names into the list it holds; LanguageCatalog.getLanguageNames
 * uses it with forEach.
 */
package app.util;

import java.util.List;
import java.util.function.Consumer;

// 语言名称消耗类
public final class LanguageNameConsumer
        implements Consumer {

    // 从该类定义语言名称列表
    public final List names;

    // 构造方法
    // 接收参数，语言名称列表
    public LanguageNameConsumer(
            List parameterLanguageNameList
    ) {
        // 赋值
        names = parameterLanguageNameList;
    }

    // 重写accept方法
    // 接收一个语言对象
    @Override
    public final void accept(
            Object parameterLanguageObject
    ) {
        // The raw Consumer type forces this cast; an element that is not a Language throws
        // ClassCastException.
        LanguageCatalog.addLanguageName(
                // 传递此类的语言名称列表
                names,
                (LanguageCatalog.Language) parameterLanguageObject
        );
    }
}

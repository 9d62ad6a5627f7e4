/*
 * Fixed catalog of 30 languages, each an English name with a short code, built once in the static
 * block. findLanguage maps a locale-style code to an entry, first by exact code and then by the
 * code followed by a - or _ suffix. getLanguageNames returns the names in catalog order. It
 * collects them through LanguageNameConsumer, which calls addLanguageName, which calls appendName.
 */
package app.util;

import java.util.LinkedList;
import java.util.List;

public class LanguageCatalog {
    // 定义一个语言列表
    private static List<Language> languages;

    // 语言内部类
    public static class Language {
        /**
         * Display name; the only field getLanguageNames returns.
         */
        public String name;
        /**
         * Matched case-sensitively by findLanguage and used there as a regex prefix. This works
         * literally because every listed code is plain lowercase letters.
         */
        public String code;

        // 构造方法
        public Language(
                String parameterLanguageName, // 名称
                String parameterLanguageCode // 代码
        ) {
            name = parameterLanguageName; // 名称
            code = parameterLanguageCode; // 代码
        }
    }

    // 静态代码块
    static {
        // List order sets the order of getLanguageNames' output and of both findLanguage scans; it
        // is alphabetical by English name.
        languages = new LinkedList<>();
        languages.add(new Language(
                "Arabic", // 语言名称
                "ar" // 语言代码
        ));
        languages.add(new Language(
                "Chinese", // 语言名称
                "zh" // 语言代码
        ));
        languages.add(new Language(
                "Danish", // 语言名称
                "da" // 语言代码
        ));
        languages.add(new Language(
                "English", // 语言名称
                "en" // 语言代码
        ));
        // Although fil comes before fi, neither can take the other's match. Exact matching runs
        // first, and the prefix pattern requires - or _ right after the code, so fil-PH gives
        // Filipino and fi-FI gives Finnish.
        languages.add(new Language(
                "Filipino", // 语言名称
                "fil" // 语言代码
        ));
        languages.add(new Language(
                "Finnish", // 语言名称
                "fi" // 语言代码
        ));
        languages.add(new Language(
                "French", // 语言名称
                "fr" // 语言代码
        ));
        languages.add(new Language(
                "German", // 语言名称
                "de" // 语言代码
        ));
        languages.add(new Language(
                "Greek", // 语言名称
                "el" // 语言代码
        ));
        languages.add(new Language(
                "Hindi", // 语言名称
                "hi" // 语言代码
        ));
        languages.add(new Language(
                "Indonesian", // 语言名称
                "id" // 语言代码
        ));
        languages.add(new Language(
                "Irish", // 语言名称
                "ga" // 语言代码
        ));
        languages.add(new Language(
                "Italian", // 语言名称
                "it" // 语言代码
        ));
        languages.add(new Language(
                "Japanese", // 语言名称
                "ja" // 语言代码
        ));
        languages.add(new Language(
                "Korean", // 语言名称
                "ko" // 语言代码
        ));
        languages.add(new Language(
                "Latin", // 语言名称
                "la" // 语言代码
        ));
        languages.add(new Language(
                "Malay", // 语言名称
                "ms" // 语言代码
        ));
        // Only nb is listed for Norwegian, so no or nn return null, while nb-NO gives this entry.
        languages.add(new Language(
                "Norwegian", // 语言名称
                "nb" // 语言代码
        ));
        languages.add(new Language(
                "Polish", // 语言名称
                "pl" // 语言代码
        ));
        languages.add(new Language(
                "Portuguese", // 语言名称
                "pt" // 语言代码
        ));
        languages.add(new Language(
                "Romanian", // 语言名称
                "ro" // 语言代码
        ));
        languages.add(new Language(
                "Russian", // 语言名称
                "ru" // 语言代码
        ));
        languages.add(new Language(
                "Serbian", // 语言名称
                "sr" // 语言代码
        ));
        languages.add(new Language(
                "Slovak", // 语言名称
                "sk" // 语言代码
        ));
        languages.add(new Language(
                "Spanish", // 语言名称
                "es" // 语言代码
        ));
        languages.add(new Language(
                "Swedish", // 语言名称
                "sv" // 语言代码
        ));
        languages.add(new Language(
                "Thai", // 语言名称
                "th" // 语言代码
        ));
        languages.add(new Language(
                "Turkish", // 语言名称
                "tr" // 语言代码
        ));
        languages.add(new Language(
                "Ukrainian", // 语言名称
                "uk" // 语言代码
        ));
        languages.add(new Language(
                "Vietnamese", // 语言名称
                "vi" // 语言代码
        ));
    }


    // 添加语言名称，静态公共方法
    // 接收两个参数
    // 第一个是语言命名列表，第二个是语言对象
    public static void addLanguageName(
            List parameterLanguageNameList, // 语言名称列表
            Language parameterLanguage // 语言对象
    ) {
        // 添加名称的具体方法
        appendName(
                // 传递参数
                parameterLanguageNameList, // 语言名称列表
                parameterLanguage // 语言对象
        );
    }

    // 根据语言代码获取语言对象
    public static Language findLanguage(
            // 语言代码
            String parameterLanguageCode
    ) {
        // 1. 精确匹配语言代码
        for (Language lang : languages) {
            // 如果语言列表中的语言代码相等
            if (lang.code.equals(parameterLanguageCode)) {
                // 返回该对象
                return lang;
            }
        }

        // 2. 如果没有精确匹配，比较主语言子标签（例如 zh-Hans 的 zh）
        for (Language lang : languages) {
            // 如果传入代码的主语言子标签等于该语言代码
            if (parameterLanguageCode.matches(lang.code + "([-_].*)?")) {
                // Example: zh-Hans has no exact match, then zh([-_].*)? matches the whole string,
                // so Chinese is returned. en_US gives English, while ZH or zhx give null, since
                // matches needs the full string and case must agree. A null code gets past the
                // first loop and then throws in the matches call, so callers must pass a non-null
                // value.
                return lang; // 返回找到的语言对象
            }
        }

        // 3. 如果都没有匹配到，返回 null
        return null; // 没有找到匹配的语言
    }

    // 获取语言名称列表
    public static List<String> getLanguageNames() {
        // 创建链表
        List<String> languageNames = new LinkedList<>();

        // The consumer appends into languageNames itself, so forEach needs no return value.
        languages.forEach(
                // 利用构造方法传递进语言命名消耗类接收
                // languageNames，语言名称列表
                new LanguageNameConsumer(
                        languageNames // 传递语言命名列表
                )
        );

        // A new list on every call; callers may change it without affecting the catalog.
        return languageNames;
    }

    // 设置添加名称的具体方法
    // 接收两个参数
    private static void appendName(
            List parameterLanguageNameList, // 语言名称列表
            Language parameterLanguage // 语言对象
    ) {
        // Only the name is appended; the code is left out.
        parameterLanguageNameList.add(
                parameterLanguage.name // 获取语言名称属性
        );
    }
}

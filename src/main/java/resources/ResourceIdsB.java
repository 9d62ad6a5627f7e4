/*
 * Holds resource identifier constants; status_bar reuses the application's generated color
 * identifier.
 */
package resources;

/**
 * 资源ID常量
 */
public final class ResourceIdsB {
    public static final int resA = 0x7f060022;
    public static final int resB = 0x7f060243;
    public static final int resC = 0x7f060244;
    public static final int status_bar = com.ralrelor.browser.R.color.status_bar;
}

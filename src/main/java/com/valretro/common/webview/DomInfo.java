package com.valretro.common.webview;

/** The element under the last touch, as window.__webview__.getTouchDom() (common_webview.js) returns it. */
public class DomInfo {
    /** href of the enclosing link, or null */
    public String aHref;
    /** src of the image, or null */
    public String imgSrc;
    /** a CSS selector that finds the element */
    public String selector;
}

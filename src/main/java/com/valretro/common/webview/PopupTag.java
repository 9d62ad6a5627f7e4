package com.valretro.common.webview;

/** View tag of a WebView that was created for a page's window.open */
public class PopupTag {
    public boolean fromPopup;
}

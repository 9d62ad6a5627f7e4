package com.valretro.common.webview;

/** One request that RequestMonitor recorded. */
public class RequestInfo {
    public String url;
    /** the URL of the page that made it */
    public String pageUrl;
    public String method;
    public long time;
}

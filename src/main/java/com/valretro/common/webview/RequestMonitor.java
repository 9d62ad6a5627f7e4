/*
 * Records the requests a page makes, sorted by type. addRequest classifies a request by the first
 * added rule whose site and request patterns both match, then by the main-frame flag, then by the
 * path's extension, then by the Accept header, and otherwise as XHR. addBlockedRequest files a
 * request under Block. Entries are kept per type name in insertion order, at most
 * maxRequestsPerType each, and a URL already present in that type is dropped. reset clears
 * everything for a new page, and getRequestMap hands out copied lists.
 */
package com.valretro.common.webview;

import android.net.Uri;
import android.webkit.WebResourceRequest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Records the requests of the current page, sorted by MatcherType (the request map's keys are the
 * type names). Requests are added from the WebView's threads, so every method is synchronized.
 */
public class RequestMonitor {

    /** Limits of a RequestMonitor (DefaultWebClient.getRequestMonitorConfig). */
    public static class Config {
        /** requests kept per type; later ones are dropped */
        public int maxRequestsPerType = 1000;
    }

    /**
     * One addRule entry; rules are tried in the order they were added, and the first rule whose
     * two patterns both find a match decides the type.
     */
    private static class Rule {
        final MatcherType type;
        final Pattern site;
        final Pattern request;

        Rule(MatcherType type, Pattern site, Pattern request) {
            this.type = type;
            this.site = site;
            this.request = request;
        }
    }

    private final Config config;
    private final List<Rule> rules = new ArrayList<>();
    private final Map<String, List<RequestInfo>> requestMap = new LinkedHashMap<>();

    public RequestMonitor(Config config) {
        // A null config falls back to the default limit of 1000 requests per type.
        this.config = config == null ? new Config() : config;
    }

    /** a new page starts: forgets the requests of the last one */
    public synchronized void reset() {
        requestMap.clear();
    }

    /**
     * Requests of pages whose URL matches siteMatcher and whose own URL matches ruleMatcher (both
     * regular expressions, found anywhere in the URL) are recorded as type. Invalid patterns are ignored.
     */
    public synchronized void addRule(MatcherType type, String siteMatcher, String ruleMatcher) {
        try {
            // A null matcher becomes the empty pattern, which find() matches in any string, so a
            // null siteMatcher applies the rule to every page that has a URL.
            rules.add(new Rule(type, Pattern.compile(siteMatcher == null ? "" : siteMatcher),
                    Pattern.compile(ruleMatcher == null ? "" : ruleMatcher)));
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public synchronized void addRequest(String pageUrl, WebResourceRequest request) {
        String url = request.getUrl().toString();
        add(typeOf(pageUrl, url, request), pageUrl, url, request.getMethod());
    }

    public synchronized void addBlockedRequest(WebResourceRequest request) {
        // Blocked requests carry no page URL and skip classification.
        add(MatcherType.Block, null, request.getUrl().toString(), request.getMethod());
    }

    /** a copy of the recorded requests by type name */
    public synchronized Map<String, List<RequestInfo>> getRequestMap() {
        Map<String, List<RequestInfo>> copy = new LinkedHashMap<>();
        for (Map.Entry<String, List<RequestInfo>> e : requestMap.entrySet()) {
            // Each list is copied, so later adds do not show up in the returned map; the
            // RequestInfo objects themselves are shared.
            copy.put(e.getKey(), new ArrayList<>(e.getValue()));
        }
        return copy;
    }

    private void add(MatcherType type, String pageUrl, String url, String method) {
        List<RequestInfo> list = requestMap.get(type.name());
        if (list == null) {
            list = new ArrayList<>();
            requestMap.put(type.name(), list);
        }
        // Once a list holds maxRequestsPerType entries, any further request of that type is
        // dropped rather than replacing an older one.
        if (list.size() >= config.maxRequestsPerType) {
            return;
        }
        // Duplicates are checked by exact URL within one type only, so the same URL can appear
        // under two types; the scan grows with the list.
        for (RequestInfo info : list) {
            if (info.url.equals(url)) {
                return;
            }
        }
        RequestInfo info = new RequestInfo();
        info.url = url;
        info.pageUrl = pageUrl;
        info.method = method;
        info.time = System.currentTimeMillis();
        list.add(info);
    }

    private MatcherType typeOf(String pageUrl, String url, WebResourceRequest request) {
        for (Rule rule : rules) {
            // With a null pageUrl no rule can apply.
            if (pageUrl != null && rule.site.matcher(pageUrl).find() && rule.request.matcher(url).find()) {
                return rule.type;
            }
        }
        // A main-frame request is Doc whatever its extension.
        if (request.isForMainFrame()) {
            return MatcherType.Doc;
        }
        String path = Uri.parse(url).getPath();
        String ext = "";
        // Only a dot after the last slash counts: for /a.b/c the dot belongs to a directory and
        // ext stays empty, while for /v/clip.MP4 ext becomes mp4.
        if (path != null && path.lastIndexOf('.') > path.lastIndexOf('/')) {
            ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        }
        switch (ext) {
            case "js": case "mjs":
                return MatcherType.JS;
            case "css":
                return MatcherType.CSS;
            case "png": case "jpg": case "jpeg": case "gif": case "webp": case "svg": case "ico": case "bmp": case "avif":
                return MatcherType.Image;
            case "mp4": case "m3u8": case "mpd": case "webm": case "mkv": case "flv": case "mov": case "avi": case "ts": case "m4v": case "3gp":
                return MatcherType.Video;
            case "mp3": case "m4a": case "aac": case "wav": case "ogg": case "oga": case "flac": case "opus":
                return MatcherType.Audio;
            case "woff": case "woff2": case "ttf": case "otf": case "eot":
                return MatcherType.Font;
            case "html": case "htm": case "php": case "asp": case "aspx": case "jsp":
                return MatcherType.Doc;
            default:
                break;
        }
        // If several header keys equal accept when case is ignored, the last one iterated wins.
        String accept = null;
        Map<String, String> headers = request.getRequestHeaders();
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                if ("accept".equalsIgnoreCase(e.getKey())) {
                    accept = e.getValue();
                }
            }
        }
        if (accept != null) {
            if (accept.startsWith("text/css")) return MatcherType.CSS;
            if (accept.startsWith("image/")) return MatcherType.Image;
            if (accept.startsWith("video/")) return MatcherType.Video;
            if (accept.startsWith("audio/")) return MatcherType.Audio;
            if (accept.startsWith("text/html")) return MatcherType.Doc;
        }
        return MatcherType.XHR;
    }
}

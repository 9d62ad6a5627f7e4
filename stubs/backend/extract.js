/* Served by the backend stand-in (Backend.java) as the extract endpoint's "script". CommonWebView
   runs it after common_webview.js and before window.__webview__.selectMedias(): it adds the page's
   og:video meta tags and its links to video files to the videos that selectMedias reports.
   No line comments, every statement ends with a semicolon (line breaks are removed). */
;(function () {
    var webview = window.__webview__;
    if (webview.pageVideos) {
        return;
    }
    var select = webview.selectMedias;
    webview.pageVideos = function () {
        var urls = [];
        var metas = document.querySelectorAll('meta[property="og:video"], meta[property="og:video:url"], meta[property="og:video:secure_url"]');
        for (var i = 0; i < metas.length; i++) {
            urls.push(new URL(metas[i].content, document.baseURI).href);
        }
        var links = document.querySelectorAll('a[href]');
        for (var j = 0; j < links.length; j++) {
            if (/\.(mp4|webm|m3u8|mpd)(\?|#|$)/i.test(links[j].href)) {
                urls.push(links[j].href);
            }
        }
        return urls;
    };
    webview.selectMedias = function () {
        var bridge = window.__native__;
        var extra = webview.pageVideos();
        window.__native__ = {
            onSelectMedias: function (json) {
                window.__native__ = bridge;
                var result = JSON.parse(json);
                var seen = {};
                for (var i = 0; i < result.video.length; i++) {
                    seen[result.video[i].url] = true;
                }
                for (var j = 0; j < extra.length; j++) {
                    if (!seen[extra[j]]) {
                        seen[extra[j]] = true;
                        result.video.push({url: extra[j]});
                    }
                }
                bridge.onSelectMedias(JSON.stringify(result));
            }
        };
        select();
    };
})();

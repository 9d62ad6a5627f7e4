/* Injected by FacebookExtractor into its hidden page each time the page finishes loading. It finds
   the DASH manifest that Facebook embeds in the page's scripts ("dash_manifest":"<MPD ...>", a JSON
   string), decodes it and hands the XML to FacebookNative.onExtract. The page may fill in late, so it
   looks again every second, ten times at most. No line comments: line breaks may be removed. */
;(function () {
    var tries = 0;
    function find() {
        var m = /"dash_manifest(?:_xml_string)?"\s*:\s*("(?:[^"\\]|\\.)*")/.exec(document.documentElement.innerHTML);
        if (m) {
            FacebookNative.onExtract(JSON.parse(m[1]));
        } else if (++tries < 10) {
            setTimeout(find, 1000);
        }
    }
    find();
})();

// Injected by WebTabView when a page starts and when it finishes loading (so it must be safe to
// run twice). window.__ralrelor_config__ is set just before: {hideSelectors: [css selectors]}.
(function () {
    var config = window.__ralrelor_config__ || {};

    // Hide the selected elements with one style element, replaced on every run.
    var css = (config.hideSelectors || []).map(function (s) {
        return s + '{display:none !important;}';
    }).join('\n');
    var style = document.getElementById('__ralrelor_hide__');
    if (!style && document.documentElement) {
        style = document.createElement('style');
        style.id = '__ralrelor_hide__';
        (document.head || document.documentElement).appendChild(style);
    }
    if (style) {
        style.textContent = css;
    }

    if (window.ralrelor) {
        return;
    }
    // The page-side of JsBridge ("__ralrelor__"): ralrelor.invoke('system.toast', {msg: 'hi'}) or,
    // with a result, ralrelor.invoke('user.session', {}, function (data) {...}). The app calls the
    // callback with the URL-encoded result put in place of ${data}.
    var seq = 0;
    window.ralrelor = {
        invoke: function (method, param, fn) {
            var callback = null;
            if (typeof fn === 'function') {
                var name = '__ralrelor_cb_' + (++seq);
                window[name] = function (data) {
                    delete window[name];
                    fn(data ? decodeURIComponent(data) : null);
                };
                callback = name + "('${data}')";
            }
            if (window.__ralrelor__) {
                window.__ralrelor__.execute(JSON.stringify({method: method, param: param || {}, callback: callback}));
            }
        }
    };
})();

/* Injected by com.valretro.common.webview (WebClient on page commit/finish, CommonWebView before
   selectMedias). CommonWebView.evaluateJavascript removes line breaks, so: no line comments and
   every statement ends with a semicolon. Results go to the "__native__" interface (NativeBridge). */
;(function () {
    if (window.__webview__) {
        return;
    }
    var touchTarget = null;
    var inspected = [];
    document.addEventListener('touchstart', function (e) { touchTarget = e.target; }, true);
    document.addEventListener('mousedown', function (e) { touchTarget = e.target; }, true);

    function absUrl(u) {
        if (!u) {
            return null;
        }
        try {
            return new URL(u, document.baseURI).href;
        } catch (e) {
            return u;
        }
    }

    function selectorOf(el) {
        var parts = [];
        while (el && el.nodeType === 1 && el !== document.documentElement) {
            if (el.id) {
                parts.unshift('#' + (window.CSS && CSS.escape ? CSS.escape(el.id) : el.id));
                break;
            }
            var part = el.tagName.toLowerCase();
            var parent = el.parentElement;
            if (parent) {
                var same = Array.prototype.filter.call(parent.children, function (c) { return c.tagName === el.tagName; });
                if (same.length > 1) {
                    part += ':nth-of-type(' + (same.indexOf(el) + 1) + ')';
                }
            }
            parts.unshift(part);
            el = parent;
        }
        return parts.join(' > ');
    }

    function collect(selector, attr, list, seen) {
        var nodes = document.querySelectorAll(selector);
        for (var i = 0; i < nodes.length; i++) {
            var u = absUrl(nodes[i][attr] || nodes[i].getAttribute('src'));
            if (u && /^https?:/i.test(u) && !seen[u]) {
                seen[u] = true;
                list.push({url: u});
            }
        }
    }

    window.__webview__ = {
        selectMedias: function () {
            var result = {video: [], audio: [], img: []};
            var seen = {};
            collect('video', 'currentSrc', result.video, seen);
            collect('video source', 'src', result.video, seen);
            collect('audio', 'currentSrc', result.audio, seen);
            collect('audio source', 'src', result.audio, seen);
            collect('img', 'currentSrc', result.img, seen);
            window.__native__.onSelectMedias(JSON.stringify(result));
        },
        getTouchDom: function () {
            var el = touchTarget;
            if (!el || el.nodeType !== 1) {
                return {};
            }
            var a = el.closest ? el.closest('a[href]') : null;
            return {
                aHref: a ? a.href : null,
                imgSrc: el.tagName === 'IMG' ? absUrl(el.currentSrc || el.src) : null,
                selector: selectorOf(el)
            };
        },
        deleteElements: function (selector) {
            var nodes = document.querySelectorAll(selector);
            for (var i = 0; i < nodes.length; i++) {
                nodes[i].parentNode.removeChild(nodes[i]);
            }
        },
        inspectElements: function (selector) {
            for (var i = 0; i < inspected.length; i++) {
                inspected[i].el.style.outline = inspected[i].outline;
            }
            inspected = [];
            var nodes = selector ? document.querySelectorAll(selector) : [];
            for (var j = 0; j < nodes.length; j++) {
                inspected.push({el: nodes[j], outline: nodes[j].style.outline});
                nodes[j].style.outline = '2px solid #FF3D00';
            }
            if (nodes.length > 0) {
                nodes[0].scrollIntoView({block: 'center'});
            }
        },
        autofill: function (username, password) {
            var inputs = Array.prototype.slice.call(document.querySelectorAll('input'));
            function set(input, value) {
                input.value = value;
                input.dispatchEvent(new Event('input', {bubbles: true}));
                input.dispatchEvent(new Event('change', {bubbles: true}));
            }
            for (var i = 0; i < inputs.length; i++) {
                if (inputs[i].type !== 'password') {
                    continue;
                }
                set(inputs[i], password);
                for (var k = i - 1; k >= 0; k--) {
                    var t = (inputs[k].type || 'text').toLowerCase();
                    if (t === 'text' || t === 'email' || t === 'tel') {
                        set(inputs[k], username);
                        break;
                    }
                }
            }
        }
    };
})();

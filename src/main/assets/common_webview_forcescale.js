/* Lets the user zoom pages whose viewport forbids it (DefaultWebClient.isForceScale). */
;(function () {
    var metas = document.querySelectorAll('meta[name=viewport]');
    for (var i = 0; i < metas.length; i++) {
        var content = metas[i].getAttribute('content') || '';
        content = content.replace(/user-scalable\s*=\s*(no|0)/i, 'user-scalable=yes')
            .replace(/maximum-scale\s*=\s*[\d.]+/i, 'maximum-scale=10');
        metas[i].setAttribute('content', content);
    }
})();

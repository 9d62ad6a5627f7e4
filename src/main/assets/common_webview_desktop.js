/* Desktop mode (DefaultWebClient.isDesktopMode): lays the page out at a desktop width. */
;(function () {
    var metas = document.querySelectorAll('meta[name=viewport]');
    for (var i = 0; i < metas.length; i++) {
        metas[i].setAttribute('content', 'width=1024');
    }
})();

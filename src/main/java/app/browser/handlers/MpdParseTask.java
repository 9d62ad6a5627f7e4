package app.browser.handlers;

/**
 * Runs on the UI thread once facebook.js has handed over a well-formed MPD document, and asks the
 * server to resolve it.
 */
final class MpdParseTask implements Runnable {
    final FacebookExtractor extractor;
    final String mpd;

    MpdParseTask(FacebookExtractor extractor, String mpd) {
        this.extractor = extractor;
        this.mpd = mpd;
    }

    @Override
    public void run() {
        FacebookExtractor.runRequestMpd(extractor, mpd);
    }
}

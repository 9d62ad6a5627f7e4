package com.valretro.common.webview;

/** Kinds of requests RequestMonitor sorts into; the names are the keys of its request map. */
public enum MatcherType {
    XHR, Doc, JS, CSS, Image, Video, Audio, Font, Block
}

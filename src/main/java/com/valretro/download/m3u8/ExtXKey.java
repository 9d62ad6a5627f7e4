package com.valretro.download.m3u8;

/**
 * EXT-X-KEY as it applies to one segment. URI is absolute; IV is the tag's IV or, when the tag has
 * none, the segment's media sequence number as a 128-bit big-endian hex value ("0x" + 32 digits),
 * as the HLS spec prescribes, so a decrypter can always use IV directly.
 */
public class ExtXKey {
    public String METHOD;
    public String URI;
    public String IV;
}

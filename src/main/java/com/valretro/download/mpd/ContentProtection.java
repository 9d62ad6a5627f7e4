package com.valretro.download.mpd;

/**
 * A ContentProtection descriptor; cenc__default_KID and cenc__pssh stand for the cenc:default_KID
 * attribute and the text of the cenc:pssh child.
 */
public class ContentProtection {
    public String schemeIdUri;
    public String value;
    public String cenc__default_KID;
    public String cenc__pssh;
}

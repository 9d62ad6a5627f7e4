package com.valretro.download.api;

import androidx.documentfile.provider.DocumentFile;

/**
 * Outcome of an ffmpeg merge or conversion: the saved file on success, the cause otherwise.
 */
public class MergeResult {
    public boolean success;
    public DocumentFile targetFile;
    public Exception error;
}

/*
 * Receives the document picked for bookmark import from SettingsActivity. It reads the document as
 * text, parses it as a JSON array and restores bookmarks from it, reporting the outcome with a
 * toast.
 */
package app.screens;

import android.net.Uri;
import android.widget.Toast;

import com.alibaba.fastjson2.JSONArray;
import com.ralrelor.entity.Bookmark;

import app.util.DocumentIntents;
import app.util.FileHelper;

class ImportCallback implements DocumentIntents.DocumentPickCallback {
    final SettingsActivity owner;

    ImportCallback(SettingsActivity owner) {
        this.owner = owner;
    }
/**
 * 5242880 bytes is 5 MB. A larger file is rejected before any reading, while a file of exactly
 * 5242880 bytes is still read.
 */
@Override
    public void onDocumentPicked(Uri uri, String name, long length) {
        // 文件过大（超过5MB）
        if (length > 5242880L) {
            Toast.makeText(owner.getContext(), "error file", Toast.LENGTH_SHORT).show();
            return;
        }
        String json;
        // A failure in reading, parsing or restoring falls into the single catch and shows the
        // same error toast.
        try {
            json = FileHelper.readText(owner.getContext(), uri);
            JSONArray array = com.alibaba.fastjson2.JSON.parseArray(json);
            Bookmark.fromSnapshot(array);
            Toast.makeText(owner.getContext(), "Import finish", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(owner.getContext(), "bookmark file error", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCancel() {
    }
}

/*
 * Backs a SAF document tree with one local folder for Robolectric tests. install sets the folder
 * and registers the provider. Document creation through call makes an empty file and registers
 * input and output stream suppliers for its URI on the shadow resolver. query answers name, size,
 * type and flags from the file itself. Document ids are "root" for the folder and "root/<name>"
 * for a file directly in it.
 */
package com.valretro.download.component;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/**
 * Test code: the save folder the user picks (a SAF tree), over one local folder. It answers the
 * document calls the app makes (DocumentFile.createFile, getName, length, the streams).
 * Robolectric lets neither DocumentsProvider.query(5 args) nor a ParcelFileDescriptor close run,
 * so this is a plain provider and streams are handed to the resolver directly.
 */
public class TestDocumentsProvider extends ContentProvider {
    public static final String AUTHORITY = "com.ralrelor.browser.test.documents";
    private static final Uri TREE = DocumentsContract.buildTreeDocumentUri(AUTHORITY, "root");
    /**
     * Static, so every instance and lookup uses the folder from the last install.
     */
    static File root;

    /** Registers the provider over dir and returns its tree URI, as the folder picker would. */
    public static Uri install(File dir) {
        root = dir;
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        Robolectric.buildContentProvider(TestDocumentsProvider.class).create(info);
        return TREE;
    }

    private static File file(String documentId) {
        // "root/clip.mp4" maps to clip.mp4 inside root; only names directly under the folder are
        // supported.
        return documentId.equals("root") ? root : new File(root, documentId.substring("root/".length()));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** DocumentsContract.createDocument: a new empty file, its URI back. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Only document creation is answered; any other call gets null.
        if (!"android:createDocument".equals(method)) {
            return null;
        }
        // DocumentsContract passes the parent document's URI in the "uri" extra.
        Uri parent = extras.getParcelable("uri");
        String name = extras.getString(Document.COLUMN_DISPLAY_NAME);
        File dir = file(DocumentsContract.getDocumentId(parent));
        File f = new File(dir, name);
        // a taken name gets " (n)" before its extension, as the system's providers do
        int dot = name.lastIndexOf('.') > 0 ? name.lastIndexOf('.') : name.length();
        for (int n = 1; f.exists(); n++) {
            f = new File(dir, name.substring(0, dot) + " (" + n + ")" + name.substring(dot));
        }
        try {
            f.createNewFile();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        name = f.getName();
        File created = f;
        Uri uri = DocumentsContract.buildDocumentUriUsingTree(TREE, "root/" + name);
        // The suppliers capture the created file, so each open returns a new stream on it;
        // FileOutputStream truncates the file first.
        Shadows.shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(uri, () -> {
            try {
                return new FileOutputStream(created);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        Shadows.shadowOf(getContext().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(created);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        Bundle out = new Bundle();
        out.putParcelable("uri", uri);
        return out;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File f = file(DocumentsContract.getDocumentId(uri));
        MatrixCursor cursor = new MatrixCursor(projection);
        // A missing document gives a cursor with the columns but no row.
        if (!f.exists()) {
            return cursor;
        }
        MatrixCursor.RowBuilder row = cursor.newRow();
        for (String column : projection) {
            switch (column) {
                case Document.COLUMN_DISPLAY_NAME: row.add(f.getName()); break;
                case Document.COLUMN_SIZE: row.add(f.length()); break;
                case Document.COLUMN_MIME_TYPE: row.add(f.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream"); break;
                // Every existing document claims it can be written and can have children created
                // in it.
                case Document.COLUMN_FLAGS: row.add(Document.FLAG_SUPPORTS_WRITE | Document.FLAG_DIR_SUPPORTS_CREATE); break;
                default: row.add(null);
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns 1 if the file was deleted, otherwise 0.
        return file(DocumentsContract.getDocumentId(uri)).delete() ? 1 : 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

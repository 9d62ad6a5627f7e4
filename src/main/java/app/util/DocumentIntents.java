/*
 * Launches the system document UI through an ActivityCaller in three cases: creating a document,
 * picking one document, and picking a directory tree. In each case an ActivityResultContract does
 * the work. Its createIntent builds the request, its parseResult takes the Uri from the returned
 * Intent, and its onActivityResult hands that Uri to the caller's callback. For creation and tree
 * picking the callback runs only on success. Picking a document also reports cancellation and
 * looks up the file's display name and size first.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;

import app.activity.ActivityCaller;
import app.activity.ActivityResultContract;

public final class DocumentIntents {

	// 创建文档到目录
	public static void createDocument(ActivityCaller caller, String mimeType, String title, Consumer<Uri> callback) {

		caller.launchForResult(new ActivityResultContract<Uri>() {

			@Override
			public void onActivityResult(boolean success, Uri result) {
				if (success) {
					callback.accept(result);
				}
			}

			@Override
			public Uri parseResult(int resultCode, Intent data) {
				return data.getData();
			}

			@Override
			public Intent createIntent(Context context) {
				Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				// With no MIME type, the intent is sent without a type.
				if(StringUtils.isNotEmpty(mimeType)) {
					intent.setType(mimeType);
				}
				intent.putExtra(Intent.EXTRA_TITLE, title);
				return intent;
			}
		});
	}

	// 选择单个文档
	public static void openDocuments(ActivityCaller caller, String[] extensions, DocumentPickCallback callback) {
		caller.launchForResult(new ActivityResultContract<Uri>() {
			@Override public void onActivityResult(boolean success, Uri value) {
				if (success) {
					// UriUtils.queryColumns throws if the provider lacks either column, and
					// returns null for a null Uri or an empty cursor.
					String[] columns = UriUtils.queryColumns(caller, value, new String[]{
							OpenableColumns.DISPLAY_NAME,
							OpenableColumns.SIZE
					});
					// When the lookup fails, neither onDocumentPicked nor onCancel is called.
					if (columns == null || columns.length != 2) {
						return;
					}
					String displayName = columns[0];
					if (displayName == null) {
						displayName = "";
					}
					String sizeString = columns[1];
					// Size stays 0 when the column is null or is not a valid number, such as
					// "12kb".
					long size = 0;
					if (sizeString != null) {
						try {
							size = Long.valueOf(sizeString);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					callback.onDocumentPicked(value, displayName, size);
				}else {
					callback.onCancel();
				}
			}
			@Override public Uri parseResult(int id, Intent intent) {
				return intent.getData();
			}
			@Override public Intent createIntent(Context context) {
				Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
				intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
				intent.setType("*/*");
				if (extensions != null && extensions.length > 0) {
					String[] mimeTypes2 = new String[extensions.length];
					for (int i = 0; i < extensions.length; i++) {
						mimeTypes2[i] = FileHelper.getMimeType("*." + extensions[i]);
					}
					intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes2);
				}
				return intent;
			}
		});
	}

	// 选择单个目录
	public static void openDocumentTree(ActivityCaller caller, Consumer<Uri> callback) {
		caller.launchForResult(new ActivityResultContract<Uri>() {
			@Override
			public void onActivityResult(boolean success, Uri result) {
				if (success) {
					callback.accept(result);
				}
			}
			@Override
			public Uri parseResult(int resultCode, Intent data) {
				return data.getData();
			}
			@Override
			public Intent createIntent(Context context) {
				Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				return intent;
			}
		});
	}

	public interface DocumentPickCallback {
		void onCancel();
		void onDocumentPicked(Uri uri, String displayName, long size);
	}
}

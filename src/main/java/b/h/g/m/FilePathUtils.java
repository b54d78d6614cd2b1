/*
 * Converts Android Uris into filesystem paths. getPath branches on the kind of Uri. Document Uris
 * from the external-storage, downloads or media providers are decoded from their document id,
 * plain content Uris are looked up through their _data column, and file Uris yield their path
 * directly. Every lookup goes through queryDataColumn, which reads the _data value of the first
 * row from the content resolver. Any exception, and any Uri shape not handled, produces null
 * rather than an error.
 */
package b.h.g.m;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FilePathUtils {
    /**
     * Returns the _data value of the first row, or null when the cursor is null or empty. The
     * finally block closes the cursor on every path, including the early return.
     */
    private static String queryDataColumn(Context context, Uri contentUri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String column = "_data";
        String[] projection = new String[]{column};

        String result;
        try {
            cursor = context.getContentResolver().query(contentUri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // If the provider has no _data column this throws, and getPath catches that and
                // returns null.
                int column_index = cursor.getColumnIndexOrThrow(column);
                result = cursor.getString(column_index);

                return result;
            }

            result = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return result;
    }

    @Nullable
    public static String getPathFromString(@NonNull Context context, @NonNull String uriStr) {
        // Parses the string and delegates, so every resolution rule and null result comes from
        // getPath.
        return getPath(context, Uri.parse(uriStr));
    }

    // Resolves a document, content or file Uri to a filesystem path; null if it cannot be resolved.
    @Nullable
    public static String getPath(@NonNull Context context, @Nullable Uri uri) {
        if (uri == null) {
            return null;
        } else {
            try {
                if (DocumentsContract.isDocumentUri(context, uri)) {
                    String documentId;
                    Uri contentUri;
                    if (isExternalStorageDocument(uri)) {
                        String type = DocumentsContract.getDocumentId(uri);
                        // External-storage ids have the form volume:relativePath, so
                        // primary:DCIM/a.jpg becomes the external storage directory plus
                        // /DCIM/a.jpg. An id with no colon makes split[1] throw, which is caught
                        // and gives null. Non-primary volumes fall through to null.
                        String[] split = type.split(":");
                        documentId = split[0];
                        if ("primary".equalsIgnoreCase(documentId)) {
                            return Environment.getExternalStorageDirectory() + "/" + split[1];
                        }
                    } else if (isDownloadsDocument(uri)) {
                        documentId = DocumentsContract.getDocumentId(uri);
                        // The id is parsed as a numeric row id and appended to the public
                        // downloads Uri. A non-numeric id throws NumberFormatException, which is
                        // caught and gives null.
                        contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(documentId).longValue());
                        return queryDataColumn(context, contentUri, null, null);
                    } else if (isMediaDocument(uri)) {
                        documentId = DocumentsContract.getDocumentId(uri);
                        // Media ids look like image:42. The part before the colon picks the
                        // MediaStore table, and the part after becomes the _id argument.
                        String[] selection = documentId.split(":");
                        String mediaType = selection[0];
                        // Types other than image, video and audio leave contentUri null.
                        contentUri = null;
                        if ("image".equals(mediaType)) {
                            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        } else if ("video".equals(mediaType)) {
                            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        } else if ("audio".equals(mediaType)) {
                            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        }

                        String idSelection = "_id=?";
                        String[] selectionArgs = new String[]{selection[1]};
                        return queryDataColumn(context, contentUri, idSelection, selectionArgs);
                    }
                } else {
                    // Content Uris that are not document Uris are queried directly for _data, and
                    // the scheme comparison ignores case.
                    if ("content".equalsIgnoreCase(uri.getScheme())) {
                        return queryDataColumn(context, uri, null, null);
                    }

                    if ("file".equalsIgnoreCase(uri.getScheme())) {
                        // A file Uri already carries the path, so no query is needed.
                        return uri.getPath();
                    }
                }

                // Reached for non-primary external volumes, document Uris from other providers,
                // and schemes other than content or file.
                return null;
            } catch (Exception ignored) {
                return null;
            }
        }
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        // The three provider checks compare the Uri authority exactly against a fixed provider
        // name.
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }
}

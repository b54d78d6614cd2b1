/*
 * Helpers for intents: writing and reading source extras, launching pickers, and turning a picked
 * Uri into a local media File. resolveIntentFile first tries to map the Uri to a filesystem path
 * through the document, content or file schemes. With a path, FileValidationTask checks the file
 * where it is; otherwise UriCopyTask copies the Uri's stream into a temp file. Both tasks accept
 * only files that readMimeType or getMediaMimeType recognise, and both report through
 * FileResultCallback.
 */
package com.vk.core.util;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vk.core.fragments.FragmentImpl;

import java.io.File;

public class IntentUtils {
    public static String getSourcePackageName(Intent intent) {
        // This is the key putSourcePackageName writes; the method returns null when the intent,
        // its extras or the key is missing.
        String key = "__source_package_name_";
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                return extras.getString(key);
            }
        }
        return null;
    }

    /**
     * Returns a path or null, and null makes resolveIntentFile copy the stream instead. Any
     * exception, such as a non-numeric downloads id or a missing data column, is caught and gives
     * null.
     */
    private static String getPathFromUri(Context context, Uri uri) {
        try {
            if (DocumentsContract.isDocumentUri(context, uri)) {
                String separator = ":";
                if (isExternalStorageDocument(uri)) {
                    // An id such as primary:DCIM/a.jpg splits into volume and relative path, which
                    // gives the external storage directory plus /DCIM/a.jpg; any other volume
                    // falls through to null.
                    String[] parts = DocumentsContract.getDocumentId(uri).split(separator);
                    if ("primary".equalsIgnoreCase(parts[0])) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(Environment.getExternalStorageDirectory());
                        sb.append("/");
                        sb.append(parts[1]);
                        return sb.toString();
                    }
                } else if (isDownloadsDocument(uri)) {
                    // The downloads document id must parse as a long, because it is appended as
                    // the row id to the public downloads Uri.
                    return queryDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(DocumentsContract.getDocumentId(uri)).longValue()), null, null);
                } else if (isMediaDocument(uri)) {
                    // An id such as image:42 selects the images table and queries the row with _id
                    // 42; an unknown type leaves contentUri null.
                    String[] mediaParts = DocumentsContract.getDocumentId(uri).split(separator);
                    String mediaType = mediaParts[0];
                    Uri contentUri = null;
                    if ("image".equals(mediaType)) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(mediaType)) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(mediaType)) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }
                    return queryDataColumn(context, contentUri, "_id=?", new String[]{mediaParts[1]});
                }
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                return queryDataColumn(context, uri, null, null);
            } else {
                if ("file".equalsIgnoreCase(uri.getScheme())) {
                    return uri.getPath();
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * Returns the _data column of the first matching row, or null when there is no cursor or no
     * row; getColumnIndexOrThrow throws if the column is absent, and getPathFromUri catches that.
     */
    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, selectionArgs, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                }
            }
            return null;
        } finally {
            // The cursor is closed on every path, including the early return and any exception.
            if (!(cursor == null)) {
                cursor.close();
            }
        }
    }

    public static boolean isOpenedFromShortcut(Intent intent) {
        boolean fromShortcut = false;
        if (intent == null) {
            return false;
        }
        if (intent.getBooleanExtra("__source_from_shortcut", false)) {
            fromShortcut = true;
        }
        return fromShortcut;
    }

    public static void putSourcePackageName(Context context, Intent intent) {
        if (context != null && intent != null) {
            intent.putExtra("__source_package_name_", context.getPackageName());
        }
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    public static boolean canHandleIntent(Context context, Intent intent) {
        // XOR with true negates isEmpty, so the result is true when at least one activity can
        // handle the intent.
        return context.getPackageManager().queryIntentActivities(intent, 0).isEmpty() ^ true;
    }

    public static void startImagePicker(FragmentImpl fragmentImpl, int i) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction("android.intent.action.GET_CONTENT");
        // The request code i comes back to the fragment along with the picked image.
        fragmentImpl.startActivityForResult(Intent.createChooser(intent, "Select Picture"), i);
    }

    public static void startVideoPicker(FragmentImpl fragmentImpl, int i) {
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction("android.intent.action.GET_CONTENT");
        fragmentImpl.startActivityForResult(Intent.createChooser(intent, "Select Video"), i);
    }

    public static void resolveIntentFile(Activity activity, @NonNull Intent intent, FileResultCallback fileResultCallback) {
        Uri data = intent.getData();
        // An empty or null path sends the Uri to the stream copy; a resolved path is checked in
        // place without copying.
        String pathFromUri = getPathFromUri(activity, data);
        if (TextUtils.isEmpty(pathFromUri)) {
            copyUriToFile(activity, data, fileResultCallback);
        } else {
            processFile(activity, new File(pathFromUri), fileResultCallback);
        }
    }

    private static void processFile(Activity activity, File file, FileResultCallback fileResultCallback) {
        // doInBackground reads only the task's field and never uses this execute argument.
        new FileValidationTask(activity, fileResultCallback, file).execute(new File[]{file});
    }

    /**
     * Only the image header is decoded; BitmapFactory leaves outWidth or outHeight at -1 when the
     * file is not a decodable image, which gives null. Any Throwable, including one from a null
     * file, also gives null.
     */
    @Nullable
    static String readMimeType(File file) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            if (options.outWidth == -1 || options.outHeight == -1) {
                return null;
            }
            return options.outMimeType;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Returns the MIME type reported by MediaMetadataRetriever. A missing duration makes parseLong
     * throw, and catching that gives null for non-media files and unreadable paths.
     */
    static String getMediaMimeType(File file) {
        String mimeType = null;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(file.getAbsolutePath());
            // Only files with a positive duration count as audio or video
            if (Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) > 0L) {
                mimeType = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            }
        } catch (Throwable e) {
            mimeType = null;
        }
        return mimeType;
    }

    /**
     * Replaces the text after the last dot with the subtype of mimeType: photo.tmp with image/jpeg
     * becomes photo.jpeg, and a.b.tmp becomes a.b.jpeg. The name must contain a dot or substring
     * throws; if the rename fails, the original file is returned.
     */
    static File renameWithExtension(File file, String mimeType) {
        String extension = mimeType.substring(mimeType.lastIndexOf("/") + 1);
        String parent = file.getParent();
        String name = file.getName();
        StringBuilder sb = new StringBuilder();
        sb.append(name.substring(0, name.lastIndexOf(".")));
        sb.append('.');
        sb.append(extension);
        File renamedFile = new File(parent, sb.toString());
        return file.renameTo(renamedFile) ? renamedFile : file;
    }

    private static void copyUriToFile(Activity activity, Uri uri, FileResultCallback fileResultCallback) {
        // The task copies from its field; the execute argument goes unused.
        new UriCopyTask(activity, fileResultCallback, uri).execute(new Uri[]{uri});
    }

    /**
     * The task's onPostExecute calls one of these on the UI thread: onFileReady with a validated
     * file, or onError.
     */
    public interface FileResultCallback {
        void onError();

        void onFileReady(File file);
    }
}

package com.vk.documents.list

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import com.vk.api.base.Document
import com.vk.api.docs.DocsGetById
import com.vk.bridges.ImageViewerProvider
import com.vk.common.links.OpenCallback
import com.vk.core.util.ToastUtils
import com.vtosters.lite.R
import com.vtosters.lite.api.execute.DocsGetTypes
import io.reactivex.disposables.Disposable

/**
 * Opens documents in the apps that view their type.
 */
object DocumentsUtils {

    /** Runs [action] when [document] can be opened, else tells the user it can't. */
    fun checkDocument(document: Document, activity: Activity, action: () -> Unit) {
        // An empty url means there is nothing to fetch, so the user gets a toast instead of the
        // action.
        if (document.url.isEmpty()) {
            ToastUtils.showToast(activity.getString(R.string.documents_unavailable))
        } else {
            action()
        }
    }

    /**
     * Opens [document]: an image or a GIF in the image viewer; anything else is loaded afresh (its
     * link may have expired, or the document be gone) and handed to the app that views it.
     */
    fun openDocument(document: Document, activity: Activity): Disposable? {
        // Only images and GIFs that have a preview go to the viewer; one without a preview falls
        // through to the fresh load below.
        if (document.previewUrl != null && (document.type == DocsGetTypes.Type.IMAGES.id || document.type == DocsGetTypes.Type.GIFS.id)) {
            ImageViewerProvider.get().open(0, listOf(document), activity, DocumentImageViewerListener(document))
            // Null here means there is nothing for the caller to dispose.
            return null
        }
        val callback = object : OpenCallback {
            override fun onError() = ToastUtils.showToast(activity.getString(R.string.documents_unavailable))
        }
        // The caller owns the returned Disposable; disposing it drops the result, so nothing opens
        // after the screen is gone.
        return DocsGetById(document).toUiObservable().subscribe(OpenDocumentConsumer(activity, callback), OpenErrorConsumer(callback))
    }

    /** Asks the system to view [document] by the MIME type of its extension. */
    fun openFile(document: Document, activity: Activity) {
        val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(document.ext.lowercase())
            ?: if (document.ext.equals("pdf", true)) "application/pdf" else "*/*"
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(document.url), type)
        // With no app for the type, startActivity throws ActivityNotFoundException; it is caught
        // so the user sees a toast instead of a crash.
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            ToastUtils.showToast(activity.getString(R.string.documents_no_app))
        }
    }
}

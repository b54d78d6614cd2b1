/*
 * Opens a loaded Document once DocumentsUtils.checkDocument lets it through, and reports the
 * outcome to the optional OpenCallback. A PDF is handed to whatever app handles an ACTION_VIEW
 * intent of type application/pdf. It reports success if one starts and an error if none is found.
 * Any other file goes to DocumentsUtils.openFile, and success is reported right away.
 */
package com.vk.documents.list

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.pdf.PdfDocument
import android.net.Uri
import com.vk.api.base.Document
import com.vk.common.links.OpenCallback
import io.reactivex.functions.Consumer

internal class OpenDocumentConsumer(private val activity: Activity, private val callback: OpenCallback?) : Consumer<Document> {

    override fun accept(t: Document) {
        openDocument(t)
    }

    private fun openDocument(document: Document) {
        DocumentsUtils.checkDocument(document, activity) {
            // The extension match is exact and case-sensitive, so an extension such as "PDF" takes
            // the openFile branch.
            if (document.ext == "pdf") {
                PdfDocument()
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setDataAndType(Uri.parse(document.url), "application/pdf")
                try {
                    activity.startActivity(intent)
                    // onSuccess runs only after startActivity returns without
                    // ActivityNotFoundException.
                    callback?.onSuccess()
                } catch (ignored: ActivityNotFoundException) {
                    callback?.onError()
                }
            } else {
                DocumentsUtils.openFile(document, activity)
                callback?.onSuccess()
            }
        }
    }
}

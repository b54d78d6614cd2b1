package com.vk.sharing.stories

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.ImageView
import androidx.core.content.FileProvider
import java.io.File

/**
 * Shares to a story what the camera was opened with: the preview of [SharingInfo] as an image with its link.
 */
object StorySharingHelper {

    /** A post, link or other entry to share to a story: its [link] and preview. */
    class SharingInfo(val link: String, val preview: Bitmap?)

    fun share(activity: Activity, imageView: ImageView, info: SharingInfo) {
        /**
         * The size is at least 1×1 because createBitmap throws for a zero size, as happens before
         * layout.
         */
        val bitmap = Bitmap.createBitmap(imageView.width.coerceAtLeast(1), imageView.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        imageView.draw(Canvas(bitmap))
        /**
         * One fixed name, so each share overwrites the previous image.
         */
        val file = File(activity.cacheDir, "story_sharing.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        /**
         * The authority must be the package name plus ".provider", matching the declared
         * FileProvider, and its paths must cover the cache dir.
         */
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".provider", file)
        /**
         * The read grant lets whichever app is chosen open the content URI.
         */
        val intent = Intent(Intent.ACTION_SEND)
            .setType("image/png")
            .putExtra(Intent.EXTRA_STREAM, uri)
            .putExtra(Intent.EXTRA_TEXT, info.link)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(Intent.createChooser(intent, null))
    }
}

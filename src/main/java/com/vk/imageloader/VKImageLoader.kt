/*
 * Builds Fresco image requests from a uri and either streams the decoded bitmap through an
 * Observable or only fills the disk cache. loadBitmap subscribes on the calling thread and emits
 * one copied bitmap and then completes, or fails with the pipeline's cause; disposing the
 * Observable closes the pipeline's data source.
 */
package com.vk.imageloader

import android.graphics.Bitmap
import android.net.Uri
import com.facebook.common.executors.CallerThreadExecutor
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.common.ImageDecodeOptions
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder
import io.reactivex.Observable

/**
 * Loads images through Fresco's pipeline: decoded bitmaps as Rx streams, and prefetching.
 */
object VKImageLoader {

    /** Decode options; [staticImage] decodes only the first frame of an animated image. */
    @JvmStatic
    fun defaultOptions(staticImage: Boolean): ImageDecodeOptions =
        ImageDecodeOptions.newBuilder().setForceStaticImage(staticImage).build()

    /** Emits a copy of the decoded bitmap, which stays valid after Fresco releases its own. */
    @JvmStatic
    @JvmOverloads
    fun loadBitmap(uri: Uri, options: ImageDecodeOptions? = null): Observable<Bitmap> = Observable.create { emitter ->
        val builder = ImageRequestBuilder.newBuilderWithSource(uri)
        // Without options the request keeps the builder's default decode options.
        options?.let { builder.imageDecodeOptions = it }
        val source = Fresco.getImagePipeline().fetchDecodedImage(builder.build(), null)
        // Closing the source on dispose lets the pipeline drop a fetch that nobody waits for.
        emitter.setCancellable { source.close() }
        source.subscribe(object : BaseBitmapDataSubscriber() {
            override fun onNewResultImpl(bitmap: Bitmap?) {
                if (bitmap == null) {
                    // tryOnError returns false instead of passing the error to RxJavaPlugins when
                    // the subscriber has already gone.
                    emitter.tryOnError(IllegalStateException("No bitmap for $uri"))
                } else {
                    // The pipeline's bitmap is only lent for this callback, so an immutable copy
                    // is emitted; a bitmap without a config is copied as ARGB_8888.
                    emitter.onNext(bitmap.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, false))
                    emitter.onComplete()
                }
            }

            override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
                emitter.tryOnError(dataSource.failureCause ?: IllegalStateException("Can't load $uri"))
            }
        }, CallerThreadExecutor.getInstance())
    }

    @JvmStatic
    fun prefetch(url: String?) {
        // Null or empty urls start no request.
        if (url.isNullOrEmpty()) return
        // Fetches to the disk cache without decoding; the returned data source is not kept.
        Fresco.getImagePipeline().prefetchToDiskCache(ImageRequest.fromUri(url), null)
    }
}

/*
 * Shows the image given by a Uri argument in a crop view locked to a square ratio. On Done it
 * renders the crop on a background scheduler, encodes it as JPEG to a temporary file and passes
 * that file's Uri to Listener.onCropped on the main thread. The host context must implement
 * Listener, otherwise taps on Done and back reach nobody. A save runs at most once at a time, and
 * it is disposed with the view.
 */
package com.vk.avatarpicker

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import b.h.g.m.FileUtils
import com.vk.core.concurrent.VkExecutors
import com.vk.core.extensions.isActive
import com.vk.core.ui.themes.Themable
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.crop.CropAspectRatio
import com.vk.crop.CropImageView
import com.vk.crop.GeometryState
import com.vk.extensions.onClick
import com.vk.imageloader.VKImageLoader
import com.vk.medianative.MediaImageEncoder
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.android.schedulers.AndroidSchedulers

class CropFragment : Fragment(), Themable {

    companion object Factory {

        /**
         * The Uri is kept in the arguments Bundle under "arg_image_uri" so that it survives
         * recreation; onCreate requires it.
         */
        fun newInstance(uri: Uri): CropFragment {
            val fragment = CropFragment()
            val args = Bundle()
            args.putParcelable("arg_image_uri", uri)
            fragment.arguments = args
            return fragment
        }

    }

    interface Listener {
        fun onCropped(uri: Uri)
        fun onBackRequested()
    }

    private lateinit var imageUri: Uri

    private lateinit var cropImageView: CropImageView

    private lateinit var doneButton: View
    private lateinit var toolbar: Toolbar

    private var disposable: Disposable? = null

    private var listener: Listener? = null

    private lateinit var contextWrapper: ContextThemeWrapper

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The as? cast leaves listener null when the context does not implement Listener.
        listener = context as? Listener
        // onCreateView clones the inflater into this wrapper, so the layout uses the theme current
        // at attach time.
        contextWrapper = ContextThemeWrapper(context, VKThemeHelper.currentThemeResId())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the fragment was created without newInstance's arguments.
        imageUri = arguments?.getParcelable<Uri>("arg_image_uri")!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val themedInflater = inflater.cloneInContext(contextWrapper)
        return themedInflater.inflate(R.layout.fragment_crop, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing drops a pending save, so onCropped is not delivered after the view is gone.
        disposable?.dispose()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        cropImageView = view.findViewById(R.id.crop_image_view)

        doneButton = view.findViewById(R.id.done_button)
        toolbar = view.findViewById(R.id.toolbar)

        doneButton.onClick {
            // Animations are stopped before the crop geometry is read in the background callable.
            cropImageView.stopAnimations()
            // A tap is ignored while the previous save is still reported active by isActive.
            if (!isActive(disposable)) {
                disposable = Observable.fromCallable({
                        val bitmap = createCropBitmap()
                        saveBitmap(bitmap)
                    })
                    .subscribeOn(VkExecutors.backgroundScheduler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer {
                        listener?.onCropped(it)
                    }, Consumer<Throwable> { })
            }
        }
        toolbar.setNavigationOnClickListener {
            listener?.onBackRequested()
        }

        VKImageLoader.loadBitmap(imageUri)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                // Geometry starts from the bitmap's pixel size, e.g. a 4000x3000 image gives
                // GeometryState(4000f, 3000f).
                val state = GeometryState(it.width.toFloat(), it.height.toFloat())
                cropImageView.setImage(
                    it,
                    state,
                    CropAspectRatio.SQUARE,
                    true,
                    true
                )
            }, Consumer<Throwable> { })
    }

    override fun applyTheme() {
        // Re-applies the current theme id to the wrapper that the inflater is cloned from.
        contextWrapper.setTheme(VKThemeHelper.currentThemeResId())
    }

    private fun saveBitmap(bitmap: Bitmap): Uri {
        // The JPEG is written uncompressed to a new temp file, and a file-scheme Uri to it is
        // returned.
        val tmpFile = FileUtils.createTempFile()
        MediaImageEncoder.encodeJpegWithoutCompression(bitmap, tmpFile)
        return Uri.fromFile(tmpFile)
    }

    private fun createCropBitmap(): Bitmap {
        val cropInfo = cropImageView.overlayView()
        // The overlay's crop width, truncated by toInt (512.7 becomes 512), sets the output bitmap
        // width.
        val uncroppedWidth = cropInfo.cropWidth.toInt()
        return cropImageView.cropBitmap(uncroppedWidth)
    }

}

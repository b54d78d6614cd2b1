/*
 * Lets the user pick one photo from the device's image store. onCreateView builds a toolbar and a
 * three-column grid in code, starts a background query of image ids ordered newest first, and
 * fills the grid when the query returns. Taps and the toolbar's back arrow reach the host activity
 * only if it implements Listener, and otherwise do nothing. The query's subscription lasts from
 * onCreateView to onDestroyView.
 */
package com.vk.avatarpicker

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.concurrent.VkExecutors
import com.vk.core.util.Screen
import com.vk.imageloader.view.VKImageView
import com.vk.photogallery.dto.GalleryOption
import com.vk.photogallery.dto.GalleryState
import com.vk.photogallery.dto.MultiImageSelectState
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * The device's photos, newest first, in a grid; a tap chooses one.
 */
class PhotoGalleryFragment : Fragment() {

    interface Listener {
        fun onPhotoSelected(state: GalleryState)
        fun onBackRequested()
    }

    companion object {
        private const val COLUMNS = 3

        fun newInstance() = PhotoGalleryFragment()
    }

    private var disposable: Disposable? = null

    /**
     * Read on each use, so it follows the current host and is null when there is no host or the
     * host does not implement Listener.
     */
    private val listener get() = activity as? Listener

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val toolbar = Toolbar(context).apply {
            setTitle(R.string.img_picker_dialog_item_gallery)
            setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
            setNavigationOnClickListener { listener?.onBackRequested() }
        }
        val grid = RecyclerView(context).apply {
            id = R.id.photo_gallery_grid
            layoutManager = GridLayoutManager(context, COLUMNS)
        }
        // The query runs on the io scheduler and the adapter is set on the main thread; if the
        // query fails, the grid is filled with an empty list.
        disposable = Observable.fromCallable { queryPhotos(context) }
            .subscribeOn(VkExecutors.ioScheduler())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ grid.adapter = PhotoAdapter(it) }, { grid.adapter = PhotoAdapter(emptyList()) })
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(android.graphics.Color.WHITE)
            // A clickable root consumes touches, so views beneath this screen do not receive them.
            isClickable = true
            addView(toolbar)
            // A height of 0 with weight 1 gives the grid all the height below the toolbar.
            addView(grid, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing drops a query still in flight, so it never sets an adapter on a discarded
        // grid.
        disposable?.dispose()
    }

    private fun queryPhotos(context: Context): List<Uri> {
        val images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(MediaStore.Images.Media._ID)
        val order = MediaStore.Images.Media.DATE_ADDED + " DESC"
        // A null cursor gives an empty list; use closes the cursor once the rows are read.
        return context.contentResolver.query(images, projection, null, null, order)?.use { cursor ->
            List(cursor.count) {
                cursor.moveToPosition(it)
                ContentUris.withAppendedId(images, cursor.getLong(0))
            }
        }.orEmpty()
    }

    private inner class PhotoAdapter(private val photos: List<Uri>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount() = photos.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Square cells a third of the screen width; for example, 1080 px gives 360 px.
            val size = parent.resources.displayMetrics.widthPixels / COLUMNS
            val view = VKImageView(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(size, size)
                setPadding(Screen.dp(1), Screen.dp(1), Screen.dp(1), Screen.dp(1))
            }
            return object : RecyclerView.ViewHolder(view) {}.also { holder ->
                view.setOnClickListener {
                    // The position is read at tap time, not bind time, so it matches the item the
                    // holder shows now.
                    val photo = photos[holder.adapterPosition]
                    // The chosen photo is wrapped as a one-item selection state.
                    listener?.onPhotoSelected(MultiImageSelectState(listOf(GalleryOption(photo))))
                }
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as VKImageView).load(photos[position].toString())
        }
    }
}

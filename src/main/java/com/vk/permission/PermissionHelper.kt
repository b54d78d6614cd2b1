package com.vk.permission

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.vk.core.util.ToastUtils

/**
 * Asks the user for runtime permissions and runs the granted or the denied branch.
 */
object PermissionHelper {

    val cameraPermissions = arrayOf(Manifest.permission.CAMERA)

    val storagePermissions = arrayOf(
        if (Build.VERSION.SDK_INT >= 33) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /**
     * Runs [onGranted] at once when [permissions] are held, else asks for them; a refusal shows
     * [rationaleId], or [settingsId] when the system no longer asks, and runs [onDenied].
     */
    fun requestPermissions(activity: FragmentActivity, permissions: Array<String>, rationaleId: Int, settingsId: Int,
                           onGranted: () -> Unit, onDenied: () -> Unit) {
        if (permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) {
            onGranted()
            return
        }
        val request = RequestFragment()
        request.onResult = { granted ->
            when {
                granted -> onGranted()
                else -> {
                    val askedAgain = permissions.any { activity.shouldShowRequestPermissionRationale(it) }
                    ToastUtils.show(if (askedAgain) rationaleId else settingsId)
                    onDenied()
                }
            }
        }
        activity.supportFragmentManager.beginTransaction().add(request, RequestFragment.TAG).commitNow()
        request.requestPermissions(permissions, RequestFragment.REQUEST_CODE)
    }

    /** Receives the answer to one request and leaves. */
    class RequestFragment : Fragment() {
        var onResult: ((Boolean) -> Unit)? = null

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
            onResult?.invoke(granted)
        }

        companion object {
            const val TAG = "permission_request"
            const val REQUEST_CODE = 7001
        }
    }
}

/*
 * Shows a small icon that opens a single-choice dialog of camera features. Choosing one records it
 * in the "features" preferences and switches the Camera1View recording type. The features list is
 * filled once in init and read both to build the dialog rows and to resolve the tapped row back to
 * a feature by name. createLayoutParams gives the icon a fixed square in the top-start corner.
 */
package com.vk.camera

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.Gravity
import android.view.View
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.vk.core.util.Preference
import com.vk.core.util.Screen
import com.vk.media.recorder.RecorderBase.RecordingType

/**
 * Debug menu for toggling camera features.
 * Disabled: isEnabled() always returns false.
 */
class CameraDebugView(context: Context, private val camera: Camera1View) :
    AppCompatImageView(context),
    View.OnClickListener {

    /**
     * Only ResetFeature is added, so the dialog lists that single entry.
     */
    private val features = ArrayList<Feature>()

    init {
        setImageResource(R.drawable.ic_layers_24)
        setColorFilter(Color.BLUE, PorterDuff.Mode.SRC_IN)
        scaleType = ImageView.ScaleType.CENTER
        setBackgroundResource(R.drawable.ic_action_highlights)
        setOnClickListener(this)

        features.add(ResetFeature())
    }

    override fun onClick(v: View?) {
        val alert = AlertDialog.Builder(camera.context)
        val arrayAdapter =
            ArrayAdapter<String>(camera.context, android.R.layout.select_dialog_singlechoice)
        for (feature in features) {
            arrayAdapter.add(feature.name)
        }
        // The tapped row is resolved by name, so if two features shared a name, only the first one
        // in the list would be applied.
        alert.setAdapter(arrayAdapter) { _, i ->
            for (feature in features) {
                if (feature.name == arrayAdapter.getItem(i)) {
                    feature.apply()
                    return@setAdapter
                }
            }
        }
        alert.show()
    }

    companion object {
        fun isEnabled(): Boolean {
            return false
        }

        private val size = Screen.dp(48)

        /**
         * A 48dp square placed 52dp from the start edge and 4dp from the top.
         */
        fun createLayoutParams(): FrameLayout.LayoutParams {
            val params = FrameLayout.LayoutParams(size, size, Gravity.START or Gravity.TOP)
            params.setMarginStart(Screen.dp(52))
            params.topMargin = Screen.dp(4)
            return params
        }
    }

    private open inner class Feature(
        val name: String,
        private val recordingType: RecordingType = RecordingType.ORIGINAL
    ) {
        open fun apply() {
            // The flag is keyed by the feature's name under the "features" group, and the
            // recording type falls back to ORIGINAL when none is given.
            Preference.putBoolean("features", name, true)
            camera.setRecordingType(recordingType)
        }
    }

    private inner class ResetFeature : Feature("-= reset =-") {
        /**
         * Sets every listed feature's flag to false, its own included, and leaves the camera's
         * recording type unchanged.
         */
        override fun apply() {
            for (feature in features) {
                Preference.putBoolean("features", feature.name, false)
            }
        }
    }
}

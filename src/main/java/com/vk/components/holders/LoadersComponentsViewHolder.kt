/*
 * Runs a demo of a circular progress drawable that, when the start button is clicked, fills a
 * ProgressBar in fixed steps on a timer. Each click resets the count and cancels any earlier run
 * through the shared `disposable` field, then subscribes to an RxJava interval whose ticks are
 * handled on the main thread. The first tick puts a fresh drawable in place, middle ticks advance
 * the bar, and the tick at the maximum stops the drawable and ends the subscription. Binding does
 * nothing, because the holder takes no model data.
 */
package com.vk.components.holders

import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import com.vk.core.drawable.CircularProgressDrawable
import com.vtosters.lite.ui.holder.RecyclerHolder
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class LoadersComponentsViewHolder(viewGroup: ViewGroup): RecyclerHolder<Unit>(R.layout.holder_components_loaders, viewGroup) {

    private val progressBar: ProgressBar = itemView.findViewById(R.id.pb_auto_animation)
    private val startButton: Button = itemView.findViewById(R.id.startBtn)
    private var disposable: Disposable? = null

    init {
        // Builds a new drawable on every call, so the first tick of each run replaces whatever
        // drawable an earlier run left behind.
        val createDrawable: () -> CircularProgressDrawable = {
            CircularProgressDrawable(true).apply {
                setColor(
                    0,
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.light_content_gradient_alternate_foreground
                    )
                )
                setStrokeWidth(4f)
                setRotationEnabled(false)
                setTrackVisible(false)
            }
        }

        startButton.setOnClickListener {

            // Each click captures its own counter, so a restarted run never shares a count with a
            // cancelled one.
            var progress = 0

            // progress step per tick, also the tick interval in milliseconds
            val progressRate = 120
            progressBar.setProgress(progress)

            // At 120 per step, the run reaches 1200 after ten increments, which takes eleven ticks
            // (about 1.32 s at 120 ms each).
            progressBar.max = 1200
            // Cancels a run that is still going, so two intervals never write to the same bar.
            disposable?.dispose()


            disposable = Observable
                .interval(progressRate.toLong(), TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    when (progress) {
                        0 -> {
                            progressBar.progress = 0
                            progressBar.progressDrawable = createDrawable()
                        }
                        // Reached on the eleventh tick: the drawable stops and the subscription is
                        // released, so no further ticks arrive.
                        1200 -> {
                            (progressBar.progressDrawable as? CircularProgressDrawable)?.stop()
                            disposable?.dispose()
                            disposable = null
                        }
                        else -> {
                            progressBar.progress = progress
                        }
                    }
                    // The reset to 0 only matters if another tick arrives after disposal.
                    if (progress < 1200) {
                        progress += progressRate
                    } else {
                        progress = 0
                    }
                }
        }
    }

    override fun onBind(model: Unit?) {

    }

}

package com.vk.core.ui.milkshake_activation

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import com.vk.core.R
import io.reactivex.Observable
import java.util.Random
import java.util.concurrent.TimeUnit

/**
 * Builds the activation script: the typed lines of the asset, a blinking prompt, the logo, the
 * reveal, the progress bar and the switch of the design flag.
 */
object StepsHelper {

    val random = Random()

    val images = intArrayOf(R.drawable.ic_milkshake_logo)

    private val okPattern = Regex("\\[(OK|DONE)]")
    private val okColor = Color.parseColor("#FF4BB34B")
    private val promptColor = Color.parseColor("#FF909499")

    /**
     * concat starts each source only after the previous one completes. The asset lines come first,
     * then three dots 300 ms apart and four steps 250 ms apart. Reveal and progress start
     * together, and finish follows 1200 ms later.
     */
    fun createSteps(context: Context, folder: String, fileName: String): Observable<Step> = Observable.concat(
        listOf(
            Observable.create(AssetStepSource(context.assets, "$folder/$fileName")),
            Observable.interval(300, TimeUnit.MILLISECONDS).take(3).map(TextStepMapper(".", newLine = false)),
            Observable.interval(250, TimeUnit.MILLISECONDS).take(4).map(ParityStepMapper(0)),
            Observable.just(Step { it.revealActivation() }, Step { it.animateProgress(100, 1200) }),
            Observable.timer(1200, TimeUnit.MILLISECONDS).map(ConstantStepMapper(Step { it.finishActivation() }))
        )
    )

    /** Greys a leading "$ " prompt and greens the "[OK]" and "[DONE]" marks of a script line. */
    fun colorIt(text: String): CharSequence {
        val spannable = SpannableString(text)
        if (text.startsWith("$ ")) {
            spannable.setSpan(ForegroundColorSpan(promptColor), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        okPattern.findAll(text).forEach {
            // range.last is inclusive, so adding 1 gives setSpan's exclusive end. Example: "[OK]"
            // at 10 spans 10 to 14.
            spannable.setSpan(ForegroundColorSpan(okColor), it.range.first, it.range.last + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spannable
    }

    /** The shipped script is plain text, so its lines pass unchanged. */
    fun decode(text: String): String = text
}

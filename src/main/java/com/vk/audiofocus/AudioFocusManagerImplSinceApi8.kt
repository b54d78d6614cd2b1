/*
 * Tracks transient focus on the music stream for devices from Android 2.2 onward, using the
 * listener-based AudioManager calls rather than an AudioFocusRequest. Requests, abandons and
 * system callbacks all pass through dispatchFocusChange. It updates focusState under this object's
 * lock and posts listener callbacks via ThreadUtils.
 */
package com.vk.audiofocus

import android.annotation.TargetApi
import android.content.Context
import android.media.AudioManager
import android.media.AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
import android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
import android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK
import android.media.AudioManager.AUDIOFOCUS_NONE
import android.os.Build
import androidx.annotation.AnyThread
import androidx.annotation.GuardedBy
import androidx.annotation.MainThread
import androidx.annotation.RestrictTo
import java.util.concurrent.CopyOnWriteArraySet

@TargetApi(Build.VERSION_CODES.FROYO)
@RestrictTo(RestrictTo.Scope.LIBRARY)
class AudioFocusManagerImplSinceApi8(
    private val context: Context
) : AudioFocusManager, AudioManager.OnAudioFocusChangeListener {
    /**
     * Resolved on first use rather than in the constructor.
     */
    private val audioManagerLazy = lazy { context.getSystemService(Context.AUDIO_SERVICE) as AudioManager }
    private val audioManager
        get() = audioManagerLazy.value

    private val listeners = CopyOnWriteArraySet<AudioFocusManager.FocusListener>()

    /**
     * 0 when focus is not held, positive while gained, and negative after a loss. Guarded by the
     * instance lock, which is reentrant, so abandonFocus and requestFocus can call
     * dispatchFocusChange while already holding it.
     */
    @GuardedBy("this")
    private var focusState : Int = AUDIOFOCUS_NONE


    @AnyThread
    private fun dispatchFocusChange(focusChange: Int) {
        synchronized(this) {
            // Only a change from the stored value posts anything; an unchanged value is ignored.
            if (focusState != focusChange) {
                focusState = focusChange
                when {
                    // Positive values are the gain constants, and transient losses with and
                    // without ducking get their own callbacks. Every other value, including
                    // AUDIOFOCUS_LOSS and AUDIOFOCUS_NONE, ends in onFocusLoss.
                    focusChange > 0 -> ThreadUtils.instance.post(
                        Runnable {
                            // Runs later on whatever thread ThreadUtils posts to, and iterates the
                            // listener set as it stands at that moment.
                            for (listener in listeners) try {
                                listener.onFocusGained()
                            } catch (e: Throwable) {
                                ThreadUtils.instance.rethrow(e)
                            }
                        }
                    )
                    focusChange == AUDIOFOCUS_LOSS_TRANSIENT -> ThreadUtils.instance.post(
                        Runnable {
                            for (listener in listeners) try {
                                listener.onFocusLossTransient()
                            } catch (e: Throwable) {
                                ThreadUtils.instance.rethrow(e)
                            }
                        }
                    )
                    focusChange == AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> ThreadUtils.instance.post(
                        Runnable {
                            for (listener in listeners) try {
                                listener.onFocusLossTransientCanDuck()
                            } catch (e: Throwable) {
                                ThreadUtils.instance.rethrow(e)
                            }
                        }
                    )
                    else -> ThreadUtils.instance.post(
                        Runnable {
                            for (listener in listeners) try {
                                listener.onFocusLoss()
                            } catch (e: Throwable) {
                                ThreadUtils.instance.rethrow(e)
                            }
                        }
                    )
                }
            }
        }
    }

    @AnyThread
    override fun abandonFocus() {
        synchronized(this) {
            if (focusState != AUDIOFOCUS_NONE) {
                // The older API identifies the request by its listener, so passing this releases
                // the focus taken in requestFocus.
                audioManager.abandonAudioFocus(this)
                dispatchFocusChange(AUDIOFOCUS_NONE)
            }
        }
    }

    @AnyThread
    override fun addListener(listener: AudioFocusManager.FocusListener) {
        listeners.add(listener)
    }

    @AnyThread
    override fun removeListener(listener: AudioFocusManager.FocusListener) {
        listeners.remove(listener)
    }

    /**
     * The system calls this when focus changes. A loss here moves focusState below 0, which lets
     * the next requestFocus ask again.
     */
    @MainThread
    override fun onAudioFocusChange(focusChange: Int) {
        dispatchFocusChange(focusChange)
    }

    @AnyThread
    override fun requestFocus(): Boolean {
        synchronized(this) {
            if (focusState <= AUDIOFOCUS_NONE) {
                // Asks for transient focus on the music stream, with this as the change listener.
                val result =
                    audioManager.requestAudioFocus(
                        this,
                        AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
                    )
                if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    dispatchFocusChange(AUDIOFOCUS_GAIN_TRANSIENT)
                }
            }
            // True while focus is held, whether it was just granted or gained earlier.
            return focusState > AUDIOFOCUS_NONE
        }
    }
}

/*
 * Holds transient audio focus on Android 8.0 and later through one reusable AudioFocusRequest, and
 * relays focus changes to registered listeners. requestFocus, abandonFocus and the system callback
 * onAudioFocusChange all end in dispatchFocusChange. dispatchFocusChange records the new value in
 * focusState under this object's lock and posts one round of listener callbacks through
 * ThreadUtils. Listeners may be added or removed from any thread.
 */
package com.vk.audiofocus

import android.annotation.TargetApi
import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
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

@TargetApi(Build.VERSION_CODES.O)
@RestrictTo(RestrictTo.Scope.LIBRARY)
class AudioFocusManagerImplSinceApi26(
    private val context: Context
): AudioFocusManager, AudioManager.OnAudioFocusChangeListener {
    /**
     * Fetched on first use. Kotlin's default lazy is synchronized, so concurrent callers get the
     * same AudioManager.
     */
    private val audioManagerLazy = lazy { context.getSystemService(Context.AUDIO_SERVICE) as AudioManager }
    private val audioManager
        get() = audioManagerLazy.value

    /**
     * Built once because the same object must be passed to abandonAudioFocusRequest. Registering
     * this as the listener routes system focus changes to onAudioFocusChange. Refusing delayed
     * gain means a request is either granted or not, never deferred.
     */
    private val focusRequest = AudioFocusRequest.Builder(AUDIOFOCUS_GAIN_TRANSIENT)
        .setAudioAttributes(
            AudioAttributes.Builder()
                .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                .build()
        )
        .setAcceptsDelayedFocusGain(false)
        .setWillPauseWhenDucked(false)
        .setOnAudioFocusChangeListener(this)
        .build()

    private val listeners = CopyOnWriteArraySet<AudioFocusManager.FocusListener>()

    /**
     * The last focus value dispatched: AUDIOFOCUS_NONE (0) when focus is not held or was
     * abandoned, positive while gained, and negative after a loss.
     */
    @GuardedBy("this")
    private var focusState : Int = AUDIOFOCUS_NONE

    @AnyThread
    private fun dispatchFocusChange(focusChange: Int) {
        synchronized(this) {
            // Repeated values are dropped. A different gain value still passes, so AUDIOFOCUS_GAIN
            // (1) arriving while the state is AUDIOFOCUS_GAIN_TRANSIENT (2) posts onFocusGained
            // again.
            if (focusState != focusChange) {
                focusState = focusChange
                when {
                    focusChange > 0 -> ThreadUtils.instance.post(
                        Runnable {
                            // The set's iterator is a snapshot taken when the posted runnable
                            // runs, so listeners added or removed meanwhile do not disturb the
                            // loop. A Throwable from any listener is handed to
                            // ThreadUtils.instance.rethrow.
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
                            // Reached for AUDIOFOCUS_LOSS and also for AUDIOFOCUS_NONE, so
                            // abandonFocus reports onFocusLoss to listeners.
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
            // Skips the system call when nothing is held, so repeated abandons post no further
            // callbacks.
            if (focusState != AUDIOFOCUS_NONE) {
                audioManager.abandonAudioFocusRequest(focusRequest)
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

    @MainThread
    override fun onAudioFocusChange(focusChange: Int) {
        dispatchFocusChange(focusChange)
    }

    @AnyThread
    override fun requestFocus(): Boolean {
        synchronized(this) {
            // Requests only when focus is not held or was lost, meaning values at or below 0.
            // While focus is held, the method just returns true.
            if (focusState <= AUDIOFOCUS_NONE) {
                val result = audioManager.requestAudioFocus(focusRequest)
                // A failed request leaves focusState at or below 0, so false is returned.
                if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    dispatchFocusChange(AUDIOFOCUS_GAIN_TRANSIENT)
                }
            }
            return focusState > AUDIOFOCUS_NONE
        }
    }
}

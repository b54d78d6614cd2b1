/*
 * Tests both AudioFocusManager implementations against Robolectric's AudioManager shadow.
 * takeAndRelease drives one manager through a request, a repeated request, a transient loss, a new
 * request and abandonment, then checks the listener events in order. The tests add checks of what
 * reached the AudioManager for each implementation, and a third test checks that a refused request
 * tells no listener.
 */
package com.vk.audiofocus

import android.content.Context
import android.media.AudioManager
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AudioFocusManagerTest {

    private val context = RuntimeEnvironment.getApplication()
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    private class Recorder : AudioFocusManager.FocusListener {
        val events = mutableListOf<String>()
        override fun onFocusGained() { events += "gained" }
        override fun onFocusLoss() { events += "loss" }
        override fun onFocusLossTransient() { events += "transient" }
        override fun onFocusLossTransientCanDuck() { events += "duck" }
    }

    private fun takeAndRelease(manager: AudioFocusManager, systemListener: AudioManager.OnAudioFocusChangeListener) {
        val recorder = Recorder()
        manager.addListener(recorder)
        assertTrue(manager.requestFocus())
        // A second request while focus is held adds no second "gained", as the expected list
        // shows.
        assertTrue(manager.requestFocus())
        // Both callers pass the manager itself as the focus-change listener, so a transient loss
        // from the system is simulated by calling it directly.
        systemListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        assertTrue(manager.requestFocus())
        manager.abandonFocus()
        // Events are read only after the main looper is idled, so callbacks delivered through it
        // are counted.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("gained", "transient", "gained", "loss"), recorder.events)
    }

    @Test
    fun takesAndReleasesFocusSinceApi26() {
        val manager = AudioFocusManager.create(context)
        assertTrue(manager is AudioFocusManagerImplSinceApi26)
        takeAndRelease(manager, manager as AudioFocusManagerImplSinceApi26)
        // The API 26 path requests transient focus.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, shadowOf(audioManager).lastAudioFocusRequest.durationHint)
    }

    @Test
    fun takesAndReleasesFocusBeforeApi26() {
        val manager = AudioFocusManagerImplSinceApi8(context)
        takeAndRelease(manager, manager)
        assertEquals(manager, shadowOf(audioManager).lastAbandonedAudioFocusListener)
    }

    @Test
    fun refusedRequestTellsNobody() {
        val manager = AudioFocusManager.create(context)
        val recorder = Recorder()
        manager.addListener(recorder)
        // When the request is refused, requestFocus returns false, and the later abandonFocus
        // notifies nobody either.
        shadowOf(audioManager).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED)
        assertFalse(manager.requestFocus())
        manager.abandonFocus()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(recorder.events.isEmpty())
    }
}

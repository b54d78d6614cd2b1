package com.vk.im.engine

import android.util.SparseArray
import com.vk.im.engine.commands.attaches.HideAudioMsgTranscriptCmd
import com.vk.im.engine.commands.etc.ProfilesWithContactsMapper
import com.vk.im.engine.commands.groups.StaleGroupsCollector
import com.vk.im.engine.events.ImEvent
import com.vk.im.engine.i.e.MissingEmailsCollector
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.attaches.AttachAudioMsg
import com.vk.im.engine.models.contacts.Contact
import com.vk.im.engine.models.emails.Email
import com.vk.im.engine.models.groups.Group
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.users.User
import com.vk.im.engine.utils.collection.IntArraySet
import com.vk.im.engine.utils.collection.intListOf
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ImEngineLocalTest {

    private val env = ImEnvironment(ImConfig(), "en", Schedulers.trampoline())
    private val engine = ImEngine(env, Schedulers.trampoline())

    @Test
    fun hidingATranscriptClosesItOnceAndTellsListenersOnce() {
        val attach = AttachAudioMsg(ownerId = 5, id = 70, transcript = "hi", transcriptState = AttachAudioMsg.TRANSCRIPT_DONE, isTranscriptShown = true)
        env.storageManager.msgStorage.putMsg(MsgFromUser(1, 900, mutableListOf(attach)))
        val events = env.events.observe().test()

        engine.submitSingle(HideAudioMsgTranscriptCmd(1, 2000000001, attach.localId)).blockingGet()
        engine.submitSingle(HideAudioMsgTranscriptCmd(1, 2000000001, attach.localId)).blockingGet()

        assertFalse((env.storageManager.msgStorage.getAttach(70) as AttachAudioMsg).isTranscriptShown)
        events.assertValues(ImEvent.MsgChanged(null, 1))
    }

    @Test
    fun loadedProfilesArePairedWithTheirStoredContacts() {
        env.storageManager.contacts.put(Contact(1, "Ann", "+100"))
        env.storageManager.contacts.put(Contact(3, "Bob", "+300"))
        val users = SparseArray<User>().apply {
            put(1, User(1, "Ann", "Lee"))
            put(2, User(2, "Cid", "Ray"))
        }

        val (profiles, contacts) = Observable.just(EntityIntMap(users))
            .map(ProfilesWithContactsMapper(env))
            .blockingFirst()

        assertEquals("Cid", profiles[2]?.firstName)
        assertEquals("+100", contacts[1]?.phone)
        assertNull(contacts[2])
        assertEquals("1", contacts.ids().toString())
    }

    @Test
    fun staleAndMissingCommunitiesAndMissingEmailsAreCollectedForReload() {
        env.storageManager.groups.put(Group(1, "Old", true, syncTime = 100))
        env.storageManager.groups.put(Group(2, "Fresh", true, syncTime = 500))
        env.storageManager.emails.put(Email(10, "a@example.org"))
        val groupIds = intListOf(1, 2, 3)
        val emailIds = intListOf(10, 11)
        val missingGroups = IntArraySet()
        val staleGroups = IntArraySet()
        val missingEmails = IntArraySet()

        groupIds.forEach(StaleGroupsCollector(env.storageManager.groups.getByIds(groupIds), missingGroups, 100, staleGroups))
        emailIds.forEach(MissingEmailsCollector(env.storageManager.emails.getByIds(emailIds), missingEmails))

        assertEquals("1", staleGroups.toString())
        assertEquals("3", missingGroups.toString())
        assertEquals("11", missingEmails.toString())
    }
}

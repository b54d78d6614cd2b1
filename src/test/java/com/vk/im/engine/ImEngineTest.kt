/*
 * Robolectric tests of the messaging engine's commands against an in-process ApiServer and the
 * engine's own storage. Commands are submitted through an ImEngine that runs them on the
 * trampoline scheduler, so blockingGet returns once the command's synchronous part is done. Timed
 * follow-up work goes to the TestScheduler handed to ImEnvironment and runs only when the test
 * advances or triggers it. The tests cover audio-message transcripts (request, timeout, merge,
 * hide and forwarded messages), the per-community messaging permission with its pending value, the
 * pairing of profiles with stored contacts, and the collectors that pick out ids to reload.
 */
package com.vk.im.engine

import android.util.SparseArray
import com.vk.api.base.ApiConfig
import com.vk.apiserver.ApiServer
import com.vk.im.engine.commands.attaches.HideAudioMsgTranscriptCmd
import com.vk.im.engine.commands.attaches.RequestAudioMsgTranscriptionCmd
import com.vk.im.engine.commands.attaches.ShowAudioMsgTranscriptCmd
import com.vk.im.engine.commands.etc.ProfilesWithContactsMapper
import com.vk.im.engine.commands.groups.GroupsCanSendToMeChangeCmd
import com.vk.im.engine.commands.groups.StaleGroupsCollector
import com.vk.im.engine.events.ImEvent
import com.vk.im.engine.i.e.MissingEmailIdsCollector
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
import io.reactivex.schedulers.TestScheduler
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ImEngineTest {

    private val server = ApiServer()
    /**
     * Virtual clock for the environment's delayed jobs: nothing scheduled on it runs until
     * advanceTimeBy or triggerActions is called, which lets the tests step across the transcript
     * timeout exactly.
     */
    private val jobs = TestScheduler()
    private val env = ImEnvironment(
        ApiConfig.create(RuntimeEnvironment.getApplication(), server.url),
        ImConfig(audioTranscriptTimeout = 5_000),
        "en",
        jobs
    )
    /**
     * Commands run on the calling thread, so their server calls and storage writes have happened
     * by the time blockingGet returns.
     */
    private val engine = ImEngine(env, Schedulers.trampoline())

    /**
     * JUnit builds a new test instance for each test, so each test gets its own server, and this
     * shuts it down afterwards.
     */
    @After
    fun stopServer() = server.close()

    /**
     * Seeds the same voice message on both sides: message 900 with audio 70 of owner 5 on the
     * server, and a stored message with local id 1 and server id 900 holding that attachment, so
     * commands find it in storage and reach the server through message 900.
     */
    private fun voiceMessageOnServer(state: String, transcript: String) {
        val audio = JSONObject().put("id", 70).put("owner_id", 5).put("transcript_state", state).put("transcript", transcript)
        val attachment = JSONObject().put("type", "audio_message").put("audio_message", audio)
        server.data.put("messages", JSONArray().put(JSONObject().put("id", 900).put("attachments", JSONArray().put(attachment))))
        env.storageManager.msgStorage.putMsg(MsgFromUser(1, 900, mutableListOf(AttachAudioMsg(ownerId = 5, id = 70))))
    }

    /**
     * Reads the attachment back from storage on each call, so assertions see whatever the commands
     * have written since.
     */
    private fun storedAttach() = env.storageManager.msgStorage.getAttach(70) as AttachAudioMsg

    @Test
    fun showingATranscriptRequestsItAndMarksItFailedWhenNoAnswerComesInTime() {
        voiceMessageOnServer("", "")

        engine.submitSingle(ShowAudioMsgTranscriptCmd(1, 2000000001, 70)).blockingGet()

        assertTrue(storedAttach().isTranscriptShown)
        // Right after the command, the attachment is shown and marked in progress locally, and the
        // server's copy also reads in_progress, so the request has already been sent.
        assertEquals(AttachAudioMsg.TRANSCRIPT_IN_PROGRESS, storedAttach().transcriptState)
        assertEquals("in_progress", server.data.getJSONArray("messages").getJSONObject(0)
            .getJSONArray("attachments").getJSONObject(0).getJSONObject("audio_message").getString("transcript_state"))
        // No transcript arrives, so once the 5-second timeout elapses on the virtual clock the
        // state turns to failed.
        jobs.advanceTimeBy(5, TimeUnit.SECONDS)
        assertEquals(AttachAudioMsg.TRANSCRIPT_FAILED, storedAttach().transcriptState)
    }

    @Test
    fun aForwardedVoiceMessageIsTranscribedThroughTheMessageForwardingIt() {
        val audio = JSONObject().put("id", 70).put("owner_id", 5).put("transcript_state", "")
        val forwarded = JSONObject().put("id", 0).put("attachments", JSONArray().put(JSONObject().put("type", "audio_message").put("audio_message", audio)))
        server.data.put("messages", JSONArray().put(JSONObject().put("id", 900).put("fwd_messages", JSONArray().put(forwarded))))
        // The stored message 900 has no attachments of its own; the audio sits inside one
        // forwarded message, matching the server data.
        env.storageManager.msgStorage.putMsg(MsgFromUser(1, 900, mutableListOf(), listOf(MsgFromUser(0, 0, mutableListOf(AttachAudioMsg(ownerId = 5, id = 70))))))

        engine.submitSingle(ShowAudioMsgTranscriptCmd(1, 2000000001, 70)).blockingGet()

        // The forwarded attachment on the server turning in_progress shows that the request went
        // through the outer message 900.
        assertEquals("in_progress", audio.getString("transcript_state"))
        assertEquals(AttachAudioMsg.TRANSCRIPT_IN_PROGRESS, storedAttach().transcriptState)
    }

    @Test
    fun anOpenTranscriptTwiceForwardedStaysOpenWhenTheMessageIsLoadedAgain() {
        val audio = JSONObject().put("id", 70).put("owner_id", 5).put("transcript_state", "done").put("transcript", "see you")
        val forwarded = JSONObject().put("id", 0).put("attachments", JSONArray().put(JSONObject().put("type", "audio_message").put("audio_message", audio)))
        val outer = JSONObject().put("id", 0).put("fwd_messages", JSONArray().put(forwarded))
        server.data.put("messages", JSONArray().put(JSONObject().put("id", 900).put("fwd_messages", JSONArray().put(outer))))
        val inner = MsgFromUser(0, 0, mutableListOf(AttachAudioMsg(ownerId = 5, id = 70)))
        // Stores the audio two forwarding levels deep: inside a forwarded message that is itself
        // inside one forwarded by message 900.
        env.storageManager.msgStorage.putMsg(MsgFromUser(1, 900, mutableListOf(), listOf(MsgFromUser(0, 0, mutableListOf(), listOf(inner)))))

        engine.submitSingle(ShowAudioMsgTranscriptCmd(1, 2000000001, 70)).blockingGet()

        // Loading through the nested forwards must merge the server's done transcript and keep the
        // shown flag set.
        assertEquals("see you", storedAttach().transcript)
        assertTrue(storedAttach().isTranscriptShown)
    }

    @Test
    fun aNewRequestRestartsTheTimeoutInsteadOfKeepingTheOldOne() {
        voiceMessageOnServer("", "")

        engine.submitSingle(ShowAudioMsgTranscriptCmd(1, 2000000001, 70)).blockingGet()
        // Timeline: the first request is at 0 s and the second at 3 s, and the check comes at 6 s;
        // only 3 s have passed since the last request, below the 5 s timeout, so the state is
        // still in progress; 2 s later, 5 s after the restart, it fails.
        jobs.advanceTimeBy(3, TimeUnit.SECONDS)
        engine.submitSingle(RequestAudioMsgTranscriptionCmd(1, 70)).blockingGet()
        jobs.advanceTimeBy(3, TimeUnit.SECONDS)

        assertEquals(AttachAudioMsg.TRANSCRIPT_IN_PROGRESS, storedAttach().transcriptState)
        jobs.advanceTimeBy(2, TimeUnit.SECONDS)
        assertEquals(AttachAudioMsg.TRANSCRIPT_FAILED, storedAttach().transcriptState)
    }

    @Test
    fun aTranscriptTheServerHasIsMergedAndShownWithoutAskingAgain() {
        voiceMessageOnServer("done", "see you at six")
        // Subscribes before the command so that every event the command emits is recorded.
        val events = env.events.observe().test()

        engine.submitSingle(ShowAudioMsgTranscriptCmd(1, 2000000001, 70)).blockingGet()
        // Advancing past the timeout checks that a transcript that is already done is not later
        // turned into failed.
        jobs.advanceTimeBy(5, TimeUnit.SECONDS)

        assertEquals("see you at six", storedAttach().transcript)
        assertTrue(storedAttach().isTranscriptDone)
        assertTrue(storedAttach().isTranscriptShown)
        // Merging the server's message keeps the existing local id 1 instead of storing a new
        // message, and the last event emitted is MsgReceived.
        assertEquals(1, env.storageManager.msgStorage.getMsgByVkId(900)?.localId)
        assertTrue(events.values().last() is ImEvent.MsgReceived)
    }

    @Test
    fun allowingMessagesFromACommunityReachesTheServerAndTheStoredCommunity() {
        env.storageManager.groups.put(Group(10, "Hiking club", false, 0))

        assertTrue(engine.submitSingle(GroupsCanSendToMeChangeCmd(10, true)).blockingGet())
        // The choice is recorded as pending at once, before the queued server call runs on
        // triggerActions.
        assertEquals(true, env.storageManager.groups.getCanSendToMePending(10)?.canSendAnyToMe)
        // Runs the queued jobs, which send the change to the server and then move the pending
        // value into the stored community.
        jobs.triggerActions()

        assertTrue(server.data.getJSONArray("groups").getJSONObject(0).getBoolean("messages_allowed"))
        assertTrue(env.storageManager.groups.get(10)!!.canSendAnyToMe)
        assertNull(env.storageManager.groups.getCanSendToMePending(10))
    }

    @Test
    fun aChoiceTheServerRefusesIsDroppedAndABadIdIsRejected() {
        env.storageManager.groups.put(Group(77, "Gone", true, 0))

        engine.submitSingle(GroupsCanSendToMeChangeCmd(77, false)).blockingGet()
        jobs.triggerActions()

        // The server refuses this change, so after the jobs run, the stored flag keeps its earlier
        // true value and the pending entry is dropped.
        assertTrue(env.storageManager.groups.get(77)!!.canSendAnyToMe)
        assertNull(env.storageManager.groups.getCanSendToMePending(77))
        // A negative community id fails the command with IllegalArgumentException, delivered as
        // the Single's error rather than thrown at submit.
        val error = engine.submitSingle(GroupsCanSendToMeChangeCmd(-1, false)).test().errors().single()
        assertTrue(error is IllegalArgumentException)
        // The first server community still has no messages_allowed field, so neither the refused
        // command nor the rejected one wrote it.
        assertFalse(server.data.getJSONArray("groups").getJSONObject(0).has("messages_allowed"))
    }

    @Test
    fun hidingATranscriptClosesItOnceAndTellsListenersOnce() {
        val attach = AttachAudioMsg(ownerId = 5, id = 70, transcript = "hi", transcriptState = AttachAudioMsg.TRANSCRIPT_DONE, isTranscriptShown = true)
        env.storageManager.msgStorage.putMsg(MsgFromUser(1, 900, mutableListOf(attach)))
        val events = env.events.observe().test()

        // Hiding twice: the first call clears the shown flag and emits one MsgChanged; the second
        // finds the transcript already hidden and emits nothing, as assertValues checks.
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

        // The mapper returns a pair of maps: every loaded profile, and the stored contacts for
        // only those profile ids that have one.
        val (profiles, contacts) = Observable.just(EntityIntMap(users))
            .map(ProfilesWithContactsMapper(env))
            .blockingFirst()

        assertEquals("Cid", profiles[2]?.firstName)
        assertEquals("+100", contacts[1]?.phone)
        // User 2 has no stored contact and contact 3 belongs to no loaded user, so the contacts
        // map holds only id 1.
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

        // Each collector is applied to every id in turn, and ids absent from the stored map go to
        // the missing set. Group 1, synced at 100, counts as stale against the bound 100, while
        // group 2 at 500 does not, and group 3 is missing.
        groupIds.forEach(StaleGroupsCollector(env.storageManager.groups.getByIds(groupIds), missingGroups, 100, staleGroups))
        emailIds.forEach(MissingEmailsCollector(env.storageManager.emails.getByIds(emailIds), missingEmails))

        assertEquals("1", staleGroups.toString())
        assertEquals("3", missingGroups.toString())
        assertEquals("11", missingEmails.toString())

        // The map has a key for 11 with a null value, so this collector counts 11 as loaded and
        // reports only 10, the id with no key.
        val loaded = android.util.SparseArray<Email?>().apply { put(11, null) }
        val missingIds = IntArraySet()
        emailIds.forEach(MissingEmailIdsCollector(loaded, missingIds))
        assertEquals("10", missingIds.toString())
    }
}

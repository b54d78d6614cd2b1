/*
 * Tests two parts of the metrics library that need no collector: parsing a survey configuration
 * from JSON, and encoding a call session and its queued events into byte sections. The call test
 * reads the events section field by field and checks that encoding consumes the queue.
 */
package com.velvinex.metrics

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.nio.ByteBuffer
import java.util.concurrent.LinkedBlockingQueue

@RunWith(RobolectricTestRunner::class)
class SurveyAndCallTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun surveyConfigIsParsed() {
        val json = JSONObject(
            """{"freq": 3, "quota": true, "threshold": 2,
               "questions": [{"id": "q1", "text": "How was it?"}, {"id": "q2", "text": "What went wrong?"}],
               "scenarios": {"1": ["q1"], "1_bad": ["q1", "q2", "q9"]}}"""
        )

        val survey = VigoConfigParser.parseConfig(app, json)

        // minStalenessMs is absent from the JSON, so its 86 400 000 ms (24 hours) is the parser's
        // default.
        assertEquals(listOf(3, 2, true, 86_400_000L), listOf(survey.frequency, survey.threshold, survey.quota, survey.minStalenessMs))
        assertEquals(listOf("q1"), survey.scenarios.getValue("1").map { it.id })
        // The unknown q9 stays as a null entry, so the scenario keeps all three places in their
        // order.
        assertEquals(listOf("q1", "q2", null), survey.scenarios.getValue("1_bad").map { it?.id })
        assertEquals("What went wrong?", survey.scenarios.getValue("1_bad")[1].text)
    }

    @Test
    fun surveyConfigWithoutQuestionsIsRejected() {
        // The same fields without questions make the whole result null rather than an empty
        // survey.
        assertNull(VigoConfigParser.parseConfig(app, JSONObject("""{"freq": 3, "quota": true, "threshold": 2}""")))
    }

    @Test
    fun callSessionAndItsEventsAreEncoded() {
        val call = VigoCallInformation()
        call.eventQueue = LinkedBlockingQueue<VigoCallEvent>()
        call.eventQueue.add(callEvent(VigoCallEvent.Type.START, 1_000L, "caller"))
        call.eventQueue.add(callEvent(VigoCallEvent.Type.STOP, 61_000L, ""))

        val session = ByteBuffer.wrap(call.encodeSession().toByteArray())
        val events = ByteBuffer.wrap(call.encodeEvents().toByteArray())

        assertEquals(8, session.short.toInt())
        // Each section is a 2-byte type and a 4-byte length that must equal all the bytes after
        // it. The type is 8 for the session and 9 for the events.
        assertEquals(session.int, session.remaining())
        assertEquals(9, events.short.toInt())
        assertEquals(events.int, events.remaining())
        // Each event is a type byte, an 8-byte timestamp, 16 more bytes, then a 2-byte length and
        // that many bytes of extra. START encodes as 1 and STOP as 3.
        assertEquals(listOf(1 to 1_000L, 3 to 61_000L), List(2) {
            // Kotlin evaluates the pair left to right, so the type byte is read before the
            // timestamp.
            val type = events.get().toInt() to events.long
            events.position(events.position() + 16)
            val extraLength = events.short
            events.position(events.position() + extraLength)
            type
        })
        assertEquals(2, call.totalEventCount)
        // A second encoding is only the 6-byte header (2-byte type plus 4-byte length). So the
        // first encoding took the events off the queue, while the total count still says 2.
        assertEquals(6, call.encodeEvents().size())
    }

    private fun callEvent(type: VigoCallEvent.Type, timestamp: Long, extra: String) = VigoCallEvent().apply {
        this.type = type
        this.timestamp = timestamp
        // Duration, code and value are the same for both events and fall in the bytes the reader
        // skips.
        this.duration = 60
        this.code = 200
        this.value = 1L
        this.extra = extra
    }
}

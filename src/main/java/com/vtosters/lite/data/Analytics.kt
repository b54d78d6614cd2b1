/*
 * Builds named events with JSON parameters and keeps them in one queue for the whole process,
 * shared by every instance through the companion. The queue holds at most 500 events, and drain
 * hands them over and empties it. event and track both create an Event, and put and addParam both
 * add a parameter.
 */
package com.vtosters.lite.data

import com.vk.log.L
import org.json.JSONObject

/**
 * The app's product statistics: named events with parameters, queued until they are uploaded.
 */
class Analytics private constructor() {

    /** One event being built; [send] queues it. */
    class Event(val name: String) {
        val params = JSONObject()

        /**
         * A null value is stored as JSONObject.NULL, so the key stays in the parameters. put
         * returns the event so calls can be chained.
         */
        fun put(key: String, value: Any?) = apply { params.put(key, value ?: JSONObject.NULL) }

        fun addParam(key: String, value: Any?) = put(key, value)

        fun send() {
            synchronized(queue) {
                // When the queue is full, the oldest event is dropped first, so the size never
                // goes above MAX_QUEUE. Sending the same Event twice queues it twice.
                if (queue.size >= MAX_QUEUE) queue.removeAt(0)
                queue.add(this)
            }
            L.d("Analytics", name, params)
        }
    }

    /** The discover feed's events. */
    class Discover {
        fun trackOpen() = event("discover_open").send()

        /**
         * The post parameter joins the owner and post ids. For example, owner -1 and post 5 give
         * "-1_5".
         */
        fun trackPostView(ref: String, trackCode: String?, ownerId: Int, postId: Int, time: Int) =
            event("discover_post_view").put("ref", ref).put("track_code", trackCode)
                .put("post", "${ownerId}_$postId").put("time", time).send()
    }

    private val discover = Discover()

    fun discover() = discover

    companion object {
        private const val MAX_QUEUE = 500
        private val queue = ArrayList<Event>()
        private val instance = Analytics()

        @JvmStatic
        fun instance() = instance

        @JvmStatic
        fun event(name: String) = Event(name)

        @JvmStatic
        fun track(name: String) = Event(name)

        /** Takes the queued events for upload. */
        @JvmStatic
        fun drain(): List<Event> = synchronized(queue) { ArrayList(queue).also { queue.clear() } }
    }
}

/*
 * Checks that ProfileEventBus delivers only the events posted after subscribing, in order and with
 * their types. It also checks that ProfleEvents built with -1 as the third argument equals one
 * built with two arguments.
 */
package b.h.g.l

import org.junit.Assert.assertEquals
import org.junit.Test

class ProfileEventBusTest {

    @Test
    fun subscribersSeeEventsPostedAfterSubscribing() {
        // Posted before the subscription, so it must not appear among the received values.
        ProfileEventBus.getBus().post(SimpleProfileEvent())
        val events = ProfileEventBus.getBus().events().test()

        ProfileEventBus.getBus().post(GroupCreated(7))
        ProfileEventBus.getBus().post(ProfileFlagEvent(3, true))

        events.assertValues(GroupCreated(7), events.values()[1])
        // GroupCreated reports type 1 and ProfileFlagEvent reports type 4.
        assertEquals(listOf(1, 4), events.values().map { it.type })
        assertEquals(ProfleEvents(5, true), ProfleEvents(5, true, -1))
    }
}

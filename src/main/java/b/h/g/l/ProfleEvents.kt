/*
 * Event for a profile's subscription change. Equality, hashing and the string form use exactly
 * profileId, subscribe and memberStatus, and memberStatus defaults to -1.
 */
package b.h.g.l

data class ProfleEvents(val profileId: Int,
                        val subscribe: Boolean,
                        private val memberStatus: Int = -1) : ProfileEvent(0) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is ProfleEvents) return false

        if (profileId != other.profileId) return false
        if (subscribe != other.subscribe) return false
        if (memberStatus != other.memberStatus) return false

        return true
    }

    override fun hashCode(): Int {
        var result = profileId
        // Example: id 5, subscribe true and status -1 give (155 + 1) * 31 - 1 = 4835.
        result = 31 * result + if (subscribe) 1 else 0
        result = 31 * result + memberStatus
        return result
    }

    override fun toString(): String {
        return "ProfileSubscriptionChange(profileId=$profileId, subscribe=$subscribe, memberStatus=$memberStatus)"
    }
}

/*
 * Holds a user's id, name, avatar URL, gender flag and birth date as a value object and turns it
 * into a UserProfile by splitting the single name string into first and last parts. Equality,
 * hashing and toString all cover the same five constructor fields, so the lazily derived name
 * parts never affect comparison.
 */
package com.vk.bridges

import com.vk.dto.user.UserProfile

class Account constructor(
    val uid: Int,
    val name: String,
    val avatarUrl: String?,
    val female: Boolean,
    val birthDate: String?
) {
    /**
     * Both name parts split at the first space: "Ann Lee Smith" gives "Ann" and "Lee Smith". With
     * no space, each part is the whole name, so "Ann" gives "Ann" twice.
     */
    val firstName: String by lazy {
        val index = name.indexOf(' ')
        if (index > -1) name.substring(0, index) else name
    }
    val lastName: String by lazy {
        val index = name.indexOf(' ')
        if (index > -1) name.substring(index + 1, name.length) else name
    }

    fun toUserProfile(): UserProfile {
        val userProfile = UserProfile()
        userProfile.firstName = firstName
        userProfile.lastName = lastName
        // fullName is rebuilt from the split parts, so a one-word name like "Ann" becomes "Ann
        // Ann".
        userProfile.fullName = "${userProfile.firstName} ${userProfile.lastName}"
        userProfile.uid = uid
        userProfile.photo = avatarUrl
        userProfile.female = female
        userProfile.birthDate = birthDate
        return userProfile
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is Account) return false
        if (uid != other.uid) return false
        if (name != other.name) return false
        if (avatarUrl != other.avatarUrl) return false
        if (female != other.female) return false
        if (birthDate != other.birthDate) return false
        return true
    }

    override fun hashCode(): Int {
        var result = uid
        result = 31 * result + name.hashCode()
        result = 31 * result + (avatarUrl?.hashCode() ?: 0)
        result = 31 * result + (if (female) 1 else 0)
        result = 31 * result + (birthDate?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Account(uid=$uid, name=$name, avatarUrl=$avatarUrl, female=$female, birthDate=$birthDate)"
    }
}

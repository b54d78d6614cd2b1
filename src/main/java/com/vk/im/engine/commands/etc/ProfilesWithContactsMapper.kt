/*
 * Pairs a map of users with the stored contacts found for those users' ids, as an RxJava Function
 * for use in a map step.
 */
package com.vk.im.engine.commands.etc

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.contacts.Contact
import com.vk.im.engine.models.users.User
import io.reactivex.functions.Function

internal class ProfilesWithContactsMapper(private val environment: ImEnvironment) :
        Function<EntityIntMap<User>, Pair<EntityIntMap<User>, EntityIntMap<Contact>>> {
    override fun apply(profiles: EntityIntMap<User>): Pair<EntityIntMap<User>, EntityIntMap<Contact>> {
        val userIdsSet = profiles.ids()
        val contacts = environment.storageManager.contacts.getByIds(userIdsSet)
        // The input map is passed on unchanged as the pair's first element.
        return profiles to EntityIntMap(contacts)
    }
}

/*
 * Ignores the incoming Boolean and returns a fresh GroupsJoin Observable for the stored group,
 * with notify, ref and source applied; each apply call builds a new request.
 */
package com.vk.common.subscribe

import com.vk.api.base.ApiRequest
import com.vk.api.groups.GroupsJoin
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal class GroupJoinFunction(
    private val groupId: Int,
    private val notify: Boolean,
    private val ref: String,
    private val source: String
) : Function<Boolean, ObservableSource<out Boolean>> {

    override fun apply(request: Boolean): Observable<Boolean> {
        return GroupsJoin(groupId, notify).apply {
            setRef(ref)
            setSource(source)
        }.toObservable()
    }
}

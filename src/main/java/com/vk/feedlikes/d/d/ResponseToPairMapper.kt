/*
 * Pairs each response with the request object given at construction, so a later Rx step knows
 * which request produced it.
 */
package com.vk.feedlikes.d.d

import b.h.c.j.FeedLikesGet

import com.vk.dto.feedlikes.FeedLikesResponse

import io.reactivex.functions.Function

internal class ResponseToPairMapper(private val get: FeedLikesGet) : Function<FeedLikesResponse, Pair<FeedLikesGet, FeedLikesResponse>> {
    override fun apply(response: FeedLikesResponse): Pair<FeedLikesGet, FeedLikesResponse> {
        return Pair(get, response)
    }


}

/*
 * Runs API request classes end to end against the server of the base class. For reads it checks
 * how each class parses the answer; for writes it checks what later reads return. A new server is
 * created before each test, and a change such as a deleted story or document is read back within
 * the same test. Expected names, ids and counts come from the server's data.
 */
package com.vk.api.base

import b.h.c.e.BirthdaysGet
import b.h.c.j.FeedLikesGet
import b.h.c.l.StoryHashtagTopGet
import b.h.c.w.GetPostingSettingsRequest
import b.h.c.w.NewPostRequest
import b.h.c.z.StickersGetFavoriteStickers
import b.h.c.z.StickersGetKeywords
import b.h.c.z.StickersGetRecentStickers
import com.vk.api.docs.DocsDelete
import com.vk.api.docs.DocsGetRequest
import com.vk.api.docs.DocsSearch
import com.vk.api.friends.FriendsGetOnline
import com.vk.api.friends.FriendsGetRequestsAndRecommendations
import com.vk.api.groups.GroupsGetMembers
import com.vk.api.groups.GroupsJoin
import com.vk.api.internal.InternalHideNotificationRequest
import com.vk.api.users.UsersGet
import com.vk.api.friends.FriendsGetRequestsNotificationsResponse.RequestsParams
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.api.stories.StoriesDelete
import com.vk.api.stories.StoriesDeleteBan
import com.vk.dto.common.ActionableRecommendedProfile
import com.vk.feedlikes.views.FeedLikesFilter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiRequestsTest : ApiServerTestBase() {

    @Test
    fun birthdaysOfGivenUsers() {
        val users = BirthdaysGet(listOf(1, 2)).execute()
        assertEquals(listOf("Anna Orlova", "Boris Kim"), users.map { it.fullName })
        assertEquals("13.12", users[0].birthDate)
    }

    @Test
    fun feedLikesPageByFilter() {
        val all = FeedLikesGet("", FeedLikesFilter.ALL, "likes").execute()
        assertEquals(listOf("post", "photo", "video"), all.items.map { it.type })
        assertEquals("", all.nextFrom)
        // Both calls start from an empty offset and differ only in the filter. The photos filter
        // leaves a single item.
        val photos = FeedLikesGet("", FeedLikesFilter.PHOTOS, "likes").execute()
        assertEquals(listOf(31), photos.items.map { it.id })
    }

    @Test
    fun topHashtagsByPrefix() {
        // The "#s" prefix matches three tags, which come back in the server's order, not sorted.
        assertEquals(listOf("summer", "sunset", "snow"), StoryHashtagTopGet("#s").execute().items)
    }

    @Test
    fun postingSettingsOfAWall() {
        val settings = GetPostingSettingsRequest(-10, true, true).execute()
        assertTrue(settings.canMarkAsAds)
        assertTrue(settings.canSign)
    }

    @Test
    fun createsAndEditsAWallPost() {
        // The builder sets owner, text and closed comments. The returned post carries its owner's
        // profile, and only the first word of the name is checked.
        val created = NewPostRequest().setOwnerId(1).setMessage("Hello").setCloseComments().execute()
        assertEquals("Hello", created.text)
        assertEquals("Anna", created.owner?.name?.substringBefore(' '))
        // The two-argument constructor with editWall targets the post just created, so the id
        // stays the same and only the text changes.
        val edited = NewPostRequest(1, created.id).editWall().setMessage("Hello again").execute()
        assertEquals(created.id, edited.id)
        assertEquals("Hello again", edited.text)
    }

    @Test
    fun editsAComment() {
        // editComment turns the same builder into a comment edit, and the answer is the edited
        // comment.
        val comment = NewPostRequest().setOwnerId(1).editComment(5, "post", 1).setMessage("Very nice").execute()
        assertEquals("Very nice", comment.text)
    }

    @Test
    fun favouriteAndRecentStickers() {
        assertEquals(listOf(2, 3), StickersGetFavoriteStickers().execute().map { it.id })
        val recent = StickersGetRecentStickers().execute().single()
        assertEquals(7, recent.productId)
        assertEquals("https://cdn.example.com/s1_128.png", recent.imageUrl)
    }

    @Test
    fun stickerKeywordChunks() {
        // The first call reports two chunks. Called with 1 it returns a chunk holding "bye".
        // Called with 0 and the hash from this answer, the dictionary comes back null, so a known
        // hash gets no words.
        val first = StickersGetKeywords().execute()
        assertEquals(2, first.chunksCount)
        assertEquals(listOf(2, 3), first.dictionary!!["love"])
        assertEquals(listOf(3), StickersGetKeywords(1).execute().dictionary!!["bye"])
        assertNull(StickersGetKeywords(0, first.chunksHash).execute().dictionary)
    }

    @Test
    fun friendRequestsAndRecommendations() {
        // ALL returns both requests and recommendations. The first recommendation carries a
        // description, and the second is a plain profile. REQUESTS leaves recommendations empty
        // rather than null.
        val response = FriendsGetRequestsAndRecommendations(RequestsParams.ALL, 10).execute()
        val request = response.requests.single()
        assertEquals("Boris Kim", request.fullName)
        assertEquals("Hi, we met at the hike", request.message)
        assertEquals(listOf(3), request.mutualFriends.map { it.uid })
        val holiday = response.recommendations[0] as ActionableRecommendedProfile
        assertEquals("Birthday today", holiday.description)
        assertFalse(response.recommendations[1] is ActionableRecommendedProfile)
        assertTrue(FriendsGetRequestsAndRecommendations(RequestsParams.REQUESTS, 10).execute().recommendations.isEmpty())
    }

    @Test
    fun deletedStoryIsGoneOnNextRead() {
        // Delete returns the stories that are left. Deleting the same story again makes the server
        // answer error 100, which reaches the caller as VKApiExecutionException.
        val left = StoriesDelete(1, 101).execute()
        assertEquals(listOf(102), left.stories.map { it.id })
        try {
            StoriesDelete(1, 101).execute()
            fail()
        } catch (e: VKApiExecutionException) {
            assertEquals(100, e.code)
        }
    }

    @Test
    fun deletedBanShowsTheOwnersStories() {
        // The answer to removing the ban lists stories 101 to 103.
        assertEquals(listOf(101, 102, 103), StoriesDeleteBan(5).execute().stories.map { it.id })
    }

    @Test
    fun joinedCommunityListsTheUserAsMember() {
        // The join returns true, and the joining user, id 1, is then listed after the existing
        // members 2 and 3.
        assertTrue(GroupsJoin(10, false).apply { setRef("feed"); setSource("button") }.execute())
        val members = GroupsGetMembers(10, 0, 10, null).execute()
        assertEquals(listOf(2, 3, 1), members.map { it.uid })
    }

    @Test
    fun onlineFriendsLoadedAsUsers() {
        // The online ids are fed back as an IntArray to load those users with the photo_100 field.
        val online = FriendsGetOnline(1, FriendsGetOnline.DEFAULT_MODE).execute()
        assertEquals(listOf(2), online)
        assertEquals("Boris", UsersGet(online.toIntArray(), arrayOf("photo_100")).execute().single().firstName)
    }

    @Test
    fun hiddenNotificationCannotBeHiddenTwice() {
        // Hiding notification 7 succeeds once. The second attempt is refused with error 100.
        assertTrue(InternalHideNotificationRequest(false, 7).execute())
        try {
            InternalHideNotificationRequest(false, 7).execute()
            fail()
        } catch (e: VKApiExecutionException) {
            assertEquals(100, e.code)
        }
    }

    @Test
    fun documentsPagedSearchedAndDeleted() {
        // A page of one document from offset 0 reports a total of 2 and more to come. After 201 is
        // deleted, a page of ten shows only 202.
        val first = DocsGetRequest(1, 0, 1, 0).execute()
        assertEquals(2, first.getTotalCount())
        assertTrue(first.hasMore())
        assertEquals(listOf(203), DocsSearch("trip", 1, false, 0, 10).execute().documents.map { it.id })
        assertTrue(DocsDelete(1, 201).execute())
        assertEquals(listOf(202), DocsGetRequest(1, 0, 10, 0).execute().items.map { it.id })
    }
}
